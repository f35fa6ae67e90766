/*
 * Takes the "time" string of a response as the result, returning false when the key is absent.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

public class GetTimeTask extends BaseHttpTask
{
    public GetTimeTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject obj)
    {
        if (obj.has("time"))
        {
            String time = obj.optString("time");
            mResult = time;
            return true;
        }
        return false;
    }
}
