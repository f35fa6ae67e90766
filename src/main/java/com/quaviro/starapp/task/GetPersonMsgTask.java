/*
 * Loads a user's messages from the local database or from the "statuses" array of a response, and
 * hands parsed lists to UserDataController under mRelatedId.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetPersonMsgTask extends BaseHttpTask {

	public GetPersonMsgTask(Context context, HttpUtils utils) {
		super(context, utils);
	}

	// 本地拿用户数据库中缓存还是获取
	protected boolean processLocal() {
		// Only url type 53 reads locally; the method returns true either way and notifies the
		// listener only when the database load succeeds.
		if (mUtils.mUrlType == 53) {

			if (UserDataController.getInstance().loadMsgFromDB(
					mUtils.mRelatedId)) {
				setListnerResult(true);
			}
		}
		return true;
	}

	@Override
	protected boolean processData(JSONObject obj) {
		ArrayList<MsgItem> list = ResultParser.parseMsgList(obj, "statuses");
		if (list == null) {
			return false;
		} else
			mResult = list;
		UserDataController controller = UserDataController.getInstance();

		// Url type 54 passes false as the last addMsgs argument; every other type passes true.
		if (mUtils.mUrlType == 54) {
			controller.addMsgs(list, mUtils.mRelatedId, false);
		} else {
			controller.addMsgs(list, mUtils.mRelatedId, true);
		}
		return true;
	}
}
