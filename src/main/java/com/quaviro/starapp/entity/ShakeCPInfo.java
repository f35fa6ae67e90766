/*
 * Result of a shake match, read from a JSON object.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

/**
 * 摇CP的结果；success 为 false 时 description 为提示语。
 */
public class ShakeCPInfo {
	private boolean success;
	private String img1;
	private String img2;
	private String name;
	private String matchRate;
	private String description;

	public boolean getSuccess() {
		return success;
	}

	public String getImg1() {
		return img1;
	}

	public String getImg2() {
		return img2;
	}

	public String getName() {
		return name;
	}

	public String getMatchRate() {
		return matchRate;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * A missing success reads as false, so an empty object counts as a failure. Missing strings
	 * become "". A null obj leaves every field at its default. Returns this.
	 */
	public ShakeCPInfo fromJson(JSONObject obj) {
		if (obj != null) {
			success = obj.optBoolean("success");
			img1 = obj.optString("img1");
			img2 = obj.optString("img2");
			name = obj.optString("name");
			matchRate = obj.optString("matchRate");
			description = obj.optString("description");
		}
		return this;
	}
}
