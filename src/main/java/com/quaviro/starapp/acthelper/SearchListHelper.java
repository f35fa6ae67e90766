/*
 * Process-wide singleton holding the results of a user search. loadSearchList starts at offset 0
 * and loadMoreSearchList continues from mSearchOffset, using tasks 147/148 for SEARCH_WEIBO and
 * 145/146 for other types. onTaskFinish replaces the list on a first page, appends on later pages
 * and keeps the offset equal to the list size. It always forwards to the listener given to
 * setITaskListener. Because the instance is shared, the most recently set listener receives every
 * result.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;

/**
 * 从头开始加载列表，更多加在数据。
 * 
 */
public class SearchListHelper implements ITaskListener
{
	/**
	 * 搜索全部
	 */
	public static final int SEARCH_ALL = 10;
	/** 城市 */
	public static final int SEARCH_CITY = 20;
	/** 粉丝 */
	public static final int SEARCH_FANS = 21;
	/** 微博 */
	public static final int SEARCH_WEIBO = 22;

	/**
	 * The only instance, so its list and offset persist across screens until they are replaced.
	 */
	private static SearchListHelper mHelper = null;

	private ITaskListener actListener = null;

	/** 搜搜索好友列表加载偏移 */
	private int mSearchOffset = 0;

	private ArrayList<UserModel> allList = new ArrayList<UserModel>();

	/** 搜索新浪微博的好友的id */
	private String sina_uid = null;

	public static SearchListHelper getInstance()
	{
		if (mHelper == null)
		{
			mHelper = new SearchListHelper();
		}
		return mHelper;
	}

	public void setITaskListener(ITaskListener actListener)
	{
		this.actListener = actListener;
	}

	/**
	 * 搜索好友列表
	 */
	public void loadSearchList(Context context, boolean reLoad, String searchTxt, int searchType)
	{
		mSearchOffset = 0;
		if (SEARCH_WEIBO == searchType)
		{
			// sina_uid is sent with every SEARCH_WEIBO request, so set it before searching.
			TaskHelper.downSearchWeiboList(context, this, 147, mSearchOffset, searchTxt,
					getSina_uid(), true);
		}
		else
		{
			TaskHelper.downSearchList(context, this, 145, mSearchOffset, searchTxt, searchType);
		}
	}

	public void loadMoreSearchList(Context context, String searchTxt, int searchType)
	{
		if (SEARCH_WEIBO == searchType)
		{
			TaskHelper.downSearchWeiboList(context, this, 148, mSearchOffset, searchTxt,
					getSina_uid(), true);
		}
		else
		{
			TaskHelper.downSearchList(context, this, 146, mSearchOffset, searchTxt, searchType);
		}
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
		ArrayList<UserModel> list = getList();
		return (list != null) ? list.size() : 0;

	}

	public UserModel getAdapterItem(int position)
	{
		ArrayList<UserModel> list = getList();
		if (list != null && list.size() > position)
		{
			return list.get(position);
		}
		return null;
	}

	private ArrayList<UserModel> getList()
	{
		return allList;
	}

	@SuppressWarnings("unchecked")
	private void updateList(ArrayList<UserModel> olditems, ArrayList<UserModel> items, boolean add)
	{
		if (!add)
		{
			olditems.clear();
		}
		if (items != null && items.size() > 0)
		{
			for (UserModel temp : items)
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
		final ArrayList<UserModel> items;
		if (result == 0)
		{
			items = (ArrayList<UserModel>) obj;
			// An empty first page clears the previous results, so a new query with no matches
			// empties the list instead of showing the old one. An empty later page leaves the list
			// untouched.
			if ((taskType == 145 || taskType == 147) && (items == null || items.size() == 0))
			{
				allList = new ArrayList<UserModel>();
				mSearchOffset = 0;
			}
			if (items != null && items.size() > 0)
			{

				switch (taskType)
				{
					case 145:
						// The first page becomes the list itself rather than a copy, so later
						// appends also change the object the listener received.
						allList = items;
						mSearchOffset = allList.size();
						break;
					case 146:
						updateList(allList, items, true);
						mSearchOffset = allList.size();
						break;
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
		}
		LogUtil.i("返回的条数" + mSearchOffset);
		actListener.onTaskFinish(result, taskType, obj);
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes show in the adapter.
	 */
	public ArrayList<UserModel> getAllList()
	{
		return allList;
	}

	public void setAllList(ArrayList<UserModel> allList)
	{
		this.allList = allList;
	}

}
