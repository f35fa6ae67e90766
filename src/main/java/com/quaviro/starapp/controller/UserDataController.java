/*
 * Holds the app's login session and an in-memory cache of users, and hands network loading of user
 * info and messages to TaskHelper. setYytToken and updateYytToken keep
 * HttpUtils.OAUTH_BEARER_HEADER in step with the current token, and logOut resets the token, the
 * header and the data held by other controllers. Users reach the cache through addUser, from
 * network results or from loadSelfInfoFromDB, and every lookup by uid returns null until that uid
 * has been added. The server date is requested by checkServerDate and stored when onTaskFinish
 * receives the reply, and the sign-day getters read it.
 */
package com.quaviro.starapp.controller;

import android.content.Context;

import com.weibo.sdk.android.MyAccessToken;
import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.acthelper.SecurityLinkHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.AccountUpdateInfo;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.entity.MsgOperation;
import com.quaviro.starapp.entity.SignInData;
import com.quaviro.starapp.entity.UserData;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataController implements ITaskListener
{
	/**
	 * Set by getInstance on its first call and reused after that.
	 */
	private static UserDataController mInstance = null;

	private DatabaseManager mDB;

	private MyAccessToken mWeiboToken;
	
	private String mWeiboUid;

	/**
	 * Starts as a fresh YytAuthInfo, and logOut swaps in a new one instead of null, so isSelf,
	 * addUser and getSelfInfo read yytUid without a null check.
	 */
	private YytAuthInfo mYytToken;
	
	//获取服务器返回的时间
	private Date mServerDate;

	/**
	 * Per-uid cache of UserData, keyed by uid; addUser creates or merges entries, and all message
	 * and info lookups below go through it.
	 */
	private ConcurrentHashMap<Long, UserData> mUserMap = new ConcurrentHashMap<Long, UserData>();

	public static UserDataController getInstance()
	{
		if (mInstance == null)
		{
			synchronized (UserDataController.class)
			{
				if (mInstance == null)
				{
					mInstance = new UserDataController();
				}
			}
		}
		return mInstance;
	}

	private UserDataController()
	{
		mYytToken = new YytAuthInfo();
		mServerDate = new Date();
		mDB = DatabaseManager.getInstance();
	}

	public MyAccessToken getWeiboToken()
	{
		return mWeiboToken;
	}

	public String getWeiboUid()
	{
		return mWeiboUid;
	}

	public void setWeiboToken(MyAccessToken token, String uid)
	{
		LogUtil.i("Oauth2AccessToken token set");
		mWeiboToken = token;
		mWeiboUid = uid;
	}

	public YytAuthInfo getYytToken()
	{
		return mYytToken;
	}

	public boolean isLogin()
	{
		// A null token counts as logged out instead of throwing.
		return mYytToken != null ? mYytToken.isLogin : false;
	}

	public boolean isVip()
	{
		boolean isvip = false;
		UserModel model = getSelfInfo();
		if (model != null)
		{
			// Stays false when the own user has not been cached yet, for example before
			// loadSelfInfoFromDB runs.
			isvip = ViewUtils.parseBool(model.getIsVip());
		}

		LogUtil.i("isVip:" + isvip);

		return isvip;
	}

	public void setYytToken(YytAuthInfo token)
	{
		LogUtil.i("setYytToken:" + token.yytUid);
		// The shared header gets the token with a prefix: a token "abc" gives "Bearer abc".
		HttpUtils.OAUTH_BEARER_HEADER = "Bearer " + token.yytToken;
		mYytToken = token;
	}

	public void updateYytToken(String token)
	{
		// A null or empty token is ignored, so the old token and header stay in use.
		if (mYytToken != null && !Utils.isEmpty(token))
		{
			mYytToken.yytToken = token;
			LogUtil.i("updateYytToken");
			HttpUtils.OAUTH_BEARER_HEADER = "Bearer " + token;
		}
	}

	public boolean isSelf(long id)
	{
		// 0 is treated as "no user", so isSelf(0) is false even if yytUid is also 0.
		if (0 == id)
		{
			return false;
		}

		return id == mYytToken.yytUid;
	}

	public void logOut()
	{
		// The admin id is read before FileController.logOut and written back afterwards, so it
		// survives the logout.
		long adminId = FileController.getInstance().getAdminId();
		
		DatabaseManager.getInstance().clearMsg();
		BoxController.getInstance().clear();
		MsgWallController.getInstance().clear();
		FileController.getInstance().logOut();

		StarDataController.getInstance().clear();
		FileController.getInstance().setAdminId(adminId);

		mWeiboToken = null;
		mYytToken = new YytAuthInfo();
		// Cleared so later requests go out without the old bearer token.
		HttpUtils.OAUTH_BEARER_HEADER = "";

	}

	public void updateUserAcount(AccountUpdateInfo info)
	{
		if (info != null)
		{
			// The update is applied only to a cached model; nothing is written to the database
			// here, unlike the SignInData overload.
			UserModel oldInfo = getUserInfo(info.getUid());

			if (oldInfo != null)
			{
				info.updateUserInfo(oldInfo);
			}
		}
	}

	public void updateUserAcount(SignInData info)
	{
		if (info != null)
		{
			// getSelfInfo returns null when no uid is set or self is not cached, and nothing is
			// updated then.
			UserModel oldInfo = getSelfInfo();
			if (oldInfo == null)
			{
				return;
			}

			oldInfo.setLastSignDate(info.getLastSignDate());

			oldInfo.setContinueSignDays(info.getContinueDays());

			oldInfo.setPosterPic(info.getPosterPic());

			oldInfo.setUrl(info.getUrl());

			// Writes the changed own-user row back so the sign-in state survives a restart.
			mDB.insertUser(oldInfo);
		}
	}

	public void addUsers(ArrayList<UserModel> users)
	{
		// The list itself must not be null; null items are skipped inside addUser.
		for (UserModel item : users)
		{
			addUser(item);
		}
	}

	public void addUser(UserModel user)
	{
		// Entries without a uid cannot be keyed, so they are dropped.
		if (user == null || user.getUid() == null)
		{
			return;
		}

		long uid = user.getUid();
		if(uid == mYytToken.yytUid){
			LogUtil.i("user.getIsVip():" + user.getIsVip());
		}

		LogUtil.i("addUser:" + uid);

		UserData data = null;
		// An existing entry is merged in place so its loaded messages are kept; a new UserData
		// gets the shared DatabaseManager.
		if (mUserMap.containsKey(uid))
		{
			data = mUserMap.get(uid);
			data.updateUserInfo(user);
		}
		else
		{
			data = new UserData(mDB, uid);
			data.updateUserInfo(user);
			mUserMap.put(uid, data);
		}
	}

	public void addMsgs(ArrayList<MsgItem> list, long uid, boolean update)
	{
		// Messages for users not in the cache are dropped, as are empty lists and uid 0.
		if (list == null || list.size() == 0 || uid == 0 || !mUserMap.containsKey(uid))
		{
			return;
		}

		mUserMap.get(uid).addMsgs(list, update);
	}

	public UserModel getUserInfo(long userId)
	{
		if (0 == userId || !mUserMap.containsKey(userId))
		{
			return null;
		}

		return mUserMap.get(userId).userInfo;
	}

	public UserModel getSelfInfo()
	{
		if (mYytToken.yytUid == 0 || !mUserMap.containsKey(mYytToken.yytUid))
		{
			return null;
		}

		return mUserMap.get(mYytToken.yytUid).userInfo;
	}

	private UserData getUserData(long userId)
	{
		if (0 == userId || !mUserMap.containsKey(userId))
		{
			return null;
		}
		return mUserMap.get(userId);
	}

	public boolean loadMsgFromDB(long userId)
	{
		boolean updateFlag = false;

		// Only the own user's messages come from the database; any other uid returns false without
		// loading.
		if (mUserMap.containsKey(userId) && isSelf(userId))
		{
			UserData data = mUserMap.get(userId);
			updateFlag = data.loadMsgFromDB();
		}

		return updateFlag;
	}

	public void loadSelfInfoFromDB()
	{
		LogUtil.i("mYytToken.yytUid:" + mYytToken.yytUid);
		if (mYytToken.yytUid != 0)
		{
			UserModel userModel = mDB.getUserInfo(mYytToken.yytUid);
			// If the database has no row, addUser receives null and does nothing.
			addUser(userModel);
		}
	}

	public ArrayList<MsgItem> adapterData(long userId)
	{
		UserData data = getUserData(userId);
		if (data == null)
		{
			return null;
		}

		return data.adapterData();
	}

	public void updateItem(MsgItem item)
	{
		if (item != null)
		{
			UserData data = getUserData(item.getMsg().getUserId());

			if (data != null)
			{
				data.getMsgHelper().updateItem(item);
			}
		}
	}

	public void loadUserInfo(Context context, ITaskListener listener, long userId, boolean update)
	{
		TaskHelper.loadUserInfo(context, listener, userId, update);
	}

	public void followUser(Context context, ITaskListener listener, long userid, boolean toFollow)
	{
		TaskHelper.followUser(context, listener, userid, toFollow);
	}

	public boolean loadUserMsgs(Context context, ITaskListener listener, long userId)
	{
		LogUtil.i("loadUserMsgs");

		// True means the cached messages can be shown now; false means the user is unknown, or a
		// fetch from getSelfMaxId has just been started because no messages exist yet.
		boolean updateFlag = true;

		UserData data = getUserData(userId);
		if (data == null)
		{
			updateFlag = false;
		}
		else if (!data.existMsg())
		{
			TaskHelper.loadUserMsgs(context, listener, 53, userId, data.getSelfMaxId(), -1);
			updateFlag = false;
		}

		return updateFlag;
	}

	public void updateUserMsgs(Context context, ITaskListener listener, long userId)
	{
		LogUtil.i("updateUserMsgs");

		UserData data = getUserData(userId);
		if (data != null)
		{
			// Unlike the other two loaders, this one starts from id 0 instead of getSelfMaxId.
			TaskHelper.loadUserMsgs(context, listener, 55, userId, 0, -1);
		}
	}

	public void loadMoreUserMsgs(Context context, ITaskListener listener, long userId)
	{
		LogUtil.i("loadMoreUserMsgs");

		UserData data = getUserData(userId);
		if (data != null)
		{
			TaskHelper.loadUserMsgs(context, listener, 54, userId, data.getSelfMaxId(), -1);

		}
	}

	public void processOperation(MsgOperation operation)
	{
		UserData data = getUserData(operation.userId);

		if (data != null)
		{
			data.processOperation(operation);
		}
	}

	public void updateRelationShip(UserModel user)
	{
		addUser(user);
		// Updates both the cache and the stored row so they agree.
		mDB.insertUser(user);
	}

	public void checkServerDate(){
		TaskHelper.getSecurityTime(StarAppMain.mContext, this);
	}
	
	public String getSignFormatDay(){
		// Until a server reply has been parsed, mServerDate holds the device time taken when the
		// controller was built.
		return Utils.Format_BIRTH.format(mServerDate);
	}
	
	public int getDayOfYear(){
		Calendar cal = Calendar.getInstance();
		cal.setTime(mServerDate);
		// Computed with the device's default calendar and time zone, for example 1 February gives
		// 32.
		return cal.get(Calendar.DAY_OF_YEAR);
	}
	
	@Override
	public void onTaskFinish(int resultCode, int taskID, Object object)
	{
		// 142: server time request
		if(142 != taskID){
			return;
		}
		
		// A reply that cannot be parsed falls back to the device clock.
		if(0 == resultCode && object != null){
			String date = (String)object;
			
			try{
				mServerDate = SecurityLinkHelper.getTimeFormat().parse(date);
			} catch (ParseException e){
				mServerDate = new Date();
				LogUtil.e(e.getMessage());
			}
		} else {
			// A failed request is sent again only while the network is usable; each further
			// failure sends another one.
			if(UtilsHelper.isNetValid()){
				TaskHelper.getSecurityTime(StarAppMain.mContext, this);
			}
		}
	}

}
