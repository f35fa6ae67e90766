/*
 * Parses the "users" array of a response into UserModel objects and stores the list as the result,
 * returning false only when the parser gives null.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetSearchTask extends BaseHttpTask {

	
	public GetSearchTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	protected boolean processData(JSONObject obj) {
		ArrayList<UserModel> list = ResultParser.parseUserList(obj, "users");
		if (list == null) {
			return false;
		}else
		mResult = list;
		return true;
	}
}
