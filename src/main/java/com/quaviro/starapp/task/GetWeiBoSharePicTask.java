/*
 * Hands the raw response object to callers as mResult; a null response fails and leaves mResult
 * unset.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * @description：图片反查结果任务
 */

public class GetWeiBoSharePicTask extends BaseHttpTask {

    public GetWeiBoSharePicTask(Context context, HttpUtils utils) {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject json) {
        boolean isOK = false;
        if(json != null){
            isOK = true;
            // No parsing happens here, so callers read fields from the JSONObject themselves.
            mResult = json;
        }
        return isOK;
    }
}
