/*
 * Builds an ApnsServerInfo from a reply that has an ip field and passes it to listeners; without
 * ip the request counts as failed.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.ApnsServerInfo;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * 获取推送服务器信息
 */

public class GetApnsServerTask extends BaseHttpTask {
	
	public GetApnsServerTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		if (data.has("ip")) {//解析推送服务器信息
			mResult = new ApnsServerInfo(data);
			result = true;
		}
		return result;
	}
}
