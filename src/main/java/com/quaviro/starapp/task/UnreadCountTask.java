/*
 * Fills an UnreadCount from any response object and always reports success, leaving field handling
 * to UnreadCount.fromJson.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.UnreadCount;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

public class UnreadCountTask extends BaseHttpTask{

	public UnreadCountTask(Context context, HttpUtils utils) {
		super(context, utils);
	}

	@Override
	protected boolean processData(JSONObject json) {
		UnreadCount mCount = new UnreadCount();
		mCount.fromJson(json);
		mResult = mCount;
		return true;
	}

}
