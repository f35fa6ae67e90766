/*
 * Plain holder for one suggestion entry at the top of the message wall, filled through setters.
 * Every string stays null until its setter runs, and id stays 0.
 */
package com.quaviro.starapp.entity;

/**
 * 消息墙顶部的推荐条目，由 ResultParser.parseSuggestionsItem 填充。
 */
public class SuggestionsItem {
	private int id;
	private String type;
	private String description;
	private String thumbnailPic;
	private String title;
	/**
	 * Stored as given; nothing here checks its form.
	 */
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
