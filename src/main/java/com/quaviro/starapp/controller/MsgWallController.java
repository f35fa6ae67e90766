/*
 * Holds the message-wall data: one MsgListHelper per message type code (1, 2, 4, 5), all on the
 * shared DatabaseManager, plus the suggestion list and the currently shown type. Most methods pick
 * the helper with getHelper and delegate to it. The three wall loaders turn the message type into
 * a task code and call TaskHelper.getWallList, paging by the helper's max id or its since id;
 * processOperation applies one operation to every helper.
 */
package com.quaviro.starapp.controller;

import android.content.Context;

import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.MsgListHelper;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.entity.MsgOperation;
import com.quaviro.starapp.entity.SuggestionsItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息留言墙model , 持有各类消息数据集
 */
public class MsgWallController {
	private static MsgWallController mInstance = null;

	private List<SuggestionsItem> mSuggestionsList = null;

	public List<SuggestionsItem> getSuggestionsList() {
		return mSuggestionsList;
	}

	/**
	 * Marks suggestions as loaded whatever list is passed, null included.
	 */
	public void setSuggestionsList(List<SuggestionsItem> sugList) {
		isSuggestionsLoadead = true;
		mSuggestionsList = sugList;
	}

	private boolean isSuggestionsLoadead = false;

	private int mCurType = 1;
	public static final long USER_UNCOUNT_DELAY = 10*1000;

	private DatabaseManager mDB;
	/**
	 * 用户消息helper
	 */
	private MsgListHelper mMsgHelper;
	/**
	 * 明星消息helper
	 */
	private MsgListHelper mStarMsgHelper;
	/**
	 * 好友消息helper
	 */
	private MsgListHelper mFriendMsgHelper;
	/**
	 * 好友认证消息helper
	 */
	private MsgListHelper mVerifyMsgHelper;

	private MsgWallController() {
		mDB = DatabaseManager.getInstance();
		mMsgHelper = new MsgListHelper(mDB, 1);
		mStarMsgHelper = new MsgListHelper(mDB, 4);
		mFriendMsgHelper = new MsgListHelper(mDB, 2);
		mVerifyMsgHelper = new MsgListHelper(mDB, 5);
	}

	public static MsgWallController getInstance() {
		if (mInstance == null) {
			synchronized (MsgWallController.class) {
				if (mInstance == null) {
					mInstance = new MsgWallController();
				}
			}
		}

		return mInstance;
	}

	public void clear() {
		if (mFriendMsgHelper != null) {
			mFriendMsgHelper.clear();
		}
		if (mMsgHelper != null) {
			mMsgHelper.clear();
		}
		if (mStarMsgHelper != null) {
			mStarMsgHelper.clear();
		}
		if (mVerifyMsgHelper != null) {
			mVerifyMsgHelper.clear();
		}
	}

	/**
	 * Returns null for any type other than 1, 2, 4 or 5; adapterData, updateItem, inserList,
	 * updateList and updateWallList use the result without a check, so they need one of those
	 * four.
	 */
	private MsgListHelper getHelper(int type) {
		MsgListHelper helper = null;
		if (type == 2) {
			helper = mFriendMsgHelper;
		} else if (type == 1) {
			helper = mMsgHelper;
		} else if (type == 4) {
			helper = mStarMsgHelper;
		} else if (type == 5) {
			helper = mVerifyMsgHelper;
		}

		return helper;
	}

	public int getCurType() {
		return mCurType;
	}

	public void setCurType(int type) {
		mCurType = type;
	}

	public ArrayList<MsgItem> adapterData(int type) {

		MsgListHelper helper = getHelper(type);

		return helper.cloneList();
	}

	public void updateItem(MsgItem item, int type) {

		if (item != null) {
			MsgListHelper helper = getHelper(type);
			helper.updateItem(item);
		}
	}

	public void inserList(ArrayList<MsgItem> list, int type) {

		MsgListHelper helper = getHelper(type);

		// 插入新数据,且更新最新数据偏移值
		helper.inserList(list, true);
	}

	public int updateList(ArrayList<MsgItem> list, int type) {

		MsgListHelper helper = getHelper(type);

		return helper.updateList(list);
	}

	public boolean loadDataFromDB(int type) {
		MsgListHelper helper = getHelper(type);

		if (helper != null) {
			return helper.loadDataFromDB();
		}
		return false;
	}

	public void processOperation(MsgOperation operation) {
		mFriendMsgHelper.processOperation(operation);
		mStarMsgHelper.processOperation(operation);
		mMsgHelper.processOperation(operation);
		mVerifyMsgHelper.processOperation(operation);
	}

	/**
	 * Returns true without a request when the helper already has messages or the type has no
	 * helper; otherwise it asks for the first page from the helper's max id with -1 as since id
	 * and returns false.
	 */
	public boolean loadWallList(Context cxt, ITaskListener listener, int type) {

		LogUtil.i("loadWallList");
		boolean bLoaded = false;
		MsgListHelper helper = getHelper(type);

		if (helper != null && !helper.existMsg()) {
			// Type 1 keeps the default 21; types 2, 4 and 5 each map to their own code, for
			// example type 4 gives 24.
			int task = 21;
			if (type == 2) {
				task = 56;
			} else if (type == 4) {
				task = 24;
			} else if (type == 5) {
				task = 27;
			}
			TaskHelper.getWallList(cxt, listener, task, helper.getMaxId(), -1, type);
		} else {
			bLoaded = true;
		}

		return bLoaded;
	}

	public void updateWallList(Context cxt, ITaskListener listener, int type) {

		LogUtil.i("updateWallList");
		int task = 23;
		if (type == 2) {
			task = 58;
		} else if (type == 4) {
			task = 26;
		} else if (type == 5) {
			task = 29;
		}
		// Unlike the other two loaders, which page from the helper's max id with since id -1, this
		// one sends 0 as max id and the helper's since id.
		TaskHelper.getWallList(cxt, listener, task, 0,
						getHelper(type).getSinceId(), type);
	}

	public void loadMoreWallList(Context cxt, ITaskListener listener, int type) {

		LogUtil.i("loadMoreWallList");
		MsgListHelper helper = getHelper(type);
		if (helper != null) {
			int task = 22;
			if (type == 2) {
				task = 57;
			} else if (type == 4) {
				task = 25;
			} else if (type == 5) {
				task = 28;
			}
			TaskHelper.getWallList(cxt, listener, task, helper.getMaxId(), -1,
							type);
		}
	}

	public void loadUserCount(Context cxt, ITaskListener listener) {

		TaskHelper.loadUnreadCount(cxt, listener);
	}
	
	public void loadSuggestionsCount(Context cxt, ITaskListener listener) {

		TaskHelper.loadSuggestionsCount(cxt, listener);
	}

}
