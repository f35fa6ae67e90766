/*
 * Keeps an in-memory list of MsgItem entries for one message type and keeps it in step with
 * DatabaseManager. Data enters three ways. loadDataFromDB seeds the list from cached database
 * rows, inserList appends a page without duplicates, and updateList replaces the whole list and
 * counts how many entries are new. mMsgList doubles as the lock for most list access, and mMaxId
 * follows the last entry after each load. Like and delete operations edit items in place and write
 * each change through to the database, while full saves run on an AsyncTask.
 */
package com.quaviro.starapp.database;

import android.os.AsyncTask;

import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.entity.MsgOperation;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 列表，用来管理数据
 */
public class MsgListHelper {
	/**
	 * Filled once by initDBList and kept until clear() drops it, so the next loadDataFromDB
	 * queries again.
	 */
	private List<MsgItem> mDBWallList;// 微博缓存的数据
	/**
	 * Also the monitor that guards reads, merges and the background save.
	 */
	private ArrayList<MsgItem> mMsgList = new ArrayList<MsgItem>();

	/**
	 * Set from the last entry by inserList or updateList, and reset to 0 when the list is emptied
	 * or cleared.
	 */
	private long mMaxId = 0; // 链表末尾微博的ID
	/**
	 * Only clear() assigns it here, always back to -1.
	 */
	private long mSinceId = -1;

	/**
	 * False only for helpers built with the one-argument constructor; then loadDataFromDB returns
	 * false at once and DBAsyncTask skips the save.
	 */
	private boolean mIsDBMsg = true; // 是否是需要从数据库更新的

	private DatabaseManager mDB;

	/**
	 * Builds a helper that never loads from or saves to the database; mMsgType keeps its default
	 * of 1.
	 */
	public MsgListHelper(DatabaseManager db) {
		mDB = db;
		mIsDBMsg = false;
	}

	/**
	 * Builds a database-backed helper; initDBList only queries when type is from 1 to 5.
	 */
	public MsgListHelper(DatabaseManager db, int type) {
		mDB = db;
		mMsgType = type;
	}

	public long getMaxId() {
		return mMaxId;
	}

	public long getSinceId() {
		return mSinceId;
	}

	/**
	 * Reports whether the list has at least one entry, checked under the list lock.
	 */
	public boolean existMsg() {
		boolean ret = false;
		if (mMsgList != null) {
			synchronized (mMsgList) {
				if (mMsgList.size() > 0) {
					ret = true;
				}
			}
		}
		return ret;
	}

	public void clear() {
		mMaxId = 0;
		mSinceId = -1;
		if (mDBWallList != null) {
			mDBWallList.clear();
			mDBWallList = null;
		}
		if (mMsgList != null) {
			mMsgList.clear();
		}
	}

	/**
	 * Returns a new ArrayList holding the same MsgItem references, copied under the lock, so a
	 * caller can iterate it while other threads change mMsgList.
	 */
	public ArrayList<MsgItem> cloneList() {
		ArrayList<MsgItem> adapterList = null;
		if (mMsgList != null) {
			synchronized (mMsgList) {
				LogUtil.i("cloneList");
				adapterList = new ArrayList<MsgItem>(mMsgList);
			}
		}

		return adapterList;
	}

	/**
	 * Finds the entry equal to the given item, copies that entry's top flag onto the new item so a
	 * refresh keeps its pinned state, then swaps it in; an item not in the list is ignored.
	 */
	public void updateItem(MsgItem item) {
		if (mMsgList != null) {
			synchronized (mMsgList) {
				int index = mMsgList.indexOf(item);
				LogUtil.i("updateItem:" + index + ", id:" + item.getNode().getMsgId());
				if (index != -1) {
					item.getDisplayModel().setIsTop(mMsgList.get(index).getDisplayModel().getIsTop());
					mMsgList.set(index, item);
				}
			}
		}
	}

	/**
	 * Same as the three-argument form with isUpdateDB set to true.
	 */
	public boolean inserList(ArrayList<MsgItem> list, boolean fromNet) {
		return inserList(list, fromNet, true);
	}

