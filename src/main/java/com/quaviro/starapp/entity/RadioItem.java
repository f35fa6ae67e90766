/*
 * One radio song read from a JSON object.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

/**
 * 电台里的一首歌（radio/playlist 的 songs[]），键名同闹钟铃声。
 */
public class RadioItem {
	private String name;
	private String picUrl;
	private String audioUrl;

	public String getName() {
		return name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	/**
	 * Missing keys become "". An empty audioUrl makes RadioListController.addRadioItem refuse the
	 * song.
	 */
	public RadioItem fromJson(JSONObject obj) {
		if (obj != null) {
			name = obj.optString("name");
			picUrl = obj.optString("picUrl");
			audioUrl = obj.optString("audioUrl");
		}
		return this;
	}
}
