/*
 * Unread figures read from a JSON object.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

/**
 * star/remind/unread_count 的返回：在线人数、总人数，未读的动态和通知数。
 */
public class UnreadCount {
	private int onlineUser;
	private int totalUser;
	private int msgNum;
	private int notifyNum;

	public int getOnlineUser() {
		return onlineUser;
	}

	public int getTotalUser() {
		return totalUser;
	}

	public int getMsgNum() {
		return msgNum;
	}

	public int getNotifyNum() {
		return notifyNum;
	}

	/**
	 * Every missing key reads as 0. A null obj leaves all four counts at 0. Returns this.
	 */
	public UnreadCount fromJson(JSONObject obj) {
		if (obj != null) {
			onlineUser = obj.optInt("onlineUser");
			totalUser = obj.optInt("totalUser");
			msgNum = obj.optInt("msgNum");
			notifyNum = obj.optInt("notifyNum");
		}
		return this;
	}
}
