/*
 * Parses the "users" array of a response into OpenUserModel objects and stores the list as the
 * result; a null parse returns false.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.OpenUserModel;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetSearchWeiboTask extends BaseHttpTask {

	public GetSearchWeiboTask(Context context, HttpUtils utils) {
		super(context, utils);
	}

	protected boolean processData(JSONObject obj) {
		ArrayList<OpenUserModel> list = ResultParser.parseOpenUserList(obj,
				"users");
		if (list == null) {
			return false;
		} else
			mResult = list;
		return true;
	}

	/**
	 * Delegates to the base implementation with no local lookup of its own.
	 */
	protected boolean processLocal() {
		return super.processLocal();
	}
}
