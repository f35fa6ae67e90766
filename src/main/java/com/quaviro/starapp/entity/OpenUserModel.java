/*
 * Holds a user profile from an authorization response, including the open account id, name and
 * avatar. A static factory parses it from JSON, and instances are compared by openId.
 */
package com.quaviro.starapp.entity;

import com.quaviro.tools.utils.LogUtil;

import org.json.JSONObject;

/**
 * 
 * 功能简述： 登录后授权接口用户信息类
 */
public class OpenUserModel {

	/**
	 * uid and credit start at 0 and every other field starts null, so after parseOpenUserModel a
	 * null field marks a key the JSON did not contain.
	 */
	private Long uid = 0L;
	private String nickName = null;
	private String smallAvatar = null;
	private String description = null;
	private int credit = 0;
	private String gender = null;
	private Boolean following = null;
	private Boolean followMe = null;
	private String openId = null;
	private String openAvatar = null;
	private String openUserName = null;

	public Long getUid() {
		return uid;
	}

	public void setUid(Long uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSmallAvatar() {
		return smallAvatar;
	}

	public void setSmallAvatar(String smallAvatar) {
		this.smallAvatar = smallAvatar;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public Boolean getFollowing() {
		return following;
	}

	public void setFollowing(Boolean following) {
		this.following = following;
	}

	public Boolean getFollowMe() {
		return followMe;
	}

	public void setFollowMe(Boolean followMe) {
		this.followMe = followMe;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenAvatar() {
		return openAvatar;
	}

	public void setOpenAvatar(String openAvatar) {
		this.openAvatar = openAvatar;
	}

	public String getOpenUserName() {
		return openUserName;
	}

	public void setOpenUserName(String openUserName) {
		this.openUserName = openUserName;
	}

	public static OpenUserModel parseOpenUserModel(JSONObject object) {
		// Logs the whole input object before parsing.
		LogUtil.i("parseOpenUserModel：" + object);
		OpenUserModel m = null;
		// Returns null for a null object or one lacking openId, so callers must check the result.
		if (object != null && object.has("openId")) {
			m = new OpenUserModel();
			// uid is read without a key check and becomes 0 when the key is missing.
			m.setUid(object.optLong("uid"));
			// Each remaining field is set only when its key exists; otherwise it keeps its
			// default.
			if (object.has("nickName"))
				m.setNickName(object.optString("nickName"));
			if (object.has("smallAvatar"))
				m.setSmallAvatar(object.optString("smallAvatar"));
			if (object.has("description"))
				m.setDescription(object.optString("description"));
			if (object.has("credit"))
				m.setCredit(object.optInt("credit"));
			if (object.has("gender"))
				m.setGender(object.optString("gender"));
			// following and followMe stay null when absent, so unknown stays distinct from false.
			if (object.has("following"))
				m.setFollowing(object.optBoolean("following", false));
			if (object.has("followMe"))
				m.setFollowMe(object.optBoolean("followMe", false));
			// Always true here, since the outer check already required openId.
			if (object.has("openId"))
				m.setOpenId(object.optString("openId"));
			if (object.has("openUserName"))
				m.setOpenUserName(object.optString("openUserName"));
			if (object.has("openAvatar"))
				m.setOpenAvatar(object.optString("openAvatar"));

		}
		return m;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isE = false;
		if (obj != null) {
			if (obj instanceof OpenUserModel) {
				OpenUserModel temp = (OpenUserModel) obj;
				// Equality compares openId alone; uid and the other fields are ignored.
				isE = temp.getOpenId().equals(getOpenId());
			}
		}
		return isE;
	}
}
