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
		// 141: share credit task, 1: success
		if(type == 141 && resultCode == 1 && result != null){
			String dataid = (String) result;
			// Each success starts the same credit task again with the returned id, and a
			// non-numeric id throws NumberFormatException.
			TaskHelper.shareAddCredit(mContext, this, Long.parseLong(dataid));
		}
	}
}
