/*
 * Version information that can be filled two ways.
 */
package com.quaviro.starapp.entity;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 版本信息（common/app_version 或升级推送）；currentVersion 与 newVersion 不同时提示升级。
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so PushItem in the same package fills newVersion, newAppUrl and message
	 * directly. When filled that way, currentVersion stays null.
	 */
	String currentVersion;
	String newVersion;
	String message;
	String newAppUrl;

	public String getCurrentVersion() {
		return currentVersion;
	}

	public String getNewVersion() {
		return newVersion;
	}

	/** 更新说明，可能带有转义的 "\n" */
	public String getMessage() {
		return message;
	}

	public String getNewAppUrl() {
		return newAppUrl;
	}

	/**
	 * Missing keys become "". A null obj leaves every field as it was. Returns this.
	 */
	public UpdateInfo fromJson(JSONObject obj) {
		if (obj != null) {
			currentVersion = obj.optString("currentVersion");
			newVersion = obj.optString("newVersion");
			message = obj.optString("message");
			newAppUrl = obj.optString("newAppUrl");
		}
		return this;
	}
}
