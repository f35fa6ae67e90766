/*
 * Reads a room code and source URL from JSON. When a clientConfig object is present, it joins that
 * object's host, channel, s, key, evtcnl and maxCount values into one polling URL string.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

public class LivingInfo {
	private String clientConfig;
	private String roomCode;
	private String liveSourceUrl;
	/**
	 * Used when clientConfig has no maxCount; a value read once stays in this field for later
	 * fromJson calls on the same instance.
	 */
	private String maxCount = "200";

	public LivingInfo fromJson(JSONObject mJsonObject) {
		if (null != mJsonObject) {
			roomCode = mJsonObject.optString("roomCode");
			liveSourceUrl = mJsonObject.optString("liveSourceUrl");
			if (mJsonObject.optJSONObject("clientConfig") != null) {
				JSONObject clintObj = mJsonObject.optJSONObject("clientConfig");
				StringBuilder mBuilder = new StringBuilder();
				mBuilder.append("http://");
				// opt returns null for a missing key, which StringBuilder appends as the text
				// null.
				mBuilder.append(clintObj.opt("host"));
				mBuilder.append("/pubpoll/");
				mBuilder.append(clintObj.opt("channel"));
				mBuilder.append("?s=");
				mBuilder.append(clintObj.opt("s"));
				mBuilder.append("&key=");
				mBuilder.append(clintObj.opt("key"));
				mBuilder.append("&evtcnl=");
				mBuilder.append(clintObj.opt("evtcnl"));
				mBuilder.append("&maxCount=");

				if (clintObj.has("maxCount")) {
					maxCount = clintObj.optString("maxCount");
				}
				mBuilder.append(maxCount);
				mBuilder.append("&id=0&eventid=");
				clientConfig = mBuilder.toString();
			}

		}
		return this;
	}

	public String getClientConfig() {
		return clientConfig;
	}

	public String getRoomCode() {
		return roomCode;
	}

	public String getLiveSourceUrl() {
		return liveSourceUrl;
	}
}
