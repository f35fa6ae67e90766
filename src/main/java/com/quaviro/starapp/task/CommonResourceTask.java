/*
 * Reads the custom object of a reply into a ResourceInfo for listeners; a reply without a custom
 * field counts as failure.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.ResourceInfo;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

public class CommonResourceTask extends BaseHttpTask {
	
	public CommonResourceTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		if (data.has("custom")) {
			// optJSONObject yields null if custom is not an object, and that null is what
			// ResourceInfo.fromJson receives.
			JSONObject customJsonObject = data.optJSONObject("custom");
			ResourceInfo resourceInfo = ResourceInfo.fromJson(customJsonObject);
			mResult = resourceInfo;
			result = true;
		}
		return result;
	}
}
