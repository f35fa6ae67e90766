/*
 * Sign-in result read from a JSON object.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

/**
 * star/user/sign_in 的返回：总签到人数、本次增加的积分、最近签到日期、连续签到天数和签到海报。
 */
public class SignInData {
	/**
	 * Boxed Integer: null until fromJson runs with a non-null object, then always set, 0 when the
	 * key is absent.
	 */
	private Integer allSignInCount;
	private int signAdded;
	private String lastSignDate;
	private Integer continueDays;
	private String posterPic;
	private String url;

	public Integer getAllSignInCount() {
		return allSignInCount;
	}

	public int getSignAdded() {
		return signAdded;
	}

	public String getLastSignDate() {
		return lastSignDate;
	}

	public Integer getContinueDays() {
		return continueDays;
	}

	public String getPosterPic() {
		return posterPic;
	}

	public String getUrl() {
		return url;
	}

	public SignInData fromJson(JSONObject obj) {
		if (obj != null) {
			// optInt gives 0 for a missing key, and autoboxing then stores 0 rather than null.
			allSignInCount = obj.optInt("allSignInCount");
			signAdded = obj.optInt("signAdded");
			lastSignDate = obj.optString("lastSignDate");
			continueDays = obj.optInt("continueDays");
			posterPic = obj.optString("posterPic");
			url = obj.optString("url");
		}
		return this;
	}
}
