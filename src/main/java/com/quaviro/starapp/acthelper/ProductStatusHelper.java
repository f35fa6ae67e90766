/*
 * Starts the product status request with the stored context and hands the activity listener
 * straight to TaskHelper, so results go past this helper's empty onTaskFinish.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.task.ITaskListener;

/**
 * 用来获取商品上线状态
 */
public class ProductStatusHelper implements ITaskListener
{
	private ITaskListener actListener = null;
	private Context mContext = null;
	
	public ProductStatusHelper(Context context, ITaskListener actListener)
	{
		this.mContext = context;
		this.actListener = actListener;
	}
	
	
	@Override
	public void onTaskFinish(int retCode, int taskType, Object obj) {
	}

	public void loadProductStatus(){
		TaskHelper.getProductStatus(mContext, actListener);
	}
}
