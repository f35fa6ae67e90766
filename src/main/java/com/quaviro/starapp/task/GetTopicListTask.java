/*
 * Parses topics: url type 165 expects one topic object with an "id" key, and other types expect a
 * "topics" array parsed through ResultParser.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.TopicItem;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

public class GetTopicListTask extends BaseHttpTask
{

    public GetTopicListTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject obj)
    {
        if (mUtils.mUrlType == 165)
        {
            if (obj.has("id"))
            {
                // The whole response is read as the topic, not a nested field.
                TopicItem item = new TopicItem().fromJson(obj);
                mResult = item;
            }
            else
            {
                return false;
            }
        }
        else
        {
            if (obj.has("topics"))
            {
                // Whatever parseTopicList returns is stored, and the method returns true once the
                // key exists.
                mResult = ResultParser.parseTopicList(obj, "topics");
            }
            else
            {
                return false;
            }
        }
        return true;
    }
}
