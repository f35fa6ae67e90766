/*
 * Plain holder for a phone lookup, filled only through setters. netResult stays 0 until set.
 */
package com.quaviro.starapp.entity;

/**
 * 手机号信息：uid 为 unikey，netResult/desc 为取号结果。
 */
public class MobileEntity {
	private String uid;
	private String phone;
	private int netResult;
	private String desc;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getNetResult() {
		return netResult;
	}

	public void setNetResult(int netResult) {
		this.netResult = netResult;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