	/**
	 * Same as the two-argument form with isUpdateDB set to true, so a database save is queued.
	 */
	public int updateList(ArrayList<MsgItem> list) {
		return updateList(list, true);
	}

	/**
	 * Type code passed to the database for loading and saving.
	 */
	private int mMsgType = 1;

	/**
	 * 增加一个list
	 */
	public boolean inserList(ArrayList<MsgItem> list, boolean fromNet, boolean isUpdateDB) {
		// Appends each incoming item not already present, keeping the incoming order, then moves
		// mMaxId to the node id of the last entry. Returns false only for a null list; an empty
		// list changes nothing and still returns true.
		boolean ret = false;
		if (list == null) {
			return ret;
		}

		LogUtil.i("inserList");

		if (list.size() > 0) {
			MsgItem item = null;
			synchronized (mMsgList) {
				for (MsgItem msgItem : list) {
					if (!mMsgList.contains(msgItem)) {
						mMsgList.add(msgItem);
					}
				}

				// The last entry marks the end of the list, and its node id becomes mMaxId.
				item = mMsgList.get(mMsgList.size() - 1);
				if (item != null && item.getNode() != null) {
					mMaxId = item.getNode().getMsgId();
				}

			}

		}

		ret = true;

		return ret;
	}

	/**
	 * 获取新的微博，做一个微博链表的合并
	 * 
	 * @param list
	 *            网络数据
	 * @return 新微博提示条数
	 */
	public int updateList(ArrayList<MsgItem> list, boolean isUpdateDB) {
		// Anchors on position 1 of the old list when it has two or more entries, because position
		// 0 holds the pinned item. Example: old [T, A, B] and new [T, X, Y, A, B] give indexOf(A)
		// = 3, so 3 - 1 = 2 new items. With a single old entry that entry is the anchor: old [T]
		// and new [X, T] give 1. If the anchor is absent, the whole page counts as new.
		int newNum = 0;
		if (list == null)
			return newNum;

		synchronized (mMsgList) {
			// An empty page empties the list and resets mMaxId, yet a save is still queued when
			// isUpdateDB is true.
			if (list.size() == 0) {
				// 空链表
				mMsgList.clear();
				mMaxId = 0;
			} else {
				if (mMsgList.size() > 1) {
					// 链表>1条
					MsgItem newItem = mMsgList.get(1);
					int exist = list.indexOf(newItem);
					if (exist == -1) {
						// 无重复部分，列表全为新数据
						newNum = list.size();
					} else {
						newNum = exist - 1; // 减掉置顶微博
					}
				} else if (mMsgList.size() == 1) {
					// 只有置顶的一条
					MsgItem newItem = mMsgList.get(0);

					int exist = list.indexOf(newItem);
					if (exist == -1) {
						// 无重复部分，列表全为新数据
						newNum = list.size();
					} else {
						// 找到了重复部分的最新微博的idx，则新微博的数量为idx
						newNum = exist;
					}

				} else {
					// 空列表
					newNum = list.size();
				}

				// All old messages are deleted
				mMsgList.clear();
				mMsgList.addAll(list);
				// Unlike inserList, the id here comes from getMsg() rather than getNode().
				mMaxId = mMsgList.get(mMsgList.size() - 1).getMsg().getMsgId(); // 获取链表末尾微博ID作为微博指针
			}

			// The task takes the same lock on its worker thread, so the save waits until this
			// block has finished replacing the list.
			if (isUpdateDB) {
				new DBAsyncTask().execute(MESSAGE_UPDATE);
			}
		}

		LogUtil.e("newNum:" + newNum);
		// Caps the reported count, e.g. 80 new items report 50.
		if (newNum > 50) {
			newNum = 50;
		}
		return newNum;
	}

	/**
	 * Queries only when no cache exists and the helper is database-backed with a type from 1 to 5.
	 * Locking mDB serializes the query with other code that locks it.
	 */
	private void initDBList() {
		if (mDBWallList == null && mIsDBMsg) {
			// Check db thread safe
			synchronized (mDB) {
				if (mMsgType > 0 && mMsgType <= 5) {
					mDBWallList = mDB.getStatusItems(mMsgType);
				}
			}

		}
	}

