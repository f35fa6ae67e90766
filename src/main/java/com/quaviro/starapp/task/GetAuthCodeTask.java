/*
 * Accepts a reply only when it has both codeValidTime and actionInterval, and passes
 * actionInterval to listeners as an Integer.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * 获取验证码
 */

public class GetAuthCodeTask extends BaseHttpTask {
	
	public GetAuthCodeTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		if (data.has("codeValidTime") && data.has("actionInterval")) {
			// optInt gives 0 if the value is not a number.
			int result_num = data.optInt("actionInterval");
			mResult = result_num;
			result = true;
		}
		return result;
	}
}
