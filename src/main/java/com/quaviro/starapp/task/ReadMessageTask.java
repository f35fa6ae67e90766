/*
 * Parses a single message response into a MsgItem via ResultParser; success depends only on the
 * parse giving a non-null item, otherwise mResult stays unset.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * Description：获取msg详情
 */

public class ReadMessageTask extends BaseHttpTask{


    public ReadMessageTask(Context context, HttpUtils utils) {
        super(context, utils);
    }


    @Override
    protected boolean processData(JSONObject json) {
        boolean isOK = false;

        MsgItem item = ResultParser.parseMsgItem(json);
        if(item != null){
            isOK = true;
            mResult = item;
        }
        return isOK;
    }
}
