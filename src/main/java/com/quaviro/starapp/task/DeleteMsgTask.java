/*
 * On a successful delete reply, removes the locally stored item with the request's related id and
 * reports success.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * 删除私信
 */

public class DeleteMsgTask extends BaseHttpTask {
	
	public DeleteMsgTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		if (data.has("success") && data.optBoolean("success")) {
			long id = mUtils.mRelatedId;

			DatabaseManager databaseManager = DatabaseManager.getInstance();
			// Local deletion runs only after the server confirmed it, so a failed request leaves
			// the local copy in place; mResult stays null.
			databaseManager.deleteItem(id);
			result = true;
		}
		return result;
	}
}
