/*
 * Thin wrapper over the TaskHelper recharge calls. Each method passes the activity listener
 * straight through, so the class keeps no state.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.task.ITaskListener;

/**
 * 充值--套餐数
 * 
 */
public class RechargeHelper implements ITaskListener
{
	private ITaskListener mActListener;

	public RechargeHelper(ITaskListener mActListener)
	{
		this.mActListener = mActListener;
	}

	public void getMealTicketsPrice(Context context, String platForm)
	{
		TaskHelper.getMealTicketsPrice(context, mActListener, platForm);
	}

	public void getSignInfo(Context context, int identity, long value, String paymentType, String platForm)
	{
		TaskHelper.getSignInfo(context, mActListener, identity, value, paymentType, platForm);
	}
	public void getSignInfo(Context context, int identity, long value, String paymentType)
	{
		TaskHelper.getSignInfo(context, mActListener, identity, value, paymentType);
	}
	
	/**
	 * Stays empty because every request here is registered with mActListener rather than with this
	 * object.
	 */
	@Override
	public void onTaskFinish(int retCode, int taskType, Object obj)
	{

	}

}
