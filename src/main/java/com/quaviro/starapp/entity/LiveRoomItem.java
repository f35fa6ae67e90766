/*
 * Holds one live room's id, title, code, full flag and online count, filled from a JSON object.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

public class LiveRoomItem {
	private long roomId;
	private String title;
	private String roomCode;
	private boolean isFull;
	private long joinNum;

	public long getRoomId() {
		return roomId;
	}

	public String getTitle() {
		return title;
	}

	public String getRoomCode() {
		return roomCode;
	}

	public boolean isFull() {
		return isFull;
	}

	public long getJoinNum() {
		return joinNum;
	}

	/**
	 * Missing keys give 0, an empty string or false; a null object leaves the fields unchanged and
	 * still returns this.
	 */
	public LiveRoomItem fromJson(JSONObject obj) {
		if (null != obj) {
			roomId = obj.optLong("roomId");
			title = obj.optString("title");
			roomCode = obj.optString("roomCode");
			isFull = obj.optBoolean("full");
			joinNum = obj.optLong("onlineCount");

		}
		return this;
	}
}
