/*
 * Loads, pages, sends and deletes comments for one item of one of four content kinds. The type
 * given to the constructor fixes, through CommonParams, which action ids are used and which
 * parameter name carries the item id mId. Requests go through TaskHelper with this object as
 * listener, and onTaskFinish picks a branch by action id: a first page replaces mDiscussList, a
 * more page merges into it, a delete removes one entry, and a finished audio upload triggers the
 * send. List results then go to the screen's listener and delete results to the listener given to
 * deleteDiscuss; callers read a copy of the list through adapterData.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.entity.CommentData;
import com.quaviro.starapp.entity.CommentItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;

public class CommonDiscussHelper implements ITaskListener {

    public static final int      TYPE_MSG   = 1;
    public static final int      TYPE_TRACE = 2;
    public static final int      TYPE_NEWS  = 3;
    public static final int      TYPE_IMAGE = 4;
    private CommonParams         mParams;
    protected long               mId;
    private ITaskListener        mDeleteListener;
    protected ITaskListener      mActListener;
    private ArrayList<CommentItem> mDiscussList = new ArrayList<CommentItem>();
    /**
     * Paging cursor for the next more request: for messages it is the id of the last loaded
     * comment, for other kinds the number of comments loaded so far. Example: 20 news comments
     * loaded give 20; a message list whose last comment has id 9051 gives 9051.
     */
    private long                 mCurMaxId      = 0;
    /**
     * Text saved while an audio file uploads, read back together with mReplyId when action 44
     * arrives.
     */
    private String               mContent;
    private long                 mReplyId;
    private int                  mCmNumber;

    public CommonDiscussHelper(ITaskListener listener, long sid, int type) {
        mActListener = listener;
        mId = sid;
        mParams = new CommonParams(type);
    }

    /**
     * Resets the cursor but keeps the old comments; a following reset load replaces them.
     */
    public void switchItem(long sid) {
        mId = sid;
        mCurMaxId = 0;
    }

    /**
     * After this, list results are dropped instead of forwarded, and delete results go nowhere.
     */
    public void clearData() {
        if (mDiscussList != null) {
            mDiscussList.clear();
        }
        mDeleteListener = null;
        mActListener = null;
    }

    public CommonParams getParams() {
        return mParams;
    }

    public int getCmNumber() {
        return mCmNumber;
    }

    public ArrayList<CommentItem> adapterData() {
        if (mDiscussList == null) {
            return null;
        }
        return new ArrayList<CommentItem>(mDiscussList);
    }

    protected void updateCmNum(int cmNum) {
        mCmNumber = cmNum;
    }

    /**
     * A reset asks for the first page starting at 0; otherwise the more request starts from
     * mCurMaxId.
     */
    public void loadMsgComment(Context context, boolean reset) {
        if (reset) {
            TaskHelper.loadComment(context, this, mParams.url_list, mParams.id_name, mId, 0,
                    mParams.isMsg);
        } else {
            TaskHelper.loadComment(context, this, mParams.url_list_more, mParams.id_name, mId,
                    mCurMaxId, mParams.isMsg);
        }
    }

    @Override
    public void onTaskFinish(int code, int actionId, Object data) {
        // Checked before the type's own ids; no type in CommonParams uses 44.
        if (actionId == 44) {
            // audio upload finished
            if (code == 1) {
                // A code of 1 is passed to the screen under the type's send id instead of 44, so
                // the screen sees it as a send result.
                mActListener.onTaskFinish(code, mParams.url_send, data);
            } else {
                String url = (String) data;
                LogUtil.i("上传1：" + mParams.url_send + ";" + mParams.id_name + ";" + mId + ";" + url
                        + ";" + mParams.alertId + ";" + mReplyId);
                // The saved text and reply id go out with the uploaded URL; alertId is sent empty
                // on this path.
                TaskHelper.sendDiscuss(null, mActListener, mParams.url_send, mParams.id_name, mId,
                        url, mContent, "", mReplyId);
            }
        } else if (actionId == mParams.url_list) {
            if (code == 0 && data != null) {
                CommentData info = (CommentData) data;
                // The total is stored through updateCmNum, which a subclass can extend.
                updateCmNum(info.count);
                ArrayList<CommentItem> dataList = info.items;
                if (mDiscussList != null) {
                    mDiscussList.clear();
                }
                // The old list object is cleared before it is dropped; copies from adapterData are
                // separate lists and keep their items. If the page has no items, the list becomes
                // null, adapterData then returns null, and a later more page creates a new list.
                mDiscussList = dataList;
                if (mDiscussList != null && mDiscussList.size() > 0) {
                    if (mParams.isMsg) {
                        mCurMaxId = mDiscussList.get(mDiscussList.size() - 1).getId();
                    } else {
                        mCurMaxId = mDiscussList.size();
                    }
                }
            }
            if (mActListener != null) {
                mActListener.onTaskFinish(code, actionId, data);
            }
        } else if (actionId == mParams.url_list_more) {
            if (code == 0 && data != null) {
                CommentData info = (CommentData) data;
                updateCmNum(info.count);
                ArrayList<CommentItem> dataList = info.items;
                if (dataList != null && dataList.size() > 0) {
                    if (mDiscussList == null) {
                        mDiscussList = new ArrayList<CommentItem>();
                    }
                    // Skips comments already present by equals, so overlapping pages add no
                    // duplicates; new comments go to the tail.
                    for (CommentItem commentItem : dataList) {
                        if (!mDiscussList.contains(commentItem)) {
                            mDiscussList.add(commentItem);
                        }
                    }
                }
                // The cursor is recomputed from the merged list; an empty more page leaves it
                // where it was.
                if (mDiscussList != null && mDiscussList.size() > 0) {
                    if (mParams.isMsg) {
                        mCurMaxId = mDiscussList.get(mDiscussList.size() - 1).getId();
                    } else {
                        mCurMaxId = mDiscussList.size();
                    }
                }
            }
            if (mActListener != null) {
                mActListener.onTaskFinish(code, actionId, data);
            }
        } else if (actionId == mParams.url_delete) {
            if (code == 0 && data != null) {
                // The task result is the deleted comment id, and removal matches a CommentItem
                // built from it by equals. The count and the cursor are not changed.
                long cid = (Long) data;
                LogUtil.i("entity:" + data + ",cid" + cid);
                CommentItem delItem = new CommentItem(cid);
                if (mDiscussList != null) {
                    mDiscussList.remove(delItem);
                }
            }
            if (mDeleteListener != null) {
                mDeleteListener.onTaskFinish(code, actionId, data);
            }
        }
    }

    /**
     * Without an audio path the text is sent directly and alertId is stored in the params. With
     * one, the text and reply id are saved and the file is uploaded; the send happens when action
     * 44 returns.
     */
    public void sendDiscuss(Context context, String path, int len, String input, String alertId,
            long replyId) {
        LogUtil.i("sendDiscuss");
        if (Utils.isEmpty(path)) {
            mParams.alertId = alertId;
            LogUtil.i("上传2：" + mParams.url_send + ";" + mParams.id_name + ";" + mId + ";"
                    + mParams.alertId + ";" + mReplyId);
            TaskHelper.sendDiscuss(context, mActListener, mParams.url_send, mParams.id_name, mId,
                    null, input, mParams.alertId, replyId);
        } else {
            mContent = input;
            mReplyId = replyId;
            TaskHelper.uploadFile(context, this, path, true);
        }
    }

    public void deleteDiscuss(Context context, long cmId, ITaskListener listener) {
        LogUtil.i("deleteDiscuss:" + cmId);
        // Ids of 0 or less are ignored and no listener is called. The listener is kept for the
        // result, so a second delete replaces the first one's listener.
        if (cmId > 0) {
            mDeleteListener = listener;
            TaskHelper.deleteDiscuss(context, this, cmId, mParams.url_delete);
        }
    }

    public int getUrl_delete() {
        return mParams.getUrl_delete();
    }

    /**
     * Per-type action ids and id parameter name. An unknown type leaves every id at 0 and id_name
     * null.
     */
    public static class CommonParams {
        int     url_send;
        int     url_list;
        int     url_list_more;
        int     url_show; // 单条接口
        int     url_delete;
        /**
         * Only the message type sets isMsg, which makes mCurMaxId use item ids and is passed to
         * loadComment.
         */
        boolean isMsg  = false;
        String  id_name;
        String  alertId;

        public CommonParams(int type) {
            switch (type) {
                case TYPE_MSG:
                    isMsg = true;
                    url_send = 49;
                    url_list = 47;
                    url_list_more = 48;
                    url_show = 46;
                    url_delete = 50;
                    id_name = "sid";
                    break;
                case TYPE_TRACE:
                    url_send = 85;
                    url_list = 83;
                    url_list_more = 84;
                    url_show = 87;
                    url_delete = 86;
                    id_name = "traceId";
                    break;
                case TYPE_NEWS:
                    url_send = 121;
                    url_list = 119;
                    url_list_more = 120;
                    url_show = 116;
                    url_delete = 122;
                    id_name = "newsId";
                    break;
                case TYPE_IMAGE:
                    url_send = 113;
                    url_list = 111;
                    url_list_more = 112;
                    url_show = 110;
                    url_delete = 114;
                    id_name = "imageId";
                    break;
            }
        }

        public int getUrl_send() {
            return url_send;
        }

        public int getUrl_list() {
            return url_list;
        }

        public int getUrl_list_more() {
            return url_list_more;
        }

        public int getUrl_show() {
            return url_show;
        }

        public int getUrl_delete() {
            return url_delete;
        }
    }

}
