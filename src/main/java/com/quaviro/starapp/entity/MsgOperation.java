/*
 * Records the message, original and user ids of a feed item, plus flags for an operation on it.
 */
package com.quaviro.starapp.entity;

public class MsgOperation {

	public boolean isDelete;
	public boolean isLike;
	public int msgType;
	public long oId;
	public long mId;
	public long userId;

	public long getOpId() {
		// With oId 0 and mId 42 this returns 42.
		return oId == 0 ? mId : oId;
	}

	public void parseItem(MsgItem mItem) {
		mId = mItem.getNode().getMsgId();
		if (mItem.getNode().getOrg_msgId() != null) {
			oId = mItem.getNode().getOrg_msgId();
		}
		userId = mItem.getMsg().getUserId();
	}
}
