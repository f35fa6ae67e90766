/*
 * Keeps the app's persistent settings and account data in several SharedPreferences files, and
 * owns the image and download caches. A single shared instance is built lazily from
 * StarAppMain.mContext. Most getters read straight from preferences, but statistics, fanclubs,
 * package counts and some flags are cached in fields on first read and written back together with
 * the cache. Image loading creates the ImageFetcher and ImageCache on first use. File saving and
 * audio downloads run on a DiskTask and report through an ITaskListener. logOut clears most stores
 * and drops the instance, so the next getInstance builds a fresh one.
 */
package com.quaviro.starapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.weibo.sdk.android.MyAccessToken;
import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.database.ImagePackageModel;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.starapp.httputils.DeviceInfoUtilsV1;
import com.quaviro.starapp.httputils.DownloadCache;
import com.quaviro.starapp.task.DownloadFileTask;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.starapp.utils.SaveUtils;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.elderen.client.XmppUtil;
import com.quaviro.tools.imagecache.BitmapParams;
import com.quaviro.tools.imagecache.ImageCache;
import com.quaviro.tools.imagecache.ImageFetcher;
import com.quaviro.tools.openshare.ShareEntity;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileController {
	public final String CONFIG_STATISTICS = "STATISTICS_";
	// SharedPreferences name
	private static final String PREFS_APP = "app_data";
	/**
	 * Preference file names; ALL_USER_INFO below has the same value as PREFS_ALL_USER, so
	 * mAllUserSP and mMultiAccountSP open one file and their keys share a namespace.
	 */
	private static final String PREFS_OAUTH = "weibo_oauth";
	private static final String PREFS_USER = "user_info";
	private static final String PREFS_ALL_USER = "all_user_info";
	private static final String IMAGE_CACHE_DIR = "images";

	/**
	 * Set by getInstance and reset to null by logOut.
	 */
	private static FileController mInstance;
	private SharedPreferences mPreferences;
	private SharedPreferences mWeiboSP;
	private SharedPreferences mUserSP;
	private SharedPreferences mAllUserSP;
	/**
	 * Holds the multi-account list, per-uid tokens and login-out flags, and is not cleared by
	 * logOut.
	 */
	private SharedPreferences mMultiAccountSP;
	private SharedPreferences mMobileBindSP;

	private HashMap<Integer, String> mFanclubs;// all star fans
	private DownloadCache mDownloadCache;
	private ImageCache mImageCache;
	private ImageFetcher mImageFetcher;
	/**
	 * Null means not yet read from preferences; setShakeMusic and getShakeMusic fill it.
	 */
	private Boolean mShakeMusicOn = null;
	private Boolean mOverTime = null;
	private String mDailyLast;
	private Long mStatistics = null;
	/**
	 * True between initImageCache and closeCache; the pause and resume hooks do nothing while it
	 * is false.
	 */
	private boolean mHasInitCahce = false;

	private final static String PHONE_UID = "phone_uid";
	private final static String PHONE_TOKEN = "phone_token";
	private final static String ALL_USER_INFO = "all_user_info";
	private final static String ALL_USER_UID = "all_user_uid";
	private final static String USER_UID = "user_id";
	private final static String USER_TYPE = "user_type";
	private final static String USER_BIND = "user_is_bind";
	private final static String USER_TOKEN = "user_access_token";
	private final static String MOBILE_BIND = "mobile_bind";
	private static final String STAR_VPACKAGE_NUM_LIST = "star_package_num_list";
	private static final String STAR_IPACKAGE_NUM_LIST = "star_ipackage_num_list";
	private static final String DAILY_SHOW_CODE = "last_daily_show_code";
	private static final String DAILY_OVER_TIME = "daily_over_time";
	private static final String FANCLUB_LIST = "fanclub_list";
	private static final String SHAKE_MUSIC_STATE = "shake_music_state";
	private static final String PREFS_KEY_ADMINID = "key_adminid";
	/**
	 * Package id to item count, one map for video packages and one for image packages; they serve
	 * as the baseline that checkLastPackageNum compares new counts against.
	 */
	private HashMap<Long, Integer> mVPackageNum;
	private HashMap<Long, Integer> mIPackageNum;
	private static final String GUIDE_SHOW = "guide_need_shown";

	/**
	 * Reads StarAppMain.mContext, so that context must be set before the first getInstance call.
	 */
	private FileController() {
		super();
		Context context = StarAppMain.mContext;
		mPreferences = context.getSharedPreferences(PREFS_APP,
				Context.MODE_PRIVATE);
		mWeiboSP = context.getSharedPreferences(PREFS_OAUTH,
				Context.MODE_PRIVATE);
		mAllUserSP = context
				.getSharedPreferences(PREFS_ALL_USER, Context.MODE_PRIVATE);
		mUserSP = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		mMultiAccountSP = context.getSharedPreferences(ALL_USER_INFO,
				Context.MODE_PRIVATE);
		mMobileBindSP = context.getSharedPreferences(MOBILE_BIND,
				Context.MODE_PRIVATE);
	}

	/**
	 * Checks for null a second time inside the lock, so two threads racing on first use still
	 * build only one instance.
	 */
	public static FileController getInstance() {
		if (mInstance == null) {
			synchronized (FileController.class) {
				if (mInstance == null)
					mInstance = new FileController();
			}
		}
		return mInstance;
	}
	
	/** save search text
	 * @param searchText
	 */
	public void putSearchText(String searchText){
		// History is a ';'-joined string under "SEARCH" plus the current yytUid, so
		// UserDataController must already hold a token; newest entries sit at the end.
		String searchTextStrings = mAllUserSP.getString("SEARCH"+ UserDataController.getInstance().getYytToken().yytUid, null);
		SharedPreferences.Editor editor = mAllUserSP.edit();
		if(searchTextStrings != null){
			int count = 0;
			String[] searchArray = searchTextStrings.split(";");
			String searchTextStringsTemp =  "";
			for (int i = 0; i < searchArray.length;i++){
				// Every existing copy of the new text is dropped first, so a repeated search moves
				// to the end instead of appearing twice.
				if(!searchText.equals(searchArray[i])){
					searchTextStringsTemp = searchTextStringsTemp.trim()+searchArray[i]+";";
					count ++;
				}
			}
			// With 10 other entries left, the oldest (first) one is dropped before appending, so
			// at most 10 are kept; e.g. stored "a;b;c" plus "b" becomes "a;c;b".
			if (10 == count) {
				searchArray = searchTextStringsTemp.split(";");
				searchTextStringsTemp = "";
				for(int j =1;j<searchArray.length;j++) {
					searchTextStringsTemp = searchTextStringsTemp.trim()+searchArray[j]+";";
				}
			}
			searchTextStrings = searchTextStringsTemp.trim();
			// The new text is appended last with no trailing ';', which matches what split
			// produces on read.
			editor.putString("SEARCH"+ UserDataController.getInstance().getYytToken().yytUid, searchTextStrings+searchText);
		}else{
			editor.putString("SEARCH"+ UserDataController.getInstance().getYytToken().yytUid, searchText);
		}
		editor.commit();
	}
	
	public String[] getSearchText() {
		// Reverses the stored order so the newest search comes first; returns null when no history
		// is stored or it is empty.
		String searchTextStrings = mAllUserSP.getString("SEARCH"+ UserDataController.getInstance().getYytToken().yytUid, null);
		String[] searchArray = null;
		if(null != searchTextStrings && searchTextStrings.length() > 0){
			int num = 0;
			String[] searchArrayTemp = searchTextStrings.split(";");
			searchArray = new String[searchArrayTemp.length+1];
			for(int i = searchArrayTemp.length - 1; i >= 0; i --){
				searchArray[num] = searchArrayTemp[i];
				num++;
			}
		}
		return searchArray;
	}
	
	/**
	 * clear search history
	 */
	public void clearSearchText(){
		SharedPreferences.Editor editor = mAllUserSP.edit();
		// Removes only the current user's history key; other users' histories stay.
		editor.remove("SEARCH"+ UserDataController.getInstance().getYytToken().yytUid);
		editor.commit();
	}
	
	/**
	 * Save invited friend
	 * 
	 * @param openId
	 */
	public void putInviteRecord(String openId) {
		SharedPreferences.Editor editor = mPreferences.edit();
		// The openId itself is the key in the app preferences, so logOut's clear also forgets all
		// invite records.
		editor.putBoolean(openId, true);
		editor.commit();
	}
	
	/**
	 * get state of invite
	 * @param openId
	 * @return
	 */
	public boolean getInviteRecord(String openId) {
		return mPreferences.getBoolean(openId, false);
	}

	/**
	 * Save phone uid 
	 * @param uid
	 */
	public void putUid(String uid) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(PHONE_UID, uid);
		editor.commit();
	}
	
	/**
	 * get phone uid
	 * @return
	 */
	public String getUid(){
		// Returns "" when no uid has been saved.
		return mPreferences.getString(PHONE_UID, "");
	}
	
	/**
	 * save phone token
	 * @param token
	 */
	public void putToken(String token){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(PHONE_TOKEN, token);
		editor.commit();
	}
	
	/**
	 * get phone token
	 * @return
	 */
	public String getToken(){
		String uid = mPreferences.getString(PHONE_TOKEN, "");
		return uid;
	}
	
	/** save the account uid to the account list, together with its admin name
	 * @param mUid
	 * @param admin
	 */
	public void putAccount(Long mUid, String admin) {
		// Keeps a ';'-joined list of at most 10 account uids under ALL_USER_UID, newest last,
		// using the same dedupe-and-trim scheme as putSearchText.
		String uidString = mMultiAccountSP.getString(ALL_USER_UID, null);
		String uid = String.valueOf(mUid);
		SharedPreferences.Editor editor = mMultiAccountSP.edit();
		if(uidString != null){
			int count    = 0;
			String[] uidArray  = uidString.split(";");
			String uidStringsTemp = "";
			for (int i = 0; i < uidArray.length;i++){
				// Empty pieces are skipped as well as the uid being added, so stray separators do
				// not count toward the limit of 10.
				if(!Utils.isEmpty(uidArray[i]) && !uid.equals(uidArray[i])){
					uidStringsTemp = uidStringsTemp.trim()+uidArray[i] + ";";
					count ++;
				}
			}
			// Ten remaining uids means the list is full; the first, oldest, is dropped before the
			// new uid is appended.
			if (10 == count) {
				uidArray = uidStringsTemp.split(";");
				uidStringsTemp = "";
				for (int j =1;j<uidArray.length;j++){
					uidStringsTemp = uidStringsTemp.trim()+uidArray[j] + ";";
				}
			}
			uidString = uidStringsTemp.trim();
			editor.putString(ALL_USER_UID, uidString+uid);
		} else {
			editor.putString(ALL_USER_UID, uid);
		}
		// The admin name is stored under the bare uid string as its key, which is what
		// getAccountAdmin reads.
		editor.remove(uid);
		editor.putString(uid, admin);
		editor.commit();
		LogUtil.i("保存用户名的key" + uid);
		LogUtil.i("所有用户的token" + mMultiAccountSP.getString(ALL_USER_UID, null));
		LogUtil.i("用户名" + mMultiAccountSP.getString(uid, null));
	}
	
	/**
	 * get all account
	 * @return
	 */
	public String[] getAccout() {
		// Returns the uid list reversed so the most recently added account comes first, or null
		// when none is stored.
		String uidStrings = mMultiAccountSP.getString(ALL_USER_UID, null);
		String[] uidArray = null;
		if(null != uidStrings && uidStrings.length() > 0){
			int num = 0;
			String[] uidArrayTemp = uidStrings.split(";");
			uidArray = new String[uidArrayTemp.length];
			for (int i = uidArrayTemp.length - 1; i >= 0; i --) {
				uidArray[num] = uidArrayTemp[i];
				num++;
			}
		}
		return uidArray;
	}
	
	/**
	 * get the admin name saved for the account
	 * @param uid
	 * @return
	 */
	public String getAccountAdmin(String uid) {
		// Returns "" for an unknown uid.
		return mMultiAccountSP.getString(uid, "");
	}
	
	/**
	 * set login_out
	 * @param uid
	 */
	public void putLoginOut(long uid){
		SharedPreferences.Editor editor = mMultiAccountSP.edit();
		// The key is "LOGIN_OUT" plus the decimal uid, so getLoginOut must be given the same
		// decimal string to find it.
		editor.putBoolean("LOGIN_OUT"+String.valueOf(uid),true);
		editor.commit();
	}
	
	/**
	 * get login_out  
	 * @param uid
	 * @return
	 */
	public boolean getLoginOut(String uid){
		boolean loginOut = mMultiAccountSP.getBoolean("LOGIN_OUT"+uid, false);
		return loginOut;
	}
	
	/**
	 * save user info
	 * @param uid
	 * @param info
	 */
	public void putUserInfo(Long uid,YytAuthInfo info){
		SharedPreferences.Editor editor = mMultiAccountSP.edit();
		// Each field is stored under its key prefix with the uid appended, e.g. uid 123 gives
		// "user_access_token123"; getUserInfo reads the same keys.
		editor.putString(USER_TOKEN+uid, info.yytToken);
		editor.putLong(USER_UID+uid, info.yytUid);
		editor.putString(USER_TYPE+uid, info.logType);
		editor.putBoolean(USER_BIND+uid,info.isBindYyt);
		editor.commit();
	}
	
	/**
	 * get user info 
	 * @param uid
	 * @return
	 */
	public YytAuthInfo getUserInfo(String uid){
		YytAuthInfo info = null;
		String accessToken = mMultiAccountSP.getString(USER_TOKEN+uid, "");
		// A missing or empty token means no saved account, and null is returned without reading
		// the other fields.
		if(!Utils.isEmpty(accessToken)){
			info = new YytAuthInfo();
			info.yytToken = accessToken;
			info.yytUid = mMultiAccountSP.getLong(USER_UID+uid, 0);
			info.logType = mMultiAccountSP.getString(USER_TYPE+uid, "");
			info.isBindYyt = mMultiAccountSP.getBoolean(USER_BIND+uid, false);
			// isLogin is set only for bound accounts; otherwise it keeps whatever YytAuthInfo
			// starts with.
			if(info.isBindYyt){
				info.isLogin = true;
			}
		}
		return info;
	}
	
	/**
	 * save user weibo token
	 * @param access_token
	 * @param expires_in
	 * @param sinaUid
	 * @param uid
	 */
	public void putSinaAccessToken(String access_token,String expires_in,String sinaUid,Long uid){
		SharedPreferences.Editor editor = mMultiAccountSP.edit();
		// Weibo token data is kept per app uid in the multi-account file, separate from the single
		// current token in mWeiboSP.
		editor.putString("SINA_TOKEN"+uid, access_token);
		editor.putString("SINA_EXPIRES"+uid,expires_in);
		editor.putString("SINA_UID"+uid, sinaUid);
		editor.commit();
	}
	
	/**
	 * get user weibo token
	 * @param uid
	 * @return
	 */
	public HashMap<String,String> getSinaAccessToken(Long uid){
		// The map always holds the three keys; values that were never saved come back as "".
		HashMap<String,String> map = new HashMap<String,String>();
		String access_token = mMultiAccountSP.getString("SINA_TOKEN"+uid, "");
		String expires_in = mMultiAccountSP.getString("SINA_EXPIRES"+uid, "");
		String sina_uid = mMultiAccountSP.getString("SINA_UID"+uid, "");
		map.put("access_token", access_token);
		map.put("expires_in", expires_in);
		map.put("uid", sina_uid);
		return map;
	}
	
	/**
	 * save moblie num
	 * @param num
	 */
	public void saveMobileNum(String num) {
		SharedPreferences.Editor editor = mMobileBindSP.edit();
		editor.putString("mobilenum", num);
		editor.commit();
	}
	
	/**
	 * get moblie num
	 * @return
	 */
	public String getMobileNum() {
		return mMobileBindSP.getString("mobilenum", "");
	}
	
	/**
	 * delete user info
	 *@param uid
	 */
	public void clearUserInfo(String uid) {
		// Reads the uid list before editing; all removals and the rebuilt list are written in the
		// one commit at the end.
		String token = mMultiAccountSP.getString(USER_TOKEN + uid, null);
		String mUid = mMultiAccountSP.getString(ALL_USER_UID, null);
		SharedPreferences.Editor editor = mMultiAccountSP.edit();
		// delete the token info of this uid
		if (token != null) {
			// The Weibo keys are removed only when this uid had a saved access token.
			editor.remove(USER_TOKEN + uid);
			editor.remove("SINA_TOKEN" + uid);
			editor.remove("SINA_EXPIRES" + uid);
			editor.remove("SINA_UID" + uid);
		}
		// remove this uid from the uid list
		if (mUid != null) {
			// Rebuilds the list without the given uid and without a trailing ';', e.g. "1;2;3"
			// minus "2" gives "1;3".
			String[] uidArray = mUid.split(";");
			int num = 0;
			if(uidArray != null && uidArray.length > 0){
				String[] uidArrayTemp = new String[uidArray.length];
				for (int i = 0; i < uidArray.length; i++) {
					if(!uid.equals(uidArray[i])){
						uidArrayTemp[num] = uidArray[i];
						num++;
					} else {
						// Also removes the admin name that putAccount stored under the bare uid.
						editor.remove(uidArray[i]);
					}
				}
				String currentUid = "";
				for(int j = 0; j < num; j ++){
					if(j == (num - 1)){
						currentUid = currentUid.trim() + uidArrayTemp[j];
					}else{
						currentUid = currentUid.trim() + uidArrayTemp[j] + ";";
					}
				}
				editor.putString(ALL_USER_UID, currentUid);
			}
		}
		editor.commit();
	}
	
	/**
	 * Reads once into mStatistics from the key for the current month, 0 when absent, and then
	 * serves the cached value.
	 */
	public long getStatistics() {
		if (mStatistics == null) {
			mStatistics = mPreferences.getLong(
					CONFIG_STATISTICS + Utils.getCurrentMonth(), 0);
		}
		return mStatistics;
	}

	private void setStatistics(long statistics) {
		mStatistics = statistics;
		mPreferences
				.edit()
				.putLong(CONFIG_STATISTICS + Utils.getCurrentMonth(),
						mStatistics).commit();
	}

	/**
	 * Only positive amounts are added, and only when the network type is neither wifi nor none, so
	 * only mobile-data use is counted.
	 */
	public void addStatistics(long statistics) {
		if (statistics > 0) {
			String as = DeviceInfoUtilsV1.getAs();
			if (!DeviceInfoUtilsV1.NETWORK_TYPE_WIFI.equals(as)
					&& !DeviceInfoUtilsV1.NETWORK_TYPE_NONE.equals(as)) {
				// getStatistics loads the stored value first, so the sum builds on the saved total
				// rather than on zero.
				mStatistics = getStatistics() + statistics;
				setStatistics(mStatistics);
			}
		}
	}
	
	public void putOrder(boolean order) {
		SharedPreferences.Editor editor = mPreferences.edit();
		// The key is "ORDER" plus the current yytUid, so each user keeps their own setting.
		editor.putBoolean("ORDER"+ UserDataController.getInstance().getYytToken().yytUid, order);
		editor.commit();
	}
	
	public boolean getOrder() {
		boolean order = mPreferences.getBoolean("ORDER"+ UserDataController.getInstance().getYytToken().yytUid, false);
		return order;
	}

	/**
	 * Init image memory
	 */
	private synchronized void initImageCache() {
		// Synchronized with a flag so concurrent loadImage calls build the fetcher and cache only
		// once; closeCache resets the flag so the next load rebuilds them.
		if (!mHasInitCahce) {
			Context context = StarAppMain.mContext;
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context,
					IMAGE_CACHE_DIR);
			// The memory cache size setting is given 0.12; the disk cache lives under the "images"
			// directory name.
			cacheParams.setMemCacheSizePercent(0.12f);
			mImageFetcher = new ImageFetcher(context);
			mImageCache = new ImageCache(context, cacheParams);
			mImageFetcher.addImageCache(mImageCache);
			mHasInitCahce = true;
			LogUtil.i("initImageCache end");
		}
	}

	/**
	 * Tears down the session: clears the app, Weibo, user and mobile-bind preferences, releases
	 * caches and in-memory maps, and drops the instance; the multi-account file, with account list
	 * and search history, is kept.
	 */
	public void logOut() {
		LogUtil.i("logOut");
		SharedPreferences.Editor editor = mPreferences.edit();
		// The guide flag is read before clearing and written back, so a user who has seen the
		// guide does not see it again after logging out.
		boolean guideValue = mPreferences.getBoolean(GUIDE_SHOW, true);
		editor.clear();
		editor.putBoolean(GUIDE_SHOW, guideValue);
		editor.commit();

		// Clears the current Weibo token so readAccessToken returns null until a new one is saved.
		editor = mWeiboSP.edit();
		editor.clear();
		editor.commit();

		editor = mUserSP.edit();
		editor.clear();
		editor.commit();

		editor = mMobileBindSP.edit();
		editor.clear();
		editor.commit();

		// Closes the image fetcher and drops the download cache.
		closeCache();
		if (mVPackageNum != null) {
			mVPackageNum.clear();
			mVPackageNum = null;
		}
		if (mIPackageNum != null) {
			mIPackageNum.clear();
			mIPackageNum = null;
		}
		if (mFanclubs != null) {
			mFanclubs.clear();
			mFanclubs = null;
		}
		mPreferences = null;
		mWeiboSP = null;
		mUserSP = null;
		mMobileBindSP = null;
		// The next getInstance call builds a new instance with fresh preference handles.
		mInstance = null;
	}

	// ///////////////////////////////////Weibo oauth
	// sharepreferences////////////////////////////////////////////
	public MyAccessToken readAccessToken() {
		// Returns null when no token is stored or the stored one is no longer valid; a valid token
		// is also handed to UserDataController with the stored Weibo uid.
		MyAccessToken token = null;
		String accessToken = mWeiboSP.getString("access_token", "");
		if (!Utils.isEmpty(accessToken)) {
			token = new MyAccessToken();
			token.setToken(accessToken);
			token.setExpiresTime(mWeiboSP.getLong("expires_in", 0));
			token.setRefreshToken(mWeiboSP.getString("refresh_token", ""));
			if (token.isSessionValid()) {
				UserDataController.getInstance().setWeiboToken(token,readWeiboUid());
			} else {
				token = null;
			}
		}
		return token;
	}

	public String readWeiboUid() {
		return mWeiboSP.getString("uid", "");
	}

	/**
	 * A null token is ignored and nothing is written.
	 */
	public void saveAccessToken(MyAccessToken token, String uid) {
		if (token != null) {
			SharedPreferences.Editor editor = mWeiboSP.edit();
			editor.putString("access_token", token.getToken());
			editor.putLong("expires_in", token.getExpiresTime());
			editor.putString("refresh_token", token.getRefreshToken());
			editor.putString("uid", uid);
			editor.commit();
		}
	}

	// ////////////////////////////user sharepreferences
	// info/////////////////////////////////////
	public YytAuthInfo readYytToken() {
		// Reads the single current-user token from mUserSP, unlike getUserInfo which reads per-uid
		// keys; returns null when no token is stored.
		YytAuthInfo info = null;
		String accessToken = mUserSP.getString(USER_TOKEN, "");
		if (!Utils.isEmpty(accessToken)) {
			info = new YytAuthInfo();
			info.yytToken = accessToken;
			info.yytUid = mUserSP.getLong(USER_UID, 0);
			info.logType = mUserSP.getString(USER_TYPE, "");
			info.isBindYyt = mUserSP.getBoolean(USER_BIND, false);
			if (info.isBindYyt) {
				info.isLogin = true;
			}
		}
		return info;
	}

	/**
	 * Writes the same four keys that readYytToken reads, without a uid suffix.
	 */
	public void saveYytToken(YytAuthInfo info) {
		SharedPreferences.Editor editor = mUserSP.edit();
		editor.putString(USER_TOKEN, info.yytToken);
		editor.putLong(USER_UID, info.yytUid);
		editor.putString(USER_TYPE, info.logType);
		editor.putBoolean(USER_BIND, info.isBindYyt);
		editor.commit();
	}

	public void guideShown() {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(GUIDE_SHOW, false);
		editor.commit();
	}

	/**
	 * Defaults to true, so the guide shows until guideShown has been called.
	 */
	public boolean guideNeedShow() {
		return mPreferences.getBoolean(GUIDE_SHOW, true);
	}

	/**
	 * Null or empty input is ignored, keeping the previous list both in memory and on disk.
	 */
	public void setFanclub(HashMap<Integer, String> items) {
		if (items == null || items.size() == 0)
			return;

		// Clears the old map before replacing it, so any caller still holding that map sees it
		// empty.
		if (mFanclubs != null) {
			mFanclubs.clear();
		}
		mFanclubs = items;
		StringBuilder builder = new StringBuilder();
		SharedPreferences.Editor editor = mPreferences.edit();
		Set<Map.Entry<Integer, String>> list = mFanclubs.entrySet();
		for (Map.Entry<Integer, String> entry : list) {
			// Each entry is stored as "id-name;", e.g. {7: "A"} becomes "7-A;"; initFanclub parses
			// this format back.
			builder.append(entry.getKey() + "-");
			builder.append(entry.getValue() + ";");
		}
		editor.putString(FANCLUB_LIST, builder.toString());
		editor.commit();
	}

	/**
	 * Returns a new list of names so callers cannot change the map, or null when nothing is
	 * loaded.
	 */
	public ArrayList<String> getFanclubs() {
		if (mFanclubs == null || mFanclubs.size() == 0) {
			return null;
		} else {
			return new ArrayList<String>(mFanclubs.values());
		}
	}

	/**
	 * Returns 0 for an empty name, an unloaded map or a name that is not found.
	 */
	public int getFanclubId(String name) {
		int id = 0;
		if (Utils.isEmpty(name)) {

		} else {
			if (mFanclubs == null || mFanclubs.size() == 0) {

			} else {
				Set<Map.Entry<Integer, String>> list = mFanclubs.entrySet();
				for (Map.Entry<Integer, String> entry : list) {
					// With duplicate names, the first match in HashMap iteration order wins.
					if (entry.getValue().equals(name)) {
						return entry.getKey();
					}
				}
			}
		}
		return id;
	}

	/**
	 * Loads the fanclub map from preferences only when not already in memory; returns false only
	 * when nothing is stored.
	 */
	public boolean initFanclub() {
		if (mFanclubs == null) {
			String content = mPreferences.getString(FANCLUB_LIST, "");
			if (Utils.isEmpty(content)) {
				return false;
			}
			mFanclubs = new HashMap<Integer, String>();
			String[] list = content.split(";");
			for (String item : list) {
				if (Utils.isEmpty(item))
					continue;
				// Splits at the first '-', so a name containing '-' stays whole, e.g. "7-A-B"
				// gives id 7 and name "A-B"; a non-numeric id makes parseInt throw.
				int index = item.indexOf("-");
				if (index != -1) {
					int id = Integer.parseInt(item.substring(0, index));
					mFanclubs.put(id, item.substring(index + 1, item.length()));
				}
			}
		}
		return true;
	}

	/**
	 * Records package counts as the baseline only when the matching map is empty on entry; once it
	 * holds any entry, this call adds nothing.
	 */
	public void setPackageNum(List<ImagePackageModel> list, boolean isImg) {
		if (list == null || list.size() == 0)
			return;

		if (isImg) {
			if (mIPackageNum == null) {
				mIPackageNum = new HashMap<Long, Integer>();
			}
			boolean hasCache = true;
			if (mIPackageNum.size() <= 0) {
				hasCache = false;
			}
			LogUtil.e("setPackageNum image:" + hasCache);
			for (ImagePackageModel model : list) {
				// hasCache is fixed before the loop, so every model in an initially empty map is
				// added, and a later duplicate id in the same list does not replace the first.
				if (!mIPackageNum.containsKey(model.getId()) && !hasCache) {
					mIPackageNum.put(model.getId(), model.getImageCount());
				}
			}
		} else {
			if (mVPackageNum == null) {
				mVPackageNum = new HashMap<Long, Integer>();
			}
			boolean hasCache = true;
			if (mVPackageNum.size() <= 0) {
				hasCache = false;
			}
			LogUtil.e("setPackageNum video:" + hasCache);
			for (ImagePackageModel model : list) {
				if (!mVPackageNum.containsKey(model.getId()) && !hasCache) {
					mVPackageNum.put(model.getId(), model.getImageCount());
				}
			}
		}
	}

	/**
	 * Writes each non-empty map as "id-count;" entries under its own key; an empty or null map
	 * leaves its stored string as it was.
	 */
	public void savePackageNum() {
		StringBuilder builder;
		if (mVPackageNum != null && mVPackageNum.size() > 0) {
			builder = new StringBuilder();
			Set<Map.Entry<Long, Integer>> list = mVPackageNum.entrySet();
			for (Map.Entry<Long, Integer> entry : list) {
				builder.append(entry.getKey() + "-");
				builder.append(entry.getValue() + ";");
			}
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(STAR_VPACKAGE_NUM_LIST, builder.toString());
			editor.commit();
			LogUtil.i("savePackageNum:" + builder.toString());
		}
		if (mIPackageNum != null && mIPackageNum.size() > 0) {
			builder = new StringBuilder();
			Set<Map.Entry<Long, Integer>> list = mIPackageNum.entrySet();
			for (Map.Entry<Long, Integer> entry : list) {
				builder.append(entry.getKey() + "-");
				builder.append(entry.getValue() + ";");
			}
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString(STAR_IPACKAGE_NUM_LIST, builder.toString());
			editor.commit();
			LogUtil.i("savePackageNum:" + builder.toString());
		}
	}

	/**
	 * Sets one baseline count directly, creating the map if needed; the change stays in memory
	 * until savePackageNum.
	 */
	public void setLastPackageNum(long id, int num, boolean isImg) {
		LogUtil.i("setLastPackageNum:" + id);
		if (isImg) {
			if (mIPackageNum == null) {
				mIPackageNum = new HashMap<Long, Integer>();
			}
			mIPackageNum.put(id, num);
		} else {
			if (mVPackageNum == null) {
				mVPackageNum = new HashMap<Long, Integer>();
			}
			mVPackageNum.put(id, num);
		}
	}

	/**
	 * Returns true when there is no baseline for the id or the new count is higher, e.g. baseline
	 * 5 with num 6 gives true and num 5 gives false.
	 */
	public boolean checkLastPackageNum(long id, int num, boolean isImg) {
		LogUtil.i("checkLastPackageNum:" + id);
		if (isImg) {
			if (mIPackageNum == null || mIPackageNum.size() == 0
					|| !mIPackageNum.containsKey(id)) {
				return true;
			}
			LogUtil.i("num:" + id);
			return num > mIPackageNum.get(id);
		} else {
			if (mVPackageNum == null || mVPackageNum.size() == 0
					|| !mVPackageNum.containsKey(id)) {
				return true;
			}
			LogUtil.i("num:" + id);
			return num > mVPackageNum.get(id);
		}
	}

	/**
	 * Loads both maps from preferences, but only while the video map is still null; always returns
	 * true.
	 */
	public boolean initPackageNum() {
		if (mVPackageNum == null) {
			String content = mPreferences.getString(STAR_VPACKAGE_NUM_LIST, "");
			if (!Utils.isEmpty(content)) {
				mVPackageNum = new HashMap<Long, Integer>();
				String[] list = content.split(";");
				for (String item : list) {
					if (Utils.isEmpty(item))
						continue;
					int index = item.indexOf("-");
					if (index != -1) {
						long id = Long.parseLong(item.substring(0, index));
						int num = Integer.parseInt(item.substring(index + 1,
								item.length()));
						mVPackageNum.put(id, num);
					}
				}
			}

			// The image map is read in the same pass, using the same "id-count;" format split at
			// the first '-'.
			content = mPreferences.getString(STAR_IPACKAGE_NUM_LIST, "");
			if (!Utils.isEmpty(content)) {
				mIPackageNum = new HashMap<Long, Integer>();
				String[] list = content.split(";");
				for (String item : list) {
					if (Utils.isEmpty(item))
						continue;
					int index = item.indexOf("-");
					if (index != -1) {
						long id = Long.parseLong(item.substring(0, index));
						int num = Integer.parseInt(item.substring(index + 1,
								item.length()));
						mIPackageNum.put(id, num);
					}
				}
			}
			LogUtil.i("initPackageNum:" + content);
		}
		return true;
	}

	public void setAdminId(long adminId) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(PREFS_KEY_ADMINID, adminId);
		editor.commit();
	}

	public long getAdminId() {
		return mPreferences.getLong(PREFS_KEY_ADMINID, 0);
	}

	public void setShakeMusic(boolean isOn) {
		mShakeMusicOn = isOn;
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(SHAKE_MUSIC_STATE, isOn);
		editor.commit();
	}

	/**
	 * Defaults to on when the setting was never saved, and caches the result in mShakeMusicOn.
	 */
	public boolean getShakeMusic() {
		if (mShakeMusicOn == null) {
			mShakeMusicOn = mPreferences.getBoolean(SHAKE_MUSIC_STATE, true);
		}
		return mShakeMusicOn;
	}

	/**
	 * Maps a type code to its preference key; any type other than 3, 11, 12, 13, 14 or 15 gives
	 * null. saveImgPath, saveUsers and getUserIds all use this table.
	 */
	private String getKeyName(int type) {
		return type == 3 ? "pic_in_wall_header"
				: type == 11 ? "my_fan_list"
						: type == 12 ? "my_firend_list"
								: type == 13 ? "rank_list"
										: type == 14 ? "verified_list"
												: type == 15 ? "star_list"
														: null;
	}

	public void saveImgPath(int type, String path) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(getKeyName(type), path);
		editor.commit();
	}

	public String getImgPath(int type) {
		// Returns "" when nothing is saved for the type.
		return mPreferences.getString(getKeyName(type), "");
	}

	/**
	 * Returns false when canTry fails; otherwise true unless code equals the last shown code,
	 * which is read from preferences on first use and cached in mDailyLast.
	 */
	public boolean canDailyShow(String code) {
		if (canTry()) {
			boolean canshow = true;
			if (mDailyLast == null) {
				mDailyLast = mPreferences.getString(DAILY_SHOW_CODE, "");
			}
			if (mDailyLast.equals(code)) {
				canshow = false;
			}
			return canshow;
		} else {
			return false;
		}
	}

	/**
	 * vip users can always try, others only until over time
	 * 
	 * @return
	 */
	public boolean canTry() {
		// VIP status from UserDataController overrides the over-time flag.
		return UserDataController.getInstance().isVip() || !checkOverTime();
	}

	/**
	 * Reads the flag once into mOverTime; setLastShowTime keeps the field and the stored value in
	 * step.
	 */
	private boolean checkOverTime() {
		if (mOverTime == null) {
			mOverTime = mPreferences.getBoolean(DAILY_OVER_TIME, false);
		}
		return mOverTime;
	}

	public void setLastShowTime(Boolean over_time, String dataCode) {
		SharedPreferences.Editor editor = mPreferences.edit();
		// A null over_time leaves the flag unchanged, and an empty dataCode leaves the last code
		// unchanged; the commit runs either way.
		if (over_time != null)
			editor.putBoolean(DAILY_OVER_TIME, mOverTime = over_time);
		if (!Utils.isEmpty(dataCode)) {
			mDailyLast = dataCode;
			editor.putString(DAILY_SHOW_CODE, dataCode);
		}
		editor.commit();
	}

	/**
	 * Stores the users' uids as "uid;uid;..." under the key for the type; a type with no key is
	 * ignored.
	 */
	public void saveUsers(int type, List<UserModel> users) {
		if (getKeyName(type) == null)
			return;

		StringBuilder builder = new StringBuilder();
		for (UserModel userModel : users) {
			builder.append(userModel.getUid() + ";");
		}
		SharedPreferences.Editor editor = mPreferences.edit();
		LogUtil.i("saveUsers type:" + type + "," + builder.toString());
		editor.putString(getKeyName(type), builder.toString());
		editor.commit();
	}
	
	/**
	 * Returns null for a type with no key or an empty stored string; empty pieces are skipped and
	 * a non-numeric piece makes parseLong throw.
	 */
	public ArrayList<Long> getUserIds(int type) {
		if (getKeyName(type) == null)
			return null;
		String users = mPreferences.getString(getKeyName(type), "");
		if (Utils.isEmpty(users))
			return null;
		String[] ids = users.split(";");
		ArrayList<Long> list = new ArrayList<Long>();
		for (int i = 0; i < ids.length; i++) {
			if (!Utils.isEmpty(ids[i])) {
				list.add(Long.parseLong(ids[i]));
			}
		}
		return list;
	}

	/**
	 * Each of these lifecycle hooks forwards to the fetcher only after initImageCache has run.
	 */
	public void pasuseWork(boolean pause) {
		if (mHasInitCahce) {
			mImageFetcher.setPauseWork(pause);
		}
	}

	public void onResume() {
		if (mHasInitCahce) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}

	public void onPause() {
		if (mHasInitCahce) {
			// Tells running fetch tasks to stop early and flushes the cache before the app is
			// paused.
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}

	/**
	 * Releases the fetcher and the download cache and clears the init flag so the next loadImage
	 * starts over; it also sets XmppUtil's connection state to false.
	 */
	public void closeCache() {
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
			mImageFetcher = null;
		}
		if (mDownloadCache != null) {
			mDownloadCache = null;
		}
		mHasInitCahce = false;
		XmppUtil.setXmppCon(false);
	}

	/**
	 * Clears the contents of each cache that exists and drops the in-memory fanclub map; the cache
	 * objects themselves stay usable.
	 */
	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
		if (mImageFetcher != null) {
			mImageFetcher.clearCache();

		}
		if (mDownloadCache != null) {
			mDownloadCache.clearCache();

		}
		if (mFanclubs != null) {
			mFanclubs.clear();
			mFanclubs = null;
		}
	}

	public void clearMemCache() {
		if (mImageCache != null) {
			mImageCache.clearMemCache();
		}
	}

	/**
	 * Returns false for a null view or an empty url; otherwise builds the image cache if needed
	 * and returns what the fetcher reports.
	 */
	public boolean loadImage(ImageView imageView, String url, int type) {
		boolean loaded = false;
		if (imageView != null) {
			// Runs before the url check, so passing a view is enough to create the cache.
			initImageCache();
			if (!Utils.isEmpty(url))
				loaded = mImageFetcher.loadImage(url, imageView,
						new BitmapParams(type));
		}
		return loaded;
	}

	public boolean loadImage(ImageView imageView, String url, int type,
			boolean resize) {
		boolean loaded = false;
		if (imageView != null) {
			initImageCache();
			if (!Utils.isEmpty(url))
				loaded = mImageFetcher.loadImage(url, imageView,
						new BitmapParams(type, resize));
		}
		return loaded;
	}

	/**
	 * Returns null for an empty url; otherwise asks the download cache, creating it on first use,
	 * for the file path of the url.
	 */
	public String getDownloadFile(String url, boolean isAlarm) {
		if (Utils.isEmpty(url))
			return null;
		if (mDownloadCache == null) {
			mDownloadCache = new DownloadCache(UtilsHelper.getContext());
		}
		// Alarm files are stored under the url with SAVE_PREFIX added, so the lookup key must
		// carry the same prefix used when downloading.
		if (isAlarm && !url.startsWith(DownloadFileTask.SAVE_PREFIX)) {
			url = DownloadFileTask.SAVE_PREFIX + url;
		}
		return mDownloadCache.getFilePath(url);
	}

	/**
	 * download audio file
	 * 
	 * @param url
	 * @param listener
	 * @param isAlarm
	 *            prefix the url with the save prefix
	 */
	public void downloadFile(String url, ITaskListener listener, boolean isAlarm) {
		// Adds the same prefix as getDownloadFile so both refer to the same cache entry.
		if (isAlarm && !url.startsWith(DownloadFileTask.SAVE_PREFIX)) {
			url = DownloadFileTask.SAVE_PREFIX + url;
		}
		// The work runs in a DiskTask; the listener is called from its background thread, not the
		// UI thread.
		new DiskTask(listener, url).execute(DOWNLOAD_AUDIO);
	}

	public void saveImage(String url, ITaskListener listener) {
		new DiskTask(listener, url).execute(DOWNLOAD_IMAGE);
	}

	/**
	 * A null bitmap or listener starts no task, so no callback is ever made.
	 */
	public void saveCPBitmap(Bitmap bitmap, ITaskListener listener) {
		if (bitmap != null && listener != null)
			new DiskTask(listener, bitmap).execute(SAVE_CP_IMAGE);
	}

	/**
	 * The share type is set on the entity before the task starts; the task later fills in the
	 * thumbnail path.
	 */
	public void saveCPBmpForShare(Bitmap bitmap, ITaskListener listener,
			int shareType, ShareEntity entity) {
		if (bitmap != null && listener != null) {
			entity.setShareType(shareType);
			new DiskTask(listener, bitmap, entity).execute(SAVE_CP_IMAGE_SHARE);
		}
	}

	/**
	 * The entity's thumbnail value is taken as the image to copy, and the task replaces it with
	 * the saved file's path.
	 */
	public void saveStikerForWallShare(ITaskListener listener, int shareType,
			ShareEntity entity) {
		if (listener != null) {
			entity.setShareType(shareType);
			new DiskTask(listener, entity).execute(SAVE_PIC_IMAGE);
		}
	}

	/**
	 * Returns null while the fetcher does not exist; otherwise asks the fetcher first and falls
	 * back to the image cache when the fetcher has no path.
	 */
	public String getImagePath(String data) {
		String filePath = null;
		if (mImageFetcher != null) {
			filePath = mImageFetcher.getFilePath(data);
			if (Utils.isEmpty(filePath) && mImageCache != null) {
				filePath = mImageCache.getFilePath(data);
			}
		}
		return filePath;
	}

	/**
	 * Each constructor fills only the fields its operation needs; the operation is picked by the
	 * constant passed to execute.
	 */
	class DiskTask extends AsyncTask<Integer, Void, Void> {
		private ITaskListener mListener;
		private String mUrl;
		private Bitmap mBitmap;
		private ShareEntity mShareEntity;

		public DiskTask(ITaskListener listener, String url) {
			mListener = listener;
			mUrl = url;
		}

		public DiskTask(ITaskListener listener, Bitmap bitmap) {
			mListener = listener;
			mBitmap = bitmap;
		}

		public DiskTask(ITaskListener listener, ShareEntity shareEntity) {
			mListener = listener;
			mShareEntity = shareEntity;
		}

		public DiskTask(ITaskListener listener, Bitmap bitmap,
				ShareEntity shareEntity) {
			mListener = listener;
			mBitmap = bitmap;
			mShareEntity = shareEntity;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// Each branch reports 0 for success or 1 for failure as the first argument and passes
			// its own fixed constant as the second.
			if (params[0] == DOWNLOAD_AUDIO) {
				LogUtil.i("dowmload audio:" + mUrl);
				// An empty url ends the task without any callback.
				if (!Utils.isEmpty(mUrl)) {
					if (mDownloadCache == null) {
						mDownloadCache = new DownloadCache(UtilsHelper
								.getContext());
					}
					// On a cache hit the prefix is stripped before reporting, so the listener
					// receives the url as given without the alarm prefix.
					if (mDownloadCache.existDiskCache(mUrl)) {
						mUrl = mUrl.replace(DownloadFileTask.SAVE_PREFIX, "");
						mListener.onTaskFinish(0, 45, mUrl);
					} else {
						// With no valid network the failure is reported at once instead of
						// starting a download.
						if (UtilsHelper.isNetValid()) {
							DownloadFileTask task = new DownloadFileTask(mUrl,
									mDownloadCache);
							// On this path DownloadFileTask receives the listener and the cache,
							// and any result is reported from there rather than from this method.
							task.excute(mListener);
						} else {
							mListener.onTaskFinish(1, 45, null);
						}
					}
				}
			} else if (params[0] == DOWNLOAD_IMAGE) {
				// saveBitmap returns null when the image is not cached on disk or the copy fails.
				String result = saveBitmap(mUrl);
				if (result != null) {
					mListener.onTaskFinish(0, 136, result);
				} else {
					mListener.onTaskFinish(1, 136, null);
				}
			} else if (params[0] == SAVE_CP_IMAGE) {
				if (mBitmap == null) {
					mListener.onTaskFinish(1, 137, null);
				}
				// writeBitmapToFile recycles the bitmap whether or not it succeeds.
				String result = writeBitmapToFile(mBitmap);
				if (!Utils.isEmpty(result)) {
					mListener.onTaskFinish(0, 137, result);
				} else {
					mListener.onTaskFinish(1, 137, null);
				}
			} else if (params[0] == SAVE_CP_IMAGE_SHARE) {
				if (mBitmap == null) {
					mListener.onTaskFinish(1, 138, null);
				}
				String result = writeBitmapToFile(mBitmap);
				if (!Utils.isEmpty(result)) {
					// On success the saved path becomes the entity's thumbnail, and the entity
					// itself is passed to the listener.
					mShareEntity.setThumbnailPic(result);
					mListener.onTaskFinish(0, 138, mShareEntity);
				} else {
					mListener.onTaskFinish(1, 138, null);
				}
			} else if (params[0] == SAVE_PIC_IMAGE && mShareEntity != null) {
				// The result is written into the entity before the null check, so on failure the
				// entity's thumbnail is left null.
				String result = saveBitmap(mShareEntity.getThumbnailPic());
				mShareEntity.setThumbnailPic(result);
				if (result != null) {
					mListener.onTaskFinish(0, 139, mShareEntity);
				} else {
					mListener.onTaskFinish(1, 139, null);
				}
			}
			// Results go only through the listener, so the task returns nothing.
			return null;
		}

	}

	/**
	 * Operation codes passed to DiskTask.execute and matched in doInBackground.
	 */
	private final int DOWNLOAD_AUDIO = 1;
	private final int DOWNLOAD_IMAGE = 2;
	private final int SAVE_CP_IMAGE = 3;
	private final int SAVE_CP_IMAGE_SHARE = 4;
	private final int SAVE_PIC_IMAGE = 5;

	/**
	 * copy the cached image file to a new save path
	 * 
	 * @param data
	 * @return
	 */
	private String saveBitmap(String data) {
		// Copies an image that is already in the disk cache to a save location built from data; it
		// never fetches from the network.
		String cachedFilePath = null;
		File mediaFile = SaveUtils.createSavePath(data);
		if (mediaFile != null) {
			LogUtil.i("saveBitmap:" + mediaFile.getAbsolutePath());
			// Without a fetcher no cached path can be found, and null is returned.
			if (mImageFetcher != null) {
				String filePath = getImagePath(data);
				InputStream in = null;
				try {
					// The copy happens only when the cached file exists; otherwise the input stays
					// null and the method returns null.
					if (!Utils.isEmpty(filePath) && Utils.isExist(filePath)) {
						LogUtil.i("Disk cache hit");
						in = new BufferedInputStream(new FileInputStream(
								filePath), 8192);
					}

					if (in != null) {
						OutputStream out = null;
						try {
							out = new BufferedOutputStream(
									new FileOutputStream(mediaFile), 8192);
							int b;
							// Copies byte by byte through 8 KB buffers on both sides.
							while ((b = in.read()) != -1) {
								out.write(b);
							}
							out.flush();
							// The path is set only after the whole file is written and flushed, so
							// an exception during the copy leaves the result null.
							cachedFilePath = mediaFile.getAbsolutePath();
						} catch (Exception e) {
							LogUtil.e("saveBitmap error 0- " + e);
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (Exception e) {
									LogUtil.e("saveBitmap error 1- " + e);
								}
							}
						}
					}
				} catch (final IOException e) {
					LogUtil.e("saveBitmap error 2- " + e);
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							LogUtil.e("saveBitmap error 3- " + e);
						}

					}
				}
			}

		}
		return cachedFilePath;
	}

	/**
	 * compress the bitmap to a new save path and recycle it
	 * 
	 * @param bitmap
	 * @return
	 */
	private String writeBitmapToFile(Bitmap bitmap) {
		// Compresses the bitmap to a new save path and returns that path only when compression
		// reports success; the bitmap is recycled in every case, so the caller must not use it
		// afterwards.
		String filepath = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			OutputStream out = null;
			boolean ret = false;
			try {
				filepath = SaveUtils.createSaveCPPath();
				out = new BufferedOutputStream(new FileOutputStream(filepath),
						8192);
				// Uses the image cache's default format at quality 75.
				ret = bitmap.compress(ImageCache.DEFAULT_COMPRESS_FORMAT, 75,
						out);
			} catch (IOException e) {
				LogUtil.e("IOException:" + e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e2) {
						LogUtil.e("IOException:" + e2.getMessage());
					}
				}
				// Runs in finally so the bitmap is freed even when opening the file or compressing
				// throws.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			// If creating the path threw, ret is still false and null is returned.
			if (ret) {
				return filepath;
			}
		}
		return null;
	}

}
