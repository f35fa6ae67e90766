/*
 * Per-screen variant of the search list that holds OpenUserModel rows and only runs the task
 * 147/148 search. It passes false where SearchListHelper passes true. A first page replaces
 * allList, and a later page is merged into it without duplicates. mSearchOffset always ends equal
 * to the list size, and every result goes to the listener given to the constructor.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.entity.OpenUserModel;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;

/**
 * 搜索好友的
 * 
 */
public class SearchWeiboListHelper implements ITaskListener
{
	public static final int SEARCH_WEIBO = 22;

	private ITaskListener actListener = null;

	/** 搜搜索好友列表加载偏移 */
	private int mSearchOffset = 0;

	private ArrayList<OpenUserModel> allList = new ArrayList<OpenUserModel>();

	/** 搜索新浪微博的好友的id */
	private String sina_uid = null;

	public SearchWeiboListHelper(ITaskListener actListener)
	{
		this.actListener = actListener;
	}

	/**
	 * 搜索好友列表
	 */
	public void loadSearchWeiboList(Context context, boolean reLoad, String searchTxt)
	{
		// Each new search restarts at offset 0; set sina_uid first, because it is sent with the
		// request.
		mSearchOffset = 0;
		TaskHelper.downSearchWeiboList(context, this, 147, mSearchOffset, searchTxt,
				getSina_uid(), false);
	}

	public void loadMoreSearchWeiboList(Context context, String searchTxt)
	{
		TaskHelper.downSearchWeiboList(context, this, 148, mSearchOffset, searchTxt,
				getSina_uid(), false);
	}

	public String getSina_uid()
	{
		return sina_uid;
	}

	public void setSina_uid(String sina_uid)
	{
		this.sina_uid = sina_uid;
	}

	public int getAdapterDataSize()
	{
		ArrayList<OpenUserModel> list = getList();
		return (list != null) ? list.size() : 0;

	}

	public OpenUserModel getAdapterItem(int position)
	{
		ArrayList<OpenUserModel> list = getList();
		if (list != null && list.size() > position)
		{
			return list.get(position);
		}
		return null;
	}

	private ArrayList<OpenUserModel> getList()
	{
		return allList;
	}

	@SuppressWarnings("unchecked")
	private void updateList(ArrayList<OpenUserModel> olditems, ArrayList<OpenUserModel> items, boolean add)
	{
		if (!add)
		{
			olditems.clear();
		}
		if (items != null && items.size() > 0)
		{
			for (OpenUserModel temp : items)
			{
				if (!olditems.contains(temp))
				{
					olditems.add(temp);
				}
			}
		}
	}

	@Override
	public void onTaskFinish(int result, int taskType, Object obj)
	{
		LogUtil.i("33333333333333 entity:" + obj);

		final ArrayList<OpenUserModel> items;
		if (result == 0)
		{
			items = (ArrayList<OpenUserModel>) obj;
			// For a page with rows, task 147 adopts the returned list as allList and task 148
			// appends only new rows: 20 kept plus 20 returned with 5 repeats gives 35 rows and
			// offset 35.
			if (items != null && items.size() > 0)
			{

				switch (taskType)
				{
					case 147:
						allList = items;
						mSearchOffset = allList.size();
						break;
					case 148:
						updateList(allList, items, true);
						mSearchOffset = allList.size();
						break;
				}
			}
			else if (taskType == 147)
			{
				// An empty first page clears old results, while an empty later page leaves them.
				allList = new ArrayList<OpenUserModel>();
				mSearchOffset = 0;
			}
		}
		LogUtil.i("返回的条数" + mSearchOffset);
		actListener.onTaskFinish(result, taskType, obj);
	}

	public ArrayList<OpenUserModel> getAllList()
	{
		return allList;
	}

	public void setAllList(ArrayList<OpenUserModel> allList)
	{
		this.allList = allList;
	}

}
