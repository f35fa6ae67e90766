/*
 * Runs a two-step lookup. It requests a unique id, and when a type 156 result carries a
 * MobileEntity with a non-empty uid, it stores that uid and requests the mobile for it.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.entity.MobileEntity;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.Utils;

public class UnikeyHelper implements ITaskListener
{
    private ITaskListener mListener = null;
    private Context       mContext  = null;
    private String        unikey    = null;

    public UnikeyHelper(ITaskListener listener, Context context)
    {
        mListener = listener;
        mContext = context;

    }

    public void loadUnikey()
    {
        TaskHelper.getUniqueId(mContext, this);

    }

    private void loadMobile()
    {
        TaskHelper.getMobile(mContext, this, unikey);
    }

    @Override
    public void onTaskFinish(int resultCode, int type, Object data)
    {
        if (resultCode == 0)
        {
            MobileEntity entity = (MobileEntity) data;
            if (type == 156 && entity != null && !Utils.isEmpty(entity.getUid()))
            {
                unikey = entity.getUid();
                loadMobile();
            }
        }
        // Every result is forwarded with its original code and data, including failures and the
        // intermediate 156 step.
        mListener.onTaskFinish(resultCode, type, data);
    }
}
