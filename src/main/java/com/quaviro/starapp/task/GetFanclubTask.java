/*
 * Gets fan club names keyed by integer. Local data found through FileController.initFanclub
 * reports success immediately, and a parsed reply is stored back through setFanclub.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class GetFanclubTask extends BaseHttpTask {
	
	public GetFanclubTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processLocal() {
		boolean result = false;
		// A true return only skips the no-network branch; the request is still sent when the
		// network is up.
		if (FileController.getInstance().initFanclub()) {
			setListnerResult(true);
			result = true;
		}
		return result;
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		HashMap<Integer, String> map = ResultParser.parseFanclub(data);
		boolean result = false;
		if (map != null) {
			FileController.getInstance().setFanclub(map);
			result = true;
		}
		return result;
	}
}
