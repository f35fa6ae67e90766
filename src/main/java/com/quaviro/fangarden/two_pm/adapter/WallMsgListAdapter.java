/*
 * Adapts message-wall messages from MsgWallController, selected by mDataSrc, into
 * AbstractMsgAdapter rows and handles the result of setting or cancelling a top message.
 * processTopResult keeps mCurTopMsg as the one message it has flagged top, redraws and shows a
 * toast. processDifferent then decorates the first row when it is flagged top and mDataSrc is 1,
 * using TopMsgHelper's visibility flag and admin id.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.TopMsgHelper;
import com.quaviro.starapp.controller.MsgWallController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 
 * @Description: 消息墙adapter
 */
public class WallMsgListAdapter extends AbstractMsgAdapter
{
    public WallMsgListAdapter(Activity context, Handler handler,int dataSrc){
    	super(context, handler,dataSrc);
    }

    @Override
    protected void updateDataIn()
    {
        mData = MsgWallController.getInstance().adapterData(mDataSrc);
    }
    
    @Override
    protected View inflateView(LayoutInflater inflater)
    {
        if (inflater == null)
        {
            if (mContext == null)
            {
                inflater = LayoutInflater.from(StarApp.getMyApplication().getContext());
            }
            else
            {
                inflater = LayoutInflater.from(mContext);
            }
        }
        return inflater.inflate(R.layout.vw_msg_item_wall, null);
    }
    
    @Override
    protected void processTopResult(MsgItem item, boolean isTopOk)
    {
        String alert;
        if (isTopOk)
        {            
            alert = mContext.getResources().getString(R.string.top_ok_tip);
            // The previously remembered top message is unflagged before the new one is flagged, so
            // at most one message tracked here stays flagged.
            if (mCurTopMsg != null)
            {
                mCurTopMsg.getMsg().setIsTop(false);
            }
            item.getMsg().setIsTop(true);
            mCurTopMsg = item;
        }
        else
        {
            alert = mContext.getResources().getString(R.string.top_cancel_tip);
            // A cancel clears both the remembered message and the item's own flag.
            mCurTopMsg = null;
            item.getMsg().setIsTop(false);
        }
        // The redraw lets processDifferent reapply top styling from the updated flags.
        notifyDataSetChanged();
        StarApp.getMyApplication().showOkToast(alert);
        
    }

    @Override
    protected void processDifferent(MsgViewHolder holder, MsgItem item, int position)
    {
        // Top styling applies only to row 0, only when mDataSrc is 1 and only when that message is
        // flagged top.
        if(mDataSrc == 1 && position == 0 && ViewUtils.parseBool(item.getMsg().getIsTop())){
            holder.header_nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.friendwall_topsign_icon, 0);   
            ViewUtils.setViewState(holder.mTopCancel, View.VISIBLE);
            LogUtil.e("topMsgVisible = " + TopMsgHelper.topMsgVisible);
            if(TopMsgHelper.topMsgVisible){
            	holder.mAllLayout.setVisibility(View.VISIBLE);
            }else{
            	holder.mAllLayout.setVisibility(View.GONE);
            }
            long selfUid = UserDataController.getInstance().getYytToken().yytUid;
            // The top button is shown only when the current user's uid equals TopMsgHelper's admin
            // id.
            if(TopMsgHelper.getAdminId() == selfUid && ViewUtils.parseBool(item.getMsg().getIsTop())){
            	ViewUtils.setViewState(holder.mTop, View.VISIBLE);
            	holder.mTop.setImageResource(R.drawable.wall_btn_top_selector);
            }           
        }else{
        	// Other rows reset icon, buttons and layout visibility because a recycled holder may
        	// still hold a former top row's state.
        	ViewUtils.setViewState(holder.mTop, View.GONE);
        	holder.mAllLayout.setVisibility(View.VISIBLE);
            holder.header_nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ViewUtils.setViewState(holder.mTopCancel, View.GONE);
            
        }
        
    }
    
    
}
