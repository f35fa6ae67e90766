/*
 * Extracts the "sign_code" value through ResultParser.parseSignInfo and stores it as the result
 * string; a null value returns false.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * 获取签名
 */

public class GetSignInfoTask extends BaseHttpTask
{

    public GetSignInfoTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject obj)
    {
        String signCode = ResultParser.parseSignInfo(obj, "sign_code");
        if (signCode == null)
        {
            return false;
        }
        else
            mResult = signCode;
        return true;
    }
}
