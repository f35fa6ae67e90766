/*
 * Parses the goods entry of a reply into a list of string lists through ResultParser and passes it
 * to listeners; a null parse result is failure.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetMealTicketsPriceTask extends BaseHttpTask{
	

	public GetMealTicketsPriceTask(Context context, HttpUtils mUtils) {
		super(context, mUtils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		ArrayList<ArrayList<String>> list = ResultParser.parseTicketsPrice(data,"goods");
		boolean result;
		if (list != null) {
			mResult = list;
			result = true;
		}else{
			result = false;
		}
		return result;
	}
}
