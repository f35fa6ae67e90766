/*
 * Polls a live chat. Each request appends the last count and timeCode to the base URL. A reply
 * under action 1003 advances both values and puts new comments at the head of a list capped at
 * 100. Results go to the screen's listener; other action ids are ignored.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.entity.CommentData;
import com.quaviro.starapp.entity.CommentItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;

public class LiveDiscussHelper implements ITaskListener {

    /**
     * Highest count seen so far; items are added only when a reply's count is greater than it.
     */
    protected long               mEventId  = 0;
    protected String             mTimeCode = "0";
    protected ITaskListener      mActListener;
    private ArrayList<CommentItem> mDiscussList = new ArrayList<CommentItem>();
    private String               mUrl;
    
    public LiveDiscussHelper(ITaskListener listener, String url) {
        mActListener = listener;
        mUrl = url;
    }

    public ArrayList<CommentItem> adapterData() {
        if (mDiscussList == null) {
            return null;
        }
        return new ArrayList<CommentItem>(mDiscussList);
    }

    /**
     * mUrl must end so that the number can be appended to it directly.
     */
    public void loadMsgComment(Context context) {
        TaskHelper.getLiveChatList(context, this, mUrl + (mEventId) + "&timeCode="
                + mTimeCode);
    }

    @Override
    public void onTaskFinish(int code, int id, Object data) {
        if (id == 1003) {
            if (code == 0 && data != null) {
                CommentData info = (CommentData) data;
                LogUtil.i("mEventId:"+mEventId+",data.count:"+info.count);
                if(!Utils.isEmpty(info.timeCode)){
                    mTimeCode = info.timeCode;
                }
                if(mEventId<info.count){
                    mEventId = info.count;
                    ArrayList<CommentItem> dataList = info.items;
                    mDiscussList.addAll(0, dataList);
                    // The oldest entries are at the tail. Example: 95 held plus 10 new gives 105,
                    // and the last 5 are dropped.
                    while (mDiscussList.size() > 100) {
                        mDiscussList.remove(mDiscussList.size() - 1);
                    }
                }
            }
            mActListener.onTaskFinish(code, id, data);
        }
    }

}
