/*
 * Takes the "info" string of a response as the result; a response without that key returns false
 * and leaves the result unset.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

public class GetPayAlipayInfoTask extends BaseHttpTask
{
    public GetPayAlipayInfoTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject obj)
    {
        if (obj.has("info"))
        {
            String info = obj.optString("info");
            mResult = info;
            return true;
        }
        return false;
    }
}
