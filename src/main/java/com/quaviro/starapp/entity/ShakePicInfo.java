/*
 * One shaken picture, read from a JSON object.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

/**
 * 摇到的图片（code 非 0 为失败，errMsg 为原因），也是“我的图片”列表的一项（count 为摇到的次数）。
 * 同一张图片（img 相同）视为相等。
 */
public class ShakePicInfo {
	private int code;
	private String errMsg;
	private String img;
	private String member;
	private int count;

	public int getCode() {
		return code;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getImg() {
		return img;
	}

	public String getMember() {
		return member;
	}

	public int getCount() {
		return count;
	}

	public ShakePicInfo fromJson(JSONObject obj) {
		if (obj != null) {
			code = obj.optInt("code");
			errMsg = obj.optString("errMsg");
			img = obj.optString("img");
			member = obj.optString("member");
			count = obj.optInt("count");
		}
		return this;
	}

	/**
	 * Only img is compared, so entries for the same picture with different counts or codes are
	 * equal. This lets a list or set hold each picture once.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ShakePicInfo)) {
			return false;
		}
		String other = ((ShakePicInfo) o).img;
		return img == null ? other == null : img.equals(other);
	}

	@Override
	public int hashCode() {
		return img == null ? 0 : img.hashCode();
	}
}
