/*
 * Parses a JSON array into suggestion items, returns them as mResult and hands the same list to
 * MsgWallController; a null parse fails and neither is set.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.MsgWallController;
import com.quaviro.starapp.entity.SuggestionsItem;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.List;

import org.json.JSONArray;

public class SuggestionsListTask extends BaseHttpTask{
	public SuggestionsListTask(Context context, HttpUtils utils) {
		super(context, utils);
	}

	@Override
	protected boolean processData(JSONArray jArray) {
		boolean isOK = true;
		List<SuggestionsItem> mList =  ResultParser.parseSuggestionsList(jArray);
		if(mList != null){
			mResult = mList;
			MsgWallController.getInstance().setSuggestionsList(mList);
		}else{
			isOK = false;
		}
		return isOK;
	}
	
}
