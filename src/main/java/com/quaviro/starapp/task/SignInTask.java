/*
 * Builds SignInData from a response that has allSignInCount, returns it as mResult and passes it
 * to UserDataController.updateUserAcount; without that key it fails and changes nothing.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.SignInData;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * Description：执行签到
 */

public class SignInTask extends BaseHttpTask {
    public SignInTask(Context context, HttpUtils utils) {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject json) {
        boolean isOK = false;
        if(json.has("allSignInCount")){
            SignInData data = new SignInData();
            data.fromJson(json);
            mResult = data;
            // The controller is updated before returning, so local account data changes even if
            // the caller ignores mResult.
            UserDataController.getInstance().updateUserAcount(data);
            isOK = true;
        }
        return isOK;
    }
}