	/**
	 * Seeds the list with at most the first 50 cached rows through inserList, which skips rows
	 * already shown; e.g. 120 cached rows add 50.
	 */
	public boolean loadDataFromDB() {
		LogUtil.i("initDataFromDB");

		boolean ret = false;

		if (!mIsDBMsg) {
			return ret;
		}

		initDBList();

		if (mDBWallList == null || mDBWallList.size() == 0) {
			return ret;
		}

		int dbDataNum = mDBWallList.size();
		int realDataNum = dbDataNum;

		// Display message count of message item
		if (dbDataNum > 50) {
			realDataNum = 50;
		}

		ArrayList<MsgItem> list = new ArrayList<MsgItem>(realDataNum);
		for (int i = 0; i < realDataNum; i++) {
			list.add(mDBWallList.get(i));
		}

		inserList(list, false);

		ret = true;

		return ret;
	}

	/**
	 * Routes a delete operation to processDelete and any other operation to processLike, passing
	 * its mId and oId.
	 */
	public void processOperation(MsgOperation operation) {
		if (operation.isDelete) {
			processDelete(operation.mId, operation.oId);
		} else {
			processLike(operation.isLike, operation.mId, operation.oId);
		}
	}

	/**
	 * Updates only the first entry whose message id equals mId: sets liked, moves the like count
	 * up or down by one, and writes the item back through mDB.
	 */
	private void processLike(boolean isLike, long mId, long oId) {
		if (mMsgList != null) {
			for (int i = 0; i < mMsgList.size(); i++) {
				MsgItem item = mMsgList.get(i);
				if (item.getMsg().getMsgId() == mId) {
					if (isLike) {
						item.getDisplayModel().setLiked(true);
						item.getDisplayModel().setLikeNum(item.getDisplayModel().getLikeNum() + 1);
					} else {
						item.getDisplayModel().setLiked(false);
						item.getDisplayModel().setLikeNum(item.getDisplayModel().getLikeNum() - 1);
					}

					mDB.updateMsgItem(item);
					break;

				}
			}
		}
	}

	/**
	 * Removes, in one pass, every entry whose own id is mId or oId and every entry whose rtMsg id
	 * is a nonzero oId or mId, deleting the matching database rows. Each branch ends in continue
	 * so one element is never passed to ite.remove() twice, which Iterator forbids.
	 */
	private void processDelete(long mId, long oId) {
		if (mMsgList != null) {
			synchronized (mMsgList) {
				Iterator<MsgItem> ite = mMsgList.iterator();
				while (ite.hasNext()) {
					MsgItem item = ite.next();
					if (item.getMsg().getMsgId() == mId) {
						LogUtil.i("remove msg 0:" + mId);
						ite.remove();
						mDB.deleteItem(mId);
						continue;
					}

					if (item.getMsg().getMsgId() == oId) {
						LogUtil.i("remove msg 1:" + oId);
						ite.remove();
						mDB.deleteItem(oId);
						continue;
					}

					if (oId != 0 && item.getRtMsg() != null && item.getRtMsg().getMsgId() == oId) {
						LogUtil.i("remove msg 2:" + oId);
						ite.remove();
						mDB.deleteItem(mId);
						mDB.deleteItem(oId);
						continue;
					}

					if (mId != 0 && item.getRtMsg() != null && item.getRtMsg().getMsgId() == mId) {
						LogUtil.i("remove msg 3:" + mId);
						ite.remove();
						mDB.deleteItem(item.getMsg().getMsgId());
						continue;
					}

				}
			}
		}
	}

	// DB
	private static final int MESSAGE_INSERT = 1;
	/**
	 * Tells DBAsyncTask to save the whole list for mMsgType.
	 */
	private static final int MESSAGE_UPDATE = 2;

	/**
	 * Its first parameter selects the job; for MESSAGE_UPDATE it writes the full mMsgList while
	 * holding the list lock, so no merge can change the list mid-save.
	 */
	private class DBAsyncTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			switch ((Integer) params[0]) {
			case MESSAGE_UPDATE:
				if (mIsDBMsg) {
					synchronized (mMsgList) {
						mDB.insertMsgItems(mMsgList, true, mMsgType);
					}
				}
				break;
			default:
				break;
			}

			return null;
		}
	}

}
