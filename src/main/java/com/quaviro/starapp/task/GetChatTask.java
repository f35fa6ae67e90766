/*
 * Parses the messages array of a reply into ChatModel objects and passes the list on; nothing is
 * written locally here.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.database.ChatModel;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.List;

import org.json.JSONObject;

public class GetChatTask extends BaseHttpTask {
	
	public GetChatTask(Context context, HttpUtils mUtils) {
		super(context, mUtils);
	}
	
	@Override
	protected boolean processLocal() {
		int type = mUtils.mUrlType;
		return false;
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result;
		List<ChatModel> list = ResultParser.parseChatList(data, "messages");
		if (list != null) {
			mResult = list;
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
}
