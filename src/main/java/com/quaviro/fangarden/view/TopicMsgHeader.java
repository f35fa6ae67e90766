/*
 * Inflates the topic list header layout into itself and fills its two count labels from format
 * strings.
 */
package com.quaviro.fangarden.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.fangarden.common.R;

/**
 * 话题动态列表的头部：动态条数和参与人数
 */
public class TopicMsgHeader extends LinearLayout
{
    public TopicMsgHeader(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.vw_topic_msg_header, this);
    }

    /**
     * Both labels are looked up on every call, and each count is formatted into its own string
     * resource.
     */
    public void updateUserCount(int statusCount, int userCount)
    {
        ((TextView) findViewById(R.id.tv_topic_num_msg)).setText(getContext().getString(R.string.topic_num_msg, statusCount));
        ((TextView) findViewById(R.id.tv_topic_num_person)).setText(getContext().getString(R.string.topic_num_person, userCount));
    }
}
