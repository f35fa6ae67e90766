/*
 * Changes only network failure handling, so the failure report carries the request's dataid
 * parameter as mResult.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;

public class ShareAddCreditTask extends BaseHttpTask {

    public ShareAddCreditTask(Context context, HttpUtils utils) {
        super(context, utils);
    }

    @Override
    protected void processNetFailed() {
        mResult = mUtils.mParams.getValue("dataid");
        setListnerResult(false);
    }
}
