/*
 * Holds one user's message list and profile. A MsgListHelper built over the given DatabaseManager
 * handles every message query, load, insert and operation. userInfo keeps the latest UserModel,
 * merged field by field. When messages are added, UserDataController is asked whether mUid is the
 * signed-in user, and that flag is passed on to the helper. The profile stays null until
 * updateUserInfo first gets a non-null model; after that, only models with the same uid change it.
 */
package com.quaviro.starapp.entity;

import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.MsgListHelper;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;

// 用户的数据管理类
public class UserData {

	/**
	 * Created once in the constructor with the fixed argument 3 and never replaced, so every
	 * message call goes to the same helper.
	 */
	private MsgListHelper msgHelper;

	/**
	 * Public and mutable; updateUserInfo merges into this same object instead of swapping it, so
	 * anyone holding a reference sees the new values.
	 */
	public UserModel userInfo;

	/**
	 * Uid this data belongs to; on each addMsgs call it is checked against the signed-in user, and
	 * the result is not cached.
	 */
	private long mUid;

	public UserData(DatabaseManager dbManage, long uid) {
		mUid = uid;
		msgHelper = new MsgListHelper(dbManage, 3);
	}

	public long getSelfMaxId() {
		return msgHelper.getMaxId();
	}

	public long getSelfSinceId() {
		return msgHelper.getSinceId();
	}

	public boolean existMsg() {
		return msgHelper.existMsg();
	}

	public ArrayList<MsgItem> adapterData() {
		return msgHelper.cloneList();
	}

	public boolean loadMsgFromDB() {
		return msgHelper.loadDataFromDB();
	}

	/**
	 * isFresh true hands the batch to updateList; false hands it to inserList with the fixed flag
	 * true. Both calls also pass whether mUid is the signed-in user, looked up anew each time.
	 */
	public void addMsgs(ArrayList<MsgItem> msgs, boolean isFresh) {
		if (isFresh) {
			msgHelper.updateList(msgs, UserDataController.getInstance().isSelf(mUid));
		} else {
			msgHelper.inserList(msgs, true, UserDataController.getInstance().isSelf(mUid));
		}
	}

	public void processOperation(MsgOperation operationDB) {
		msgHelper.processOperation(operationDB);
	}

	public MsgListHelper getMsgHelper() {
		return msgHelper;
	}

	/**
	 * With no stored profile, the argument itself is kept. Otherwise fields are copied only when
	 * the uids match. A null argument or a different uid leaves userInfo as it was.
	 */
	public void updateUserInfo(UserModel userInfoTemp) {
		if (userInfoTemp != null && userInfo == null) {
			userInfo = userInfoTemp;
		} else if (userInfoTemp != null && userInfo.getUid().equals(userInfoTemp.getUid())) {
			// String fields are copied only when Utils.isEmpty says they are non-empty, so an
			// empty incoming value keeps the stored one.
			if (!Utils.isEmpty(userInfoTemp.getBirthday())) {
				userInfo.setBirthday(userInfoTemp.getBirthday());
			}
			if (!Utils.isEmpty(userInfoTemp.getGender())) {
				userInfo.setGender(userInfoTemp.getGender());
			}

			if (!Utils.isEmpty(userInfoTemp.getLocation())) {
				userInfo.setLocation(userInfoTemp.getLocation());
			}

			if (!Utils.isEmpty(userInfoTemp.getNickName())) {
				userInfo.setNickName(userInfoTemp.getNickName());
			}

			if (!Utils.isEmpty(userInfoTemp.getS_avatar())) {
				userInfo.setS_avatar(userInfoTemp.getS_avatar());
			}

			if (!Utils.isEmpty(userInfoTemp.getL_avatar())) {
				userInfo.setL_avatar(userInfoTemp.getL_avatar());
			}

			if (!Utils.isEmpty(userInfoTemp.getBackImage())) {
				userInfo.setBackImage(userInfoTemp.getBackImage());
			}

			if (!Utils.isEmpty(userInfoTemp.getAstro())) {
				userInfo.setAstro(userInfoTemp.getAstro());
			}

			// Description is tested only for null, unlike the string fields above, so an empty
			// incoming description does overwrite the stored one.
			if (userInfoTemp.getDescription() != null) {
				userInfo.setDescription(userInfoTemp.getDescription());
			}

			if (!Utils.isEmpty(userInfoTemp.getCreatedAt())) {
				userInfo.setCreatedAt(userInfoTemp.getCreatedAt());
			}

			// From here on, each field is copied whenever it is non-null, so zero or false
			// replaces the stored value; only null means the field is absent.
			if (userInfoTemp.getFollowMe() != null) {
				userInfo.setFollowMe(userInfoTemp.getFollowMe());
			}
			if (userInfoTemp.getFollowing() != null) {
				userInfo.setFollowing(userInfoTemp.getFollowing());
			}

			if (userInfoTemp.getFollower_num() != null) {
				userInfo.setFollower_num(userInfoTemp.getFollower_num());
			}

			if (userInfoTemp.getFriend_num() != null) {
				userInfo.setFriend_num(userInfoTemp.getFriend_num());
			}

			if (userInfoTemp.getCollect_num() != null) {
				userInfo.setCollect_num(userInfoTemp.getCollect_num());
			}

			if (userInfoTemp.getStatuse_num() != null) {
				userInfo.setStatuse_num(userInfoTemp.getStatuse_num());
			}

			if (userInfoTemp.getIsArtist() != null) {
				userInfo.setIsArtist(userInfoTemp.getIsArtist());
			}

			if (userInfoTemp.getIsVip() != null) {
				userInfo.setIsVip(userInfoTemp.getIsVip());
			}

			if (userInfoTemp.getLevel() != null) {
				userInfo.setLevel(userInfoTemp.getLevel());
			}

			if (userInfoTemp.getVipLevel() != null) {
				userInfo.setVipLevel(userInfoTemp.getVipLevel());
			}

			if (userInfoTemp.getVipExpire() != null) {
				userInfo.setVipExpire(userInfoTemp.getVipExpire());
			}

			if (userInfoTemp.getCredit() != null) {
				userInfo.setCredit(userInfoTemp.getCredit());
			}

			if (userInfoTemp.getIsVerified() != null) {
				userInfo.setIsVerified(userInfoTemp.getIsVerified());
			}

			if (userInfoTemp.getVerifiedReason() != null) {
				userInfo.setVerifiedReason(userInfoTemp.getVerifiedReason());
			}

			if (userInfoTemp.getFanclub() != null) {
				userInfo.setFanclub(userInfoTemp.getFanclub());
			}

			if (userInfoTemp.getFanclubId() != null) {
				userInfo.setFanclubId(userInfoTemp.getFanclubId());
			}

			if (userInfoTemp.getLastSignDate() != null) {
				userInfo.setLastSignDate(userInfoTemp.getLastSignDate());
			}

			if (userInfoTemp.getContinueSignDays() != null) {
				userInfo.setContinueSignDays(userInfoTemp.getContinueSignDays());
			}
		}

	}
}
