/*
 * Parses a JSON array into a ProductStatusEntity and reports success for any array, storing
 * whatever ResultParser.parseProductStatus returns, null included.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.ProductStatusEntity;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONArray;

/**
 * 头像框状态
 */

public class ProductStatusTask extends BaseHttpTask {
    public ProductStatusTask(Context context, HttpUtils utils) {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONArray json) {
        ProductStatusEntity mList = ResultParser.parseProductStatus(json);
        mResult = mList;
        return true;
    }
}
