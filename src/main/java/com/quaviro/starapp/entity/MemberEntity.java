/*
 * Member profile read from a JSON object.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

/**
 * 会员信息，键名与 TaskHelper.setMemberInfo 提交的参数相同。
 */
public class MemberEntity {
	private String name;
	private String tel;
	private String idCard;
	private String zip;
	private String address;
	private String vipid;

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getZip() {
		return zip;
	}

	public String getAddress() {
		return address;
	}

	public String getVipid() {
		return vipid;
	}

	/**
	 * Missing keys become empty strings. A null obj leaves every field null. Returns this so it
	 * can be chained after new.
	 */
	public MemberEntity fromJson(JSONObject obj) {
		if (obj != null) {
			name = obj.optString("name");
			tel = obj.optString("tel");
			idCard = obj.optString("idCard");
			zip = obj.optString("zip");
			address = obj.optString("address");
			vipid = obj.optString("vipid");
		}
		return this;
	}
}
