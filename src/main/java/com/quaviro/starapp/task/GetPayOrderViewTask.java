/*
 * Reads the "status" string of a response into the result; a response missing that key returns
 * false and leaves the result unset.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

public class GetPayOrderViewTask extends BaseHttpTask
{
    public GetPayOrderViewTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject obj)
    {
        if (obj.has("status"))
        {
            String status = obj.optString("status");
            mResult = status;
            return true;
        }
        return false;
    }
}
