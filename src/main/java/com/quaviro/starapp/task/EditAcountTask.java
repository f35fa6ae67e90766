/*
 * Treats a reply containing uid as updated account data. It is parsed into an AccountUpdateInfo,
 * passed to UserDataController and handed to listeners; any other reply is failure.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.AccountUpdateInfo;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

public class EditAcountTask extends BaseHttpTask {
	
	public EditAcountTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		if (data.has("uid")) {
			AccountUpdateInfo accountUpdateInfo = new AccountUpdateInfo();
			// The user controller is updated before listeners hear of success.
			accountUpdateInfo.parseJson(data);
			UserDataController.getInstance().updateUserAcount(accountUpdateInfo);
			mResult = accountUpdateInfo;
			result = true;
		}
		return result;
	}
	
}
