/*
 * Plain holder for an alarm ringtone's name, cover picture and audio address, filled through its
 * setters.
 */
package com.quaviro.starapp.entity;

/**
 * 闹钟铃声：名称、封面图和音频地址，由 ResultParser.parseSong 填充。
 */
public class AlarmClockItem {
	private String name;
	private String picUrl;
	/**
	 * Null until setAudioUrl is called.
	 */
	private String audioUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
}
