/*
 * Turns a reply containing uid into a MemberEntity for listeners; a reply without uid is failure.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.MemberEntity;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

public class GetMemberInfoTask extends BaseHttpTask {
	
	public GetMemberInfoTask(Context context, HttpUtils utils) {
		super(context, utils);
	}
	
	@Override
	protected boolean processData(JSONObject data) {
		boolean result = false;
		if(data.has("uid"))
		{
			MemberEntity memberEntity = new MemberEntity();
			// The entity is filled from the whole reply object, not from a nested field.
			memberEntity.fromJson(data);
			if(memberEntity != null)
			{
				mResult = memberEntity;
				result = true;
			}
		}
		return result;
	}
}
