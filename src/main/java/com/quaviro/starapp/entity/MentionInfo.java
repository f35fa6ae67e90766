/*
 * Pairs a user id with a display name for one mention, set directly or read from the JSON keys uid
 * and nickName.
 */
package com.quaviro.starapp.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class MentionInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private long uid;
	private String atName;

	public MentionInfo() {
	}

	public MentionInfo(long relatedId, String atName) {
		this.uid = relatedId;
		this.atName = atName;
	}

	/**
	 * A null object leaves uid at 0 and the name null.
	 */
	public MentionInfo(JSONObject obj) {
		if (null != obj) {
			uid = obj.optLong("uid");
			atName = obj.optString("nickName");
		}
	}

	public long getAtId() {
		return uid;
	}

	public String getAtName() {
		return atName;
	}

	@Override
	public String toString() {
		return "relatedId:" + uid + ",atName:" + atName;
	}

	/**
	 * Two mentions are equal when their ids match; names are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof MentionInfo) {
			MentionInfo tmp = (MentionInfo) o;
			if (tmp.getAtId() == uid) {
				return true;
			}
		}
		return false;
	}
}
