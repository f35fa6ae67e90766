/*
 * Keeps the message list and the details for one topic, loading both through TaskHelper with
 * itself as the listener. Each task result is applied to the MsgListHelper, or stored as the
 * TopicItem, before it is passed on to the activity listener. That listener therefore reads data
 * that is already merged. The list's since id and max id drive paging, and resetTopic swaps in a
 * fresh MsgListHelper so paging starts over for the new topic.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.MsgListHelper;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.entity.MsgOperation;
import com.quaviro.starapp.entity.TopicItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;

public class TopicMsgHelper implements ITaskListener
{

    private MsgListHelper mMsgHelper = new MsgListHelper(DatabaseManager.getInstance());
    private TopicItem     mTopicItem;
    private ITaskListener mActListener;
    private String        mTopic;

    public TopicMsgHelper(ITaskListener listener, String topic)
    {
        mActListener = listener;
        mTopic = topic;
    }

    /**
     * Drops the cached topic item and replaces the list helper, so ids from the old topic are not
     * sent in requests for the new one.
     */
    public void resetTopic(String topic)
    {
        mTopicItem = null;
        if (mMsgHelper != null)
        {
            mMsgHelper.clear();
            mMsgHelper = new MsgListHelper(DatabaseManager.getInstance());
        }
        mTopic = topic;
    }

    public String getTopic()
    {
        return mTopic;
    }

    public TopicItem getTopicInfo()
    {
        return mTopicItem;
    }

    /**
     * With the listener set to null, results that arrive later still update the list but are no
     * longer forwarded.
     */
    public void clear()
    {
        if (mMsgHelper != null)
        {
            mMsgHelper.clear();
        }
        mActListener = null;
    }

    public ArrayList<MsgItem> adapterData()
    {
        return mMsgHelper.cloneList();
    }

    public void updateItem(MsgItem item)
    {
        if (item != null)
        {
            mMsgHelper.updateItem(item);
        }
    }

    public void inserList(ArrayList<MsgItem> list)
    {
        mMsgHelper.inserList(list, true);
    }

    public int updateList(ArrayList<MsgItem> list)
    {
        return mMsgHelper.updateList(list);
    }

    /**
     * 处理数据库操作
     * @param operate
     */
    public void processOperation(MsgOperation operate)
    {
        mMsgHelper.processOperation(operate);
    }

    /**
     * A first load (type 161) sends max id 0 with the current since id. Later loads (type 162)
     * send the list's current max id so the request continues from it.
     */
    public void loadTopicMsgList(Context context, boolean first)
    {
        LogUtil.i("loadWallList");
        if (first)
        {
            TaskHelper.getTopicStatusList(context, this, 161, 0L, mMsgHelper.getSinceId(), mTopic);
        } else
        {
            TaskHelper.getTopicStatusList(context, this, 162, mMsgHelper.getMaxId(), mMsgHelper.getSinceId(), mTopic);
        }
    }

    public void getTopicInfo(Context context)
    {
        if (!Utils.isEmpty(mTopic))
        {
            TaskHelper.getTopicInfo(context, this, mTopic);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskFinish(int resultCode, int type, Object data)
    {
        // Only successful results with data change the cached state: type 161 results go through
        // updateList, 162 results are inserted, and 165 results become the topic item. Failures go
        // straight to the forward below.
        if (resultCode == 0 && data != null)
        {
            if (type == 165)
            {
                mTopicItem = (TopicItem) data;

            } else if (type == 161 || type == 162)
            {
                ArrayList<MsgItem> list = (ArrayList<MsgItem>) data;
                if (type == 161)
                {
                    mMsgHelper.updateList(list, false);
                } else
                {
                    mMsgHelper.inserList(list, true, false);
                }
            }
        }
        // Every result reaches the activity listener, failures included, and always after the
        // cache has been updated.
        if (mActListener != null)
        {
            mActListener.onTaskFinish(resultCode, type, data);
        }
    }
}
