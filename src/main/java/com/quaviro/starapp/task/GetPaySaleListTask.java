/*
 * Parses the "products" array of a response into PaySaleItem objects through ResultParser and
 * stores the list as the result.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.PaySaleItem;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.List;

import org.json.JSONObject;

public class GetPaySaleListTask extends BaseHttpTask
{
    public GetPaySaleListTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject obj)
    {
        List<PaySaleItem> list = ResultParser.parseSaleList(obj, "products");
        // A null list from the parser is the only failure case; an empty list still counts as
        // success.
        if (list != null)
        {
            mResult = list;
            return true;
        }
        return false;
    }
}
