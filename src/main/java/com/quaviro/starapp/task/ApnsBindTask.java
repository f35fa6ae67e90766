/*
 * Interprets the reply to a push bind or unbind request and, after an unbind succeeds, turns the
 * XMPP connection flag off.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.elderen.client.XmppUtil;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import org.json.JSONObject;

public class ApnsBindTask extends BaseHttpTask {
	
	public ApnsBindTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		// A missing or false success field returns false, which BaseHttpTask reports to listeners
		// as failure code 1.
		if (data.has("success") && data.optBoolean("success")) {
			//当解除绑定时，关闭接收
			if (Utils.isEmpty(mUtils.mParams.getValue("device_token"))) {
				LogUtil.i("XmppUtil.setXmppCon(false)");
				XmppUtil.setXmppCon(false);
			}
			return true;
		} else {
			return false;
		}
	}
}
