/*
 * Builds a CommentData from a reply's comments list and its totalCount field and hands it to
 * listeners.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.CommentData;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

public class GetCommentTask extends BaseHttpTask {
	
	public GetCommentTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		CommentData commentData = new CommentData();
		commentData.items = ResultParser.parseCommentList(data, "comments");
		boolean result = false;
		if (commentData.items != null) {
			// The count is read only when the list parsed; a missing totalCount gives 0, and a
			// null list is failure.
			commentData.count = data.optInt("totalCount");
			mResult = commentData;
			result = true;
		}
		
		return result;
	}
}
