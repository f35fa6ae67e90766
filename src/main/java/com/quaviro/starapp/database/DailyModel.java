/*
 * Plain data holder for one daily entry keyed by datecode, with text content and three media
 * fields, filled through its constructors or setters and read back through the matching getters.
 */
package com.quaviro.starapp.database;

import java.util.Date;

public class DailyModel
{
	private String datecode;
	private String content;
	private Date videoUrl;
	private String picUrl;
	private String audioUrl;

	public DailyModel()
	{
		super();
	}

	/**
	 * Only the key is set; all other fields stay null until their setters are called.
	 */
	public DailyModel(String datecode)
	{
		super();
		this.datecode = datecode;
	}

	public DailyModel(String datecode, String content, Date videoUrl, String picUrl, String audioUrl)
	{
		super();
		this.datecode = datecode;
		this.content = content;
		this.videoUrl = videoUrl;
		this.picUrl = picUrl;
		this.audioUrl = audioUrl;
	}

	public String getDatecode()
	{
		return datecode;
	}

	public void setDatecode(String datecode)
	{
		this.datecode = datecode;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public Date getVideoUrl()
	{
		return videoUrl;
	}

	public void setVideoUrl(Date videoUrl)
	{
		this.videoUrl = videoUrl;
	}

	public String getPicUrl()
	{
		return picUrl;
	}

	public void setPicUrl(String picUrl)
	{
		this.picUrl = picUrl;
	}

	public String getAudioUrl()
	{
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl)
	{
		this.audioUrl = audioUrl;
	}

}
