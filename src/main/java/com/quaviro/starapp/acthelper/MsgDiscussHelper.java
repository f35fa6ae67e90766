/*
 * Adds a current message item to the comment helper. Like and delete are sent as a MsgOperation
 * built from that item, loading the detail replaces the item, and comment counts are written into
 * it. Each change is pushed to a controller chosen by the message type. onTaskFinish lets the
 * parent handle comment results first, then handles the detail result (46) and action 144.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.controller.MsgWallController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.entity.MsgOperation;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;

public class MsgDiscussHelper extends CommonDiscussHelper {

    /**
     * Defaults to 1 until setCurItem. Type 3 updates the user data controller, 6 updates no
     * controller, and any other value updates the message wall.
     */
    private int     mMsgType = 1;
    private MsgItem mCurItem;

    public MsgDiscussHelper(ITaskListener listener, long sid, int type) {
        super(listener, sid, type);
    }

    public MsgItem getCurItem() {
        return mCurItem;
    }

    public int getItemType() {
        return mMsgType;
    }

    public void setCurItem(MsgItem item, int type) {
        mCurItem = item;
        mMsgType = type;
    }

    /**
     * setCurItem must have been called first; the result goes to listener, not through this
     * helper.
     */
    public void processLike(ITaskListener listener, boolean isLike) {
        MsgOperation mo = new MsgOperation();
        mo.isDelete = false;
        mo.isLike = isLike;
        mo.msgType = mMsgType;
        mo.parseItem(mCurItem);
        TaskHelper.operationMsg(null, mo, listener);
    }

    public void processDelete(ITaskListener listener) {
        MsgOperation mo = new MsgOperation();
        mo.isDelete = true;
        mo.isLike = false;
        mo.msgType = mMsgType;
        mo.parseItem(mCurItem);
        TaskHelper.operationMsg(null, mo, listener);
    }

    public void loadMsgDetail(Context context) {
        TaskHelper.loadMsgDetail(context, this, mId);
    }

    public void reportMsg(Context context) {
        TaskHelper.reportStatues(context, this, mId);
    }

    @Override
    protected void updateCmNum(int cmNum) {
        // Keeps the item's displayed comment count equal to the total from each page.
        super.updateCmNum(cmNum);
        if (mCurItem != null) {
            mCurItem.getDisplayModel().setCommentNum(cmNum);
            updateItem();
        }
    }

    @Override
    public void onTaskFinish(int code, int actionId, Object data) {
        // The parent matches neither 46 nor 144 with its ids, so both reach the branches here.
        super.onTaskFinish(code, actionId, data);
        if (actionId == 46) {
            // message detail loaded
            if (code == 0 && data != null) {
                mCurItem = (MsgItem) data;
                updateItem();
            }
            mActListener.onTaskFinish(code, actionId, data);
        } else if (actionId == 144) {
            mActListener.onTaskFinish(code, actionId, data);
        }
    }

    private void updateItem() {
        LogUtil.i("updateItem:"+mMsgType);
        // Requires mCurItem to be set; updateCmNum checks it, and the detail branch assigns it
        // just before.
        synchronized (mCurItem) {
            if(mMsgType == 3) {
                UserDataController.getInstance().updateItem(mCurItem);
            }else if(mMsgType != 6){
                MsgWallController.getInstance().updateItem(mCurItem, mMsgType);
            } 
        }
    }
}
