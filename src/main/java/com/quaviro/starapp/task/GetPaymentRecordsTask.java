/*
 * Turns the "list" key of a response into RechargeRecordModel entries, with "itemCount" checked
 * first.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.database.RechargeRecordModel;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetPaymentRecordsTask extends BaseHttpTask {

	public GetPaymentRecordsTask(Context context, HttpUtils utils) {
		super(context, utils);
	}

	@Override
	protected boolean processData(JSONObject obj) {
		ArrayList<RechargeRecordModel> list = new ArrayList<RechargeRecordModel>();;
		// An itemCount of "0" forces a null list, so this returns false; a missing itemCount reads
		// as an empty string and goes to the parser.
		if(obj.optString("itemCount").equals("0")){
			list = null;
		}else{
			list = ResultParser.parsePaymentRecords(obj, "list");
		}
		
		if (list == null) {
			return false;
		} else if(list.size() == 0){
			return true;
		}else
			mResult = list;
		return true;
	}
}
