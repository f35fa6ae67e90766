/*
 * Fetches notification entries, stores them through BoxController and passes the list to
 * listeners.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.BoxController;
import com.quaviro.starapp.database.BoxInfoModel;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 获取消息
 */

public class GetBoxInfoTask extends BaseHttpTask {
	
	public GetBoxInfoTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processLocal() {
		return false;
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		List<BoxInfoModel> list = ResultParser.parseBoxList(data, "notifications");
		if (list != null) {
			mResult = list;
			// Url type 132 marks a refresh, and insertBoxInfo receives that as its flag.
			boolean isReresh = mUtils.mUrlType == 132;
			BoxController.getInstance().insertBoxInfo(list, isReresh);
			result = true;
		}
		return result;
	}
}
