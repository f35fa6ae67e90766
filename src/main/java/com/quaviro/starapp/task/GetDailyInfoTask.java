/*
 * Parses daily reading entries and stores them in StarDataController instead of returning them, so
 * mResult stays null and listeners only learn success or failure. Url type 51 expects a single
 * announce item, and any other type expects an announces array.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.entity.DailyItem;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取每日一读
 */

public class GetDailyInfoTask extends BaseHttpTask {
	
	public GetDailyInfoTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		boolean single = mUtils.mUrlType == 51;
		if (single) {//单独一个
			if (data.has("announce")) {
				DailyItem dailyItem = new DailyItem();
				dailyItem.fromJson(data);
				StarDataController.getInstance().setLastItem(dailyItem);
				result = true;
			}
		} else {//一个列表
			if (data.has("announces")) {
				JSONArray array = data.optJSONArray("announces");
				ArrayList<DailyItem> list = new ArrayList<DailyItem>();
				// Elements are parsed in order, so positions in the stored list match positions in
				// the reply's array, and the list replaces the stored one only after the loop
				// ends.
				for (int i = 0; i < array.length(); i++) {
					JSONObject tempJsonObject = array.optJSONObject(i);
					DailyItem dailyItem = new DailyItem();
					dailyItem.fromJson(tempJsonObject);
					list.add(dailyItem);
				}
				StarDataController.getInstance().setDailyList(list);
				result = true;
			}
		}
		return result;
	}
}
