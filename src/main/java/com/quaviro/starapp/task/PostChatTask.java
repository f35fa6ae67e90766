/*
 * Parses a posted chat response into a ChatModel with ResultParser; a null parse fails and leaves
 * mResult unset.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.database.ChatModel;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * Description：优化返回的JSONObject为ChatModel
 */

public class PostChatTask extends BaseHttpTask {


    public PostChatTask(Context context, HttpUtils utils) {
        super(context, utils);
    }


    @Override
    protected boolean processData(JSONObject json) {
        boolean isOK = false;

        ChatModel item = ResultParser.parseChat(json);
        if(item != null){
            isOK = true;
            mResult = item;
        }
        return isOK;
    }
}
