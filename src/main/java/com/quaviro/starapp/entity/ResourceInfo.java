/*
 * Reads the custom resource object.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

/**
 * common/resources 中的 custom 对象：免流量的接口和上传地址，以及官方管理员的 uid。
 */
public class ResourceInfo {
	private String freeIp;
	private String freeUploadIp;
	private String starAdmin;

	public String getFreeIp() {
		return freeIp;
	}

	public String getFreeUploadIp() {
		return freeUploadIp;
	}

	public String getStartAdmin() {
		return starAdmin;
	}

	/**
	 * obj 可以为 null，此时各字段为空。
	 */
	public static ResourceInfo fromJson(JSONObject obj) {
		// Always returns a new object, so callers get a ResourceInfo even from a null object; its
		// fields are then null, not "".
		ResourceInfo info = new ResourceInfo();
		if (obj != null) {
			info.freeIp = obj.optString("freeIp");
			info.freeUploadIp = obj.optString("freeUploadIp");
			info.starAdmin = obj.optString("starAdmin");
		}
		return info;
	}
}
