/*
 * Builds UpdateInfo from a response only when it has currentVersion; otherwise the task fails with
 * mResult unset.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.UpdateInfo;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * Description：检查更新
 */

public class UpdateAppTask extends BaseHttpTask {

    public UpdateAppTask(Context context, HttpUtils utils) {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject json) {
        boolean isOK = false;
        // Only the key's presence is checked here, not its value.
        if(json.has("currentVersion")){
            UpdateInfo info = new UpdateInfo();
            info.fromJson(json);
            mResult = info;
            isOK = true;
        }

        return isOK;
    }
}
