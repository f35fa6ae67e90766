package com.quaviro.tools.openshare;

import android.content.Context;

import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.task.ITaskListener;

public class ShareStatisticsUtil implements ITaskListener{
	public static String SHARE_PLATFORM_SINA = "SINAWEIBO";
	public static String SHARE_PLATFORM_TECENT = "TENCENTWEIBO";
	public static String SHARE_PLATFORM_RENREN = "RENREN";
	public static String SHARE_PLATFORM_WEIXIN = "WEIXIN";
	public static String SHARE_PLATFORM_WEIXIN_FRIENDGROUP = "PENGYOUQUAN";
	private Context mContext;
	private long mRetriedId;
	
	public ShareStatisticsUtil(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * Non-positive ids are ignored and no task is started.
	 */
	public void addShareCredit(long dataid){
		if(dataid > 0)
		TaskHelper.shareAddCredit(mContext, this, dataid);
	}
	
	@Override
	public void onTaskFinish(int resultCode, int type, Object result) {
		// 141: share credit task, 1: failure
		if(type == 141 && resultCode == 1 && result != null){
			String dataid = (String) result;
			// A failed credit task is started again once with the id it passes back, and a
			// non-numeric id throws NumberFormatException.
			long id = Long.parseLong(dataid);
			if(id != mRetriedId){
				mRetriedId = id;
				TaskHelper.shareAddCredit(mContext, this, id);
			}
		}
	}
}
