/*
 * Adapts topic messages from a TopicMsgHelper into AbstractMsgAdapter rows using the wall message
 * layout. Only the first row gets a hot icon next to the nickname, and the top and cancel-top
 * controls are hidden on every row.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.TopicMsgHelper;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.tools.utils.ViewUtils;

public class TopicMsgListAdapter extends AbstractMsgAdapter
{
    private TopicMsgHelper mTopicMsgHelper;
    
    public TopicMsgListAdapter(Activity context, Handler handler, TopicMsgHelper helper)
    {
        super(context, handler, 6);
        mTopicMsgHelper = helper;
    }
    
    @Override
    protected void updateDataIn()
    {
        // Reads its rows from the helper given at construction, so that helper must be non-null.
        mData = mTopicMsgHelper.adapterData();
    }
    
    @Override
    protected View inflateView(LayoutInflater inflater)
    {
        if (inflater == null)
        {
            // Falls back to the application context when no Activity context is held.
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
        
    }

    @Override
    protected void processDifferent(MsgViewHolder holder, MsgItem item, int position)
    {
        // Other rows clear the right-hand drawable because a recycled holder may still carry the
        // icon from row 0.
        if(position == 0){
        	holder.header_nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.topic_hot_icon, 0);  
        }else{
        	holder.header_nick.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        ViewUtils.setViewState(holder.mTop, View.GONE);
        ViewUtils.setViewState(holder.mTopCancel, View.GONE);
    }
}
