/*
 * Fetches chat contacts, saves them through BoxController and passes the list to listeners; a null
 * list from the parser is failure.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.BoxController;
import com.quaviro.starapp.database.ContactModel;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.List;

import org.json.JSONObject;

public class GetChatContactsTask extends BaseHttpTask {
	
	public GetChatContactsTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processLocal() {
		return false;
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		List<ContactModel> list = ResultParser.parseChatContacts(data, "contacts");
		if (list != null) {
			mResult = list;
			// Url type 128 is treated as a refresh and passed to insertContacts as its flag.
			boolean isRerfrsh = mUtils.mUrlType == 128;
			BoxController.getInstance().insertContacts(list, isRerfrsh);
			result = true;
		}
		return result;
	}
}
