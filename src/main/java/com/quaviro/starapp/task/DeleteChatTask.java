package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.BoxController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * 删除私信记录
 */

public class DeleteChatTask extends BaseHttpTask {
	
	public DeleteChatTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		if (data.has("success") && data.optBoolean("success")) {
			long id = mUtils.mRelatedId;
			// Url type 71 clears the contact and the saved conversation with mRelatedId, and 70
			// deletes one chat row. Any other type just reports success.
			if (mUtils.mUrlType == 71) {
				BoxController.getInstance().clearContacts(id);
				DatabaseManager.getInstance().deleteChats(String.valueOf(UserDataController.getInstance().getYytToken().yytUid), String.valueOf(id));
			} else if (mUtils.mUrlType == 70) {
				DatabaseManager databaseManager = DatabaseManager.getInstance();
				databaseManager.deleteChatById(id);
			}
			result = true;
		}
		return result;
	}
}
