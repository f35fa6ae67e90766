/*
 * Succeeds only when the response has a success value that optBoolean reads as true; mResult is
 * never set.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * Description：置顶接口
 */

public class TopMsgTask extends BaseHttpTask {

    public TopMsgTask(Context context, HttpUtils utils) {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject json) {
        boolean isOK = false;

        if(json.has("success")){
            // optBoolean also accepts the string "true" and gives false for other values.
            isOK = json.optBoolean("success");
        }

        return isOK;
    }
}
