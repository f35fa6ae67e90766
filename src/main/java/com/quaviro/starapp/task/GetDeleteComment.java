/*
 * Parses a mobile entity from the reply, passes it to listeners and copies a non-empty phone
 * number into OrderController's shared mobile entity.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.OrderController;
import com.quaviro.starapp.entity.MobileEntity;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.utils.Utils;

import org.json.JSONObject;

public class GetDeleteComment extends BaseHttpTask {
	
	public GetDeleteComment(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		MobileEntity mMobileEntity = ResultParser.parseUnikeyMobile(data);
		if (mMobileEntity != null) {
			mResult = mMobileEntity;
			if (!Utils.isEmpty(mMobileEntity.getPhone())) {
				OrderController.getInstance().getMobileEntity().setPhone(mMobileEntity.getPhone());
			}
		}
		// Success is reported even when parsing yields null, in which case listeners receive a
		// null result.
		return true;
	}
	
	@Override
	protected boolean processLocal() {
		return super.processLocal();
	}
	
}
