/*
 * Pages the shake picture history. loadPicHistory asks TaskHelper for pictures from offset 0 or
 * from the current history size. onTaskFinish replaces the history on task 152 or appends on task
 * 153 without duplicates. On success the listener receives the history size instead of the list;
 * on failure it gets the raw obj.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.entity.ShakePicInfo;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;

/**
 * 摇一摇人物
 */
public class ShakeFuncHelper implements ITaskListener
{
	private ITaskListener mActListener;
	/** 歷史圖片 */
	private ArrayList<ShakePicInfo> mPicHistory = new ArrayList<ShakePicInfo>();

	public ShakeFuncHelper(ITaskListener actListener)
	{
		mActListener = actListener;
	}

	/**
	 * 獲取歷史圖片
	 */
	public void loadPicHistory(Context context, boolean isMoreData)
	{
		if (isMoreData)
		{
			TaskHelper.getShakePicList(context, this, mPicHistory.size());
		}
		else
		{
			TaskHelper.getShakePicList(context, this, 0);
		}
	}

	public ArrayList<ShakePicInfo> getPicInfos()
	{
		LogUtil.i("mPicHistory:" + mPicHistory.size());
		// Returns a copy so callers cannot change the history, and null rather than an empty list
		// when nothing is loaded.
		ArrayList<ShakePicInfo> tmpPic = mPicHistory.size() > 0 ? new ArrayList<ShakePicInfo>(mPicHistory) : null;
		return tmpPic;
	}

	private void updateList(ArrayList<ShakePicInfo> items, boolean isMoreData)
	{
		if (!isMoreData)
		{
			mPicHistory.clear();
		}
		if (items != null && items.size() > 0)
		{
			for (ShakePicInfo temp : items)
			{
				if (!mPicHistory.contains(temp))
				{
					mPicHistory.add(temp);
				}
			}
		}
	}

	@Override
	public void onTaskFinish(int result, int taskType, Object obj)
	{

		if (result == 0)
		{
			ArrayList<ShakePicInfo> items = (ArrayList<ShakePicInfo>) obj;
			if (taskType == 152)
			{
				updateList(items, false);

			}
			else if (taskType == 153)
			{
				updateList(items, true);
			}
			mActListener.onTaskFinish(result, taskType, mPicHistory.size());
		}
		else
		{
			mActListener.onTaskFinish(result, taskType, obj);
		}

	}

}
