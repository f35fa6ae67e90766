/*
 * Fills RadioListController with radio items, either from a local file or from the "songs" array
 * of a response, without storing a result.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.RadioListController;
import com.quaviro.starapp.entity.RadioItem;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 返回电台列表
 */
public class GetRadioListTask extends BaseHttpTask {

	public GetRadioListTask(Context context, HttpUtils utils) {
		super(context, utils);
	}

	// 从本地文件取电台列表
	@Override
	protected boolean processLocal() {
		// The listener is notified and true returned only when loadFromFile succeeds.
		if (RadioListController.getInstance().loadFromFile()) {
			setListnerResult(true);
			return true;
		}
		return false;
	}

	protected boolean processData(JSONObject obj) {
		try {
			if (obj.has("songs")) {
				JSONArray ja = obj.optJSONArray("songs");
				// Each array entry becomes a RadioItem through fromJson and is appended to the
				// controller.
				for (int i = 0; i < ja.length(); i++) {
					RadioItem item = new RadioItem();
					RadioListController.getInstance().addRadioItem(
							item.fromJson(ja.getJSONObject(i)));
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			LogUtil.e("parseRadioList error:" + e.getMessage());
			return false;
		}
	}
}
