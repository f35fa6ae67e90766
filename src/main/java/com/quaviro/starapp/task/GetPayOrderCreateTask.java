/*
 * Builds a PayOrderItem from a response that has an "orderId" key and stores it as the result;
 * without that key it returns false.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.PayOrderItem;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

public class GetPayOrderCreateTask extends BaseHttpTask
{
    public GetPayOrderCreateTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject obj)
    {
        if (obj.has("orderId"))
        {
            PayOrderItem item = new PayOrderItem();
            // The whole response object is parsed, not a nested field.
            item.parseJson(obj);
            mResult = item;
            return true;
        }
        return false;
    }
}
