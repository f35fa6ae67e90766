/*
 * Treats any response without error_code as success with no result object; an error_code response
 * is turned into an ErrorInfo and fails.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.ErrorInfo;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * Description：解绑手机
 */

public class MobileUNBindTask extends BaseHttpTask {

    public MobileUNBindTask(Context context, HttpUtils utils) {
        super(context, utils);
    }


    @Override
    protected boolean processData(JSONObject json) {
        // Starts true because a success reply needs no parsing.
        boolean isOK = true;
        if(json.has("error_code")){
            ErrorInfo item = new ErrorInfo();
            item.fromJson(json);
            mResult = item;
            isOK = false;
        }
        return isOK;
    }
}
