/*
 * On a successful delete reply, removes the related box entry locally for url type 133 and reports
 * success with a null result.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.BoxController;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * 删除消息，删除通知记录
 */

public class DeleteBoxInfoTask extends BaseHttpTask {
	
	public DeleteBoxInfoTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		if (data.has("success") && data.optBoolean("success")) {
			// mRelatedId carries the id set when the request was built; other url types report
			// success without touching local data.
			long id = mUtils.mRelatedId;
			if (mUtils.mUrlType == 133) {
				BoxController.getInstance().deleteBoxInfo(id);
			}
			result = true;
		}
		return result;
	}
}
