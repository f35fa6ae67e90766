/*
 * Keeps a process-wide in-memory cache of two paged lists, contacts and box entries, for list
 * adapters. The load methods either answer from the cache or ask TaskHelper for a page; results
 * are handed in through insertContacts or insertBoxInfo, which also move the paging offset to the
 * list size so the next load-more request continues after the last cached row. clear drops both
 * lists so the next load fetches again.
 */
package com.quaviro.starapp.controller;

import android.content.Context;

import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.database.BoxInfoModel;
import com.quaviro.starapp.database.ContactModel;
import com.quaviro.starapp.task.ITaskListener;

import java.util.ArrayList;
import java.util.List;

public class BoxController {

	private static BoxController mInstance = null;

	private List<ContactModel> mContacts = null;
	private List<BoxInfoModel> mBoxInfos = null;

	private int mOffset_M = 0;
	private int mOffset_I = 0;

	private BoxController() {
	}

	public static BoxController getInstance() {
		if (mInstance == null) {
			synchronized (BoxController.class) {
				if (mInstance == null) {
					mInstance = new BoxController();
				}
			}
		}

		return mInstance;
	}

	/**
	 * Returns a shallow copy, or null rather than an empty list when nothing is cached.
	 */
	public ArrayList<BoxInfoModel> cloneBoxInfoList() {
		ArrayList<BoxInfoModel> lstRet = null;

		if (mBoxInfos != null && mBoxInfos.size() > 0) {
			lstRet = new ArrayList<BoxInfoModel>(mBoxInfos);
		}

		return lstRet;
	}

	public int adapterDataSize() {
		int nCount = 0;
		if (mContacts != null) {
			nCount = mContacts.size();
		}

		return nCount;
	}

	/**
	 * Gives null for a position at or past the end, so callers must handle a missing row.
	 */
	public ContactModel adapterItem(int position) {
		ContactModel item = null;
		if (mContacts != null && mContacts.size() > position) {
			item = mContacts.get(position);
		}

		return item;
	}

	/**
	 * Only the first contact with this uid is removed; stopping right after remove also keeps the
	 * for-each iterator from failing with ConcurrentModificationException.
	 */
	public void clearContacts(long uid) {
		if (mContacts != null) {
			for (ContactModel item : mContacts) {
				if (item.getUid() == uid) {
					mContacts.remove(item);
					break;
				}
			}
		}
	}

	public void deleteBoxInfo(long id) {

		if (mBoxInfos != null) {
			for (BoxInfoModel item : mBoxInfos) {
				if (item.getId() == id) {
					mBoxInfos.remove(item);
					break;
				}
			}
		}

	}

	/**
	 * Returns 0 both for a contact with no unread messages and for a uid not in the cache.
	 */
	public int getUnreadCount(long uid) {
		int nCount = 0;
		if (mContacts != null) {
			for (ContactModel item : mContacts) {
				if (item.getUid() == uid) {
					nCount = item.getUnreadCount();
					break;
				}
			}
		}

		return nCount;
	}

	public void setReadFinish(long uid) {
		ContactModel findItem = null;
		if (mContacts != null) {
			for (ContactModel item : mContacts) {
				if (item.getUid() == uid) {
					findItem = item;
					break;
				}
			}

			if (findItem != null) {
				findItem.setUnreadCount(0);
			}
		}
	}

	/**
	 * A new load always requests offset 0 with its own type code; otherwise an already loaded list
	 * is reported at once as code 0, type 127, with no data, and only a null list triggers a
	 * fetch.
	 */
	public void loadContacts(Context cxt, ITaskListener listener, boolean bload_new) {
		if (bload_new) {
			TaskHelper.loadContacts(cxt, listener, 128, 0);
		} else {
			if (mContacts != null) {
				listener.onTaskFinish(0, 127, null);
			} else {
				TaskHelper.loadContacts(cxt, listener, 127, 0);
			}
		}
	}

	public void loadMoreContacts(Context cxt, ITaskListener listener) {
		TaskHelper.loadContacts(cxt, listener, 129, mOffset_M);
	}

	/**
	 * With bAdd_new false the page is appended: 20 cached plus 10 new gives 30 and offset 30 for
	 * the next loadMoreContacts. The caller's list is emptied afterwards, so it cannot be reused.
	 */
	public void insertContacts(List<ContactModel> lst, boolean bAdd_new) {
		if (mContacts == null) {
			mContacts = new ArrayList<ContactModel>();
		}

		if (bAdd_new) {
			mContacts.clear();
		}

		mContacts.addAll(lst);
		mOffset_M = mContacts.size();
		lst.clear();
	}

	public void insertBoxInfo(List<BoxInfoModel> lst, boolean bAdd_new) {
		if (mBoxInfos == null) {
			mBoxInfos = new ArrayList<BoxInfoModel>();
		}

		if (bAdd_new) {
			mBoxInfos.clear();
		}

		mBoxInfos.addAll(lst);
		mOffset_I = mBoxInfos.size();
		lst.clear();
	}

	public void loadBoxInfo(Context cxt, ITaskListener listener, boolean bload_new) {
		if (bload_new) {
			TaskHelper.loadBoxInfo(cxt, listener, 132, 0);
		} else {
			if (mBoxInfos != null) {
				listener.onTaskFinish(0, 130, null);
			} else {
				TaskHelper.loadBoxInfo(cxt, listener, 130, 0);
			}
		}
	}

	public void loadMoreBoxInfo(Context cxt, ITaskListener listener) {
		TaskHelper.loadBoxInfo(cxt, listener, 131, mOffset_I);
	}

	public void deleteChat(Context cxt, ITaskListener listener, long uid) {
		TaskHelper.deleteChats(cxt, listener, uid);
	}

	public void deleteBoxInfo(Context cxt, ITaskListener listener, long id) {
		TaskHelper.deleteBoxInfo(cxt, listener, id);
	}

	/**
	 * The lists are emptied and dropped, so the next load fetches again; the paging offsets keep
	 * their values.
	 */
	public void clear() {
		if (mBoxInfos != null) {
			mBoxInfos.clear();
			mBoxInfos = null;
		}
		if (mContacts != null) {
			mContacts.clear();
			mContacts = null;
		}
	}

}
