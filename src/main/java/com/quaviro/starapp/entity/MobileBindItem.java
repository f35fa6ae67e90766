/*
 * Carries the verification code validity time and the call interval read from JSON.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

public class MobileBindItem {
	// 注册验证码有效期
	public int getCodeValidTime() {
		return codeValidTime;
	}

	public void setCodeValidTime(int codeValidTime) {
		this.codeValidTime = codeValidTime;
	}

	public int getActionInterval() {
		return actionInterval;
	}

	public void setActionInterval(int actionInterval) {
		this.actionInterval = actionInterval;
	}

	private int codeValidTime;
	// 接口调用间隔
	private int actionInterval;

	/**
	 * Missing keys become 0; a null object leaves both values unchanged, and the same instance is
	 * returned.
	 */
	public MobileBindItem fromJson(JSONObject jsonObject) {
		if (null != jsonObject) {
			codeValidTime = jsonObject.optInt("codeValidTime");
			actionInterval = jsonObject.optInt("actionInterval");
		}
		return this;
	}
}
