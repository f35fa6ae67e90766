/*
 * Parses the audio list of a reply into AlarmClockItem objects through ResultParser and returns it
 * as the result; a null list from the parser means failure.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.AlarmClockItem;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.List;

import org.json.JSONObject;

public class GetAlarmClockTask extends BaseHttpTask {
		
	public GetAlarmClockTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		List<AlarmClockItem> list = ResultParser.parseSongList(data, "audio");
		boolean result;
		if(list != null)
		{
			mResult = list;
			result = true;
		}
		else
			result = false;
		return result;
	}
   
	
}
