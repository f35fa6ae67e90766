/*
 * Holds one shared list of UserModel rows for several person-list screens, fetching pages through
 * TaskHelper with itself as listener and forwarding each result to the activity listener after
 * updating the list. First loads and refreshes reset the offset to 0 and replace the list.
 * Load-more calls reuse mUserOffset, which onTaskFinish sets to the list size after each
 * successful merge. A non-refresh first load that finds data already present skips the request and
 * reports success at once. Every screen shares mUserList, so release clears the data for all
 * types.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;

public class PersonListHelper implements ITaskListener
{
	/** 粉丝列表 */
	public static final int PERSON_FANS = 11;
	/** 好友列表 */
	public static final int PERSON_FIRENDS = 12;
	/** 排行列表 */
	public static final int PERSON_RANKS = 13;
	/** 认证列表 */
	public static final int PERSON_VERIFIED = 14;
	/** 明星列表 */
	public static final int PERSON_STAR = 15;
	/** 音悦台用户 */
	public static final int PERSON_YIY_USER = 16;

	/**
	 * Activity callback, called only after the list has been updated, so adapters reading through
	 * adapterItem see the new rows.
	 */
	private ITaskListener mActListener;
	/** 用户Model列表 */
	private ArrayList<UserModel> mUserList = new ArrayList<UserModel>();
	/** 用户列表下载偏移 */
	private int mUserOffset = 0;

	public PersonListHelper(ITaskListener actListener)
	{
		mActListener = actListener;
	}

	public int adapterDataSize(int personType)
	{
		ArrayList<UserModel> mList = getList(personType);
		return (mList != null) ? mList.size() : 0;
	}

	/**
	 * Returns the same list for every personType, so the type argument never changes the size or
	 * the items.
	 */
	private ArrayList<UserModel> getList(int personType)
	{
		return mUserList;
	}

	public UserModel adapterItem(int personType, int position)
	{
		ArrayList<UserModel> mList = getList(personType);
		// A position at or past the end gives null instead of throwing.
		if (mList != null && mList.size() > position)
		{
			return mList.get(position);
		}
		return null;
	}

	public void release()
	{
		mUserList.clear();
	}

	public void loadFanList(Context context, long uid, boolean refresh)
	{
		mUserOffset = 0;

		int TastType = 61;
		if (refresh)
		{
			TastType = 62;
		}
		else if (mUserList != null && mUserList.size() > 0)
		{
			// Cached data is reported as success with a null result, so the caller redraws from
			// rows it already holds; a second visit with 20 rows makes no request.
			mActListener.onTaskFinish(0, TastType, null);
			return;
		}
		TaskHelper.downUserList(context, this, TastType, uid, mUserOffset);

	}

	public void loadFavorList(Context context, long uid, boolean refresh)
	{
		mUserOffset = 0;

		int TastType = 64;
		if (refresh)
		{
			TastType = 65;
		}
		else if (mUserList != null && mUserList.size() > 0)
		{
			mActListener.onTaskFinish(0, TastType, null);
			return;
		}
		TaskHelper.downUserList(context, this, TastType, uid, mUserOffset);
	}

	public void loadRankList(Context context, boolean refresh)
	{
		mUserOffset = 0;
		int taskType = 123;
		if (refresh)
		{
			taskType = 125;
		}
		else if (mUserList != null && mUserList.size() > 0)
		{
			mActListener.onTaskFinish(0, taskType, null);
			return;
		}
		TaskHelper.downRankList(context, this, taskType, mUserOffset);
	}

	public void loadMoreRankList(Context context)
	{
		TaskHelper.downRankList(context, this, 126, mUserOffset);
	}

	public void loadMoreFanList(Context context, long uid)
	{
		TaskHelper.downUserList(context, this, 63, uid, mUserOffset);
	}

	public void loadMoreFavorList(Context context, long uid)
	{
		TaskHelper.downUserList(context, this, 66, uid, mUserOffset);
	}

	public void loadShakeUserHistory(Context context, boolean isMorEData)
	{
		if (isMorEData)
		{
			TaskHelper.getShakeUserList(context, this, mUserOffset);
		}
		else
		{
			TaskHelper.getShakeUserList(context, this, 0);
		}

	}

	/**
	 * Replace mode clears first, and both modes skip rows already present by equals, so an
	 * overlapping page adds no duplicate rows.
	 */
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

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskFinish(int result, int taskType, Object obj)
	{
		try
		{
			if (result == 0)
			{
				ArrayList<UserModel> items = (ArrayList<UserModel>) obj;
				switch (taskType)
				{
					// 首次加载或刷新：替换列表
					case 62:
					case 61:
					case 64:
					case 65:
					case 154:
					case 123:
					case 125:
						updateList(mUserList, items, false);
						// The offset is the list length: 20 kept rows make the next load-more
						// start at 20, and dropped duplicates do not advance it.
						mUserOffset = mUserList.size();
						break;
					// 加载更多：追加到列表
					case 155:
					case 63:
					case 66:
					case 126:
						updateList(mUserList, items, true);
						mUserOffset = mUserList.size();
						break;
					default:
						break;
				}
				// The listener receives obj after this clear, so it must read rows through
				// adapterItem rather than from obj.
				items.clear();
			}
		}
		catch (Exception e)
		{
			LogUtil.e(e.getMessage());
		}
		finally
		{
			// Runs even when the cast or the merge throws, so the activity always gets its
			// callback.
			mActListener.onTaskFinish(result, taskType, obj);
		}
	}
}
