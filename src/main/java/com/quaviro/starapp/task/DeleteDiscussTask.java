/*
 * Confirms a delete request and hands the related id, boxed as a Long, to listeners as the result;
 * a missing or false success flag is failure.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * 删除Discuss记录
 */

public class DeleteDiscussTask extends BaseHttpTask {
	
	public DeleteDiscussTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		if (data.has("success") && data.optBoolean("success")) {
			mResult = mUtils.mRelatedId;
			result = true;
		}
		return result;
	}
}
