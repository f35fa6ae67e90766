/*
 * Keeps the hot topic list. A refresh asks for task 163 from offset 0, and a later page asks for
 * task 164 from the current list size. Task 163 replaces the list, while any other task appends
 * only topics not already present. Every result is forwarded to mActListener.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.entity.TopicItem;
import com.quaviro.starapp.task.ITaskListener;

import java.util.ArrayList;

public class TopicListHelper implements ITaskListener
{

	private ArrayList<TopicItem> mTopicList = new ArrayList<TopicItem>();

	protected ITaskListener mActListener;

	public TopicListHelper(ITaskListener mActListener)
	{
		this.mActListener = mActListener;
	}

	public ArrayList<TopicItem> adapterData()
	{
		// Hands out a copy, so an adapter does not see later merges until it calls again.
		return mTopicList == null ? null : new ArrayList<TopicItem>(mTopicList);
	}

	public void loadTopicList(Context context, boolean isRefreshData)
	{
		if (isRefreshData)
		{
			TaskHelper.getTopicHotList(context, this, 163, 0);
		}
		else
		{
			TaskHelper.getTopicHotList(context, this, 164, mTopicList.size());
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskFinish(int result, int taskType, Object obj)
	{
		ArrayList<TopicItem> dataList = null;
		if (result == 0 && obj != null)
		{
			dataList = (ArrayList<TopicItem>) obj;
			switch (taskType)
			{
				// 加载更多：追加未包含的话题
				default:
					if (dataList.size() > 0)
					{
						for (TopicItem temp : dataList)
						{
							if (!mTopicList.contains(temp))
							{
								mTopicList.add(temp);
							}
						}
					}
					break;
				case 163:
					mTopicList.clear();
					mTopicList.addAll(dataList);
					break;
			}
		}

		mActListener.onTaskFinish(result, taskType, obj);
	}

}
