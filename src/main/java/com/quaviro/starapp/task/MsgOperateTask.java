/*
 * Applies an operation given at construction to local state once its request returns; the response
 * body is never read and the method always reports success.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.MsgWallController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.MsgOperation;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

public class MsgOperateTask extends BaseHttpTask{
	private MsgOperation mOperation;
	public MsgOperateTask(Context context, HttpUtils utils,MsgOperation operation) {
		super(context, utils);
		mOperation = operation;
	}

	@Override
	protected boolean processData(JSONObject json) {
        // Type 6 changes nothing locally; type 3 goes to the user controller, every other type to
        // the message wall.
        if(mOperation.msgType != 6){
            if(mOperation.msgType == 3){
                UserDataController.getInstance().processOperation(mOperation);
            }else{
                MsgWallController.getInstance().processOperation(mOperation);
            }
        }

		return true;
	}
	
}
