/*
 * Specializes AbstractMsgAdapter for one user's message wall, the uid given to the constructor.
 * updateDataIn loads the wall's messages and the owner's verified flag, and processDifferent
 * decides per row whether the top button and top sign appear. processClickTop picks which top
 * request to send, and processTopResult applies the outcome to the messages' top flags and
 * mCurTopMsg. The viewer's uid and the admin id are compared with the wall owner's uid to decide
 * who may top messages and when the list is redrawn.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.acthelper.TopMsgHelper;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

public class SelfMsgListAdapter extends AbstractMsgAdapter
{
    private long mUid;
    /**
     * Whether the wall's owner is verified; refreshed in updateDataIn and false until a cached
     * user record is found.
     */
    private boolean mIsVerifty;
    /**
     * True only when the wall belongs to the signed-in user and that user is verified; set once in
     * the constructor.
     */
    private boolean mIsSelfVerify;

    public SelfMsgListAdapter(Activity context, Handler handler, int dataKind, long uid)
    {
        super(context, handler, dataKind);
        mUid = uid;
        UserModel myInfo = UserDataController.getInstance().getSelfInfo();
        if (mUid == UserDataController.getInstance().getYytToken().yytUid && ViewUtils.parseBool(myInfo.getIsVerified())) {
            mIsSelfVerify = true;
        }
    }

    @Override
    protected View inflateView(LayoutInflater inflater)
    {
        return inflater.inflate(R.layout.vw_msg_item_wall, null);
    }

    @Override
    protected void processDifferent(MsgViewHolder holder, MsgItem data, int pos)
    {
        long selfUid = UserDataController.getInstance().getYytToken().yytUid;

        LogUtil.i("getAdminId:" + TopMsgHelper.getAdminId()+","+mIsSelfVerify);
        // The top button appears for the admin, or for a verified owner on their own wall, and its
        // image follows the message's top flag; otherwise it is hidden.
        if (TopMsgHelper.getAdminId() == selfUid || mIsSelfVerify) {
            ViewUtils.setViewState(holder.mTop, View.VISIBLE);
            if (ViewUtils.parseBool(data.getMsg().getIsTop())) {
                holder.mTop.setImageResource(R.drawable.wall_btn_top_selector);
            }
            else {
                holder.mTop.setImageResource(R.drawable.wall_btn_untop_selector);
            }
        }
        else {
            ViewUtils.setViewState(holder.mTop, View.GONE);
        }

        // The top sign beside the nickname appears only on the first row, and only when that
        // message is topped and the wall's owner is verified.
        if (pos == 0 && ViewUtils.parseBool(data.getMsg().getIsTop()) && mIsVerifty) {
            holder.header_nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.friendwall_topsign_icon, 0);
        }
        else {
            holder.header_nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        ViewUtils.setViewState(holder.mTopCancel, View.GONE);
    }

    @Override
    protected void processClickTop(MsgItem detailMsg, ITaskListener listener)
    {
        long selfUid = UserDataController.getInstance().getYytToken().yytUid;
        LogUtil.i("getAdminId:" + TopMsgHelper.getAdminId() + "," + mUid);
        // An admin on someone else's wall always sends false. Otherwise the message's current top
        // flag is sent, but when it is not topped and another message is already current,
        // showTopAlert runs instead of sending.
        if (TopMsgHelper.getAdminId() == selfUid && selfUid != mUid) {
            TaskHelper.topOperateMsg(mContext, listener, detailMsg.getMsg().getMsgId(), false);
        }
        else {
            boolean isTop = ViewUtils.parseBool(detailMsg.getMsg().getIsTop());
            long msgId = detailMsg.getMsg().getMsgId();
            if (isTop) {
                TaskHelper.topOperateMsg(mContext, listener, msgId, true);
            }
            else {
                if (mCurTopMsg == null) {
                    TaskHelper.topOperateMsg(mContext, listener, msgId, false);
                }
                else {
                    showTopAlert(detailMsg, listener);
                }
            }
        }
    }

    @Override
    protected void updateDataIn()
    {
        // If no cached user record exists, mIsVerifty keeps its previous value.
        mData = UserDataController.getInstance().adapterData(mUid);
        UserModel usm = UserDataController.getInstance().getUserInfo(mUid);
        if (usm != null) {
            mIsVerifty = ViewUtils.parseBool(usm.getIsVerified());
        }
    }

    @Override
    protected void processTopResult(MsgItem detailMsg, boolean isTop)
    {
        long selfUid = UserDataController.getInstance().getYytToken().yytUid;
        String alert="";
        if (isTop) {
            alert = mContext.getResources().getString(R.string.top_ok_tip);
            // On the owner's own wall the previous top message is cleared and this one set, so
            // only one stays flagged. For example, topping B while A is top leaves only B flagged.
            if (selfUid == mUid) {
                if(mCurTopMsg!=null){
                    mCurTopMsg.getMsg().setIsTop(false);
                }
                detailMsg.getMsg().setIsTop(true);
            }
            mCurTopMsg = detailMsg;
        }
        else {
            alert = mContext.getResources().getString(R.string.top_cancel_tip);
            mCurTopMsg = null;
            if (selfUid == mUid) {
                detailMsg.getMsg().setIsTop(false);
            }
        }
        // Only the owner's own wall is redrawn here; the toast is shown in every case.
        if (selfUid == mUid) {
            notifyDataSetChanged();
        }
        StarApp.getMyApplication().showOkToast(alert);
    }
}
