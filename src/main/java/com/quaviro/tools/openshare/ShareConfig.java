/*
 * Holds the share-platform ids and handler message codes, and keeps the Sina Weibo access token
 * both in a static field and in the private preferences file SHARE_SP. initSharedSp opens the
 * preferences and rebuilds the cached token from the three stored strings. setSina_token writes
 * through to both copies, opening the preferences from StarAppMain.mContext if initSharedSp has
 * not run yet. clearData drops the Sina token by storing empty strings, clears Tencent's saved
 * data, and logs the Renren client out after initialising it.
 */
package com.quaviro.tools.openshare;

import android.content.Context;
import android.content.SharedPreferences;

import com.renn.rennsdk.RennClient;
import com.tencent.weibo.sdk.android.api.util.TencentUtil;
import com.weibo.sdk.android.MyAccessToken;
import com.quaviro.starapp.StarAppMain;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

public class ShareConfig {
	
	private static SharedPreferences mSharedSp = null;
	
	public static final String	 CONFIG_SHARE_SP = "SHARE_SP";
	public static final String	 CONFIG_TECENT_ACCESS_TOKEN = "TECENT_ACCESS_TOKEN";
	public static final String	 CONFIG_TECENT_OPEN_ID = "TECENT_OPEN_ID";
	
	public static final String	 CONFIG_SINA_ACCESS_TOKEN = "SINA_ACCESS_TOKEN";
	public static final String	 CONFIG_SINA_EXPIRES_IN = "SINA_EXPIRES_IN";
	public static final String	 CONFIG_SINA_UID = "SINA_UID";
	
	public static final String	 CONFIG_RENREN_ACCESS_TOKEN = "RENREN_ACCESS_TOKEN";
	
	/**
	 * Platform ids 0 to 6 are passed as shareType values; ShareEntity.checkContent, for example,
	 * compares against RENREN to pick its length limit.
	 */
	public static final int 	NULL = 0;//用作参数的时候, 不分享到任何版块
	public static final int 	SINA = 1;
	public static final int 	TECENT = 2;
	public static final int 	RENREN = 3;
	public static final int 	WX_FRIEND = 4;//微信的朋友
	public static final int 	WX_GROUP = 5;//微信的朋友圈
	public static final int		MSG_WALL = 6;//邦邦墙
	
	/**
	 * Handler message codes, 1101 to 1106, which do not overlap the platform ids above.
	 */
	public static final int		HANDLER_OAUTH_SUCCESS = 1101;//授权成功
	public static final int		HANDLER_OAUTH_FAILED = 1102;//授权失败
	public static final int		HANDLER_SHARE_SUCCESS = 1103;//分享成功
	public static final int		HANDLER_SHARE_FAILED = 1104;//分享失败
	public static final int		HANDLER_SHARE_TOKEN_ERROR = 1105;//分享 access token错误
	public static final int		HANDLER_SHARE_WX_GROUP_DISDIALOG = 1106;//分享到微信朋友圈时取消窗口

	/**
	 * Stays null until a token is restored from preferences or set through setSina_token.
	 */
	private static MyAccessToken	mSina_token;

	public static void initSharedSp(Context context) {
		mSharedSp = context.getSharedPreferences(CONFIG_SHARE_SP, Context.MODE_PRIVATE);	
		
		//用于存放新浪微博的access_token等信息
		String access_token = mSharedSp.getString(CONFIG_SINA_ACCESS_TOKEN, "");
		// An empty stored token, including the empty strings written by setSina_token(null),
		// counts as no token, so the cached value is left unchanged.
		if(!Utils.isEmpty(access_token)) {
			String expires_in = mSharedSp.getString(CONFIG_SINA_EXPIRES_IN, "");
			String uid = mSharedSp.getString(CONFIG_SINA_UID, "");
			mSina_token = new MyAccessToken(access_token, expires_in, uid);
		}
	}
	
	public static void clearData(Context context) {
		LogUtil.e("-----------clearData----------------");
		
		//清除新浪
		mSina_token = null;
		// Also writes empty strings to preferences, so the next initSharedSp does not restore the
		// old token.
		setSina_token(null);
		
		//清除腾讯
		TencentUtil.clearSharePersistent(context);
		
		//清除人人
		RennClient renrenClient = RennClient.getInstance(context.getApplicationContext());
		// The client is initialised with the app's Renren credentials before logout is called on
		// it.
		renrenClient.init(Config.RENREN_APP_ID, Config.RENREN_APP_KEY, Config.RENREN_APP_SECRET);
		renrenClient.logout();
	}
	
	public static MyAccessToken getSina_token() {
		return mSina_token;
	}

	public static void setSina_token(MyAccessToken sina_token) {
		mSina_token = sina_token;
		
		// Fallback for callers that reach here before initSharedSp has run.
		if(mSharedSp==null) mSharedSp = StarAppMain.mContext.getSharedPreferences(CONFIG_SHARE_SP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedSp.edit();
		// Clearing writes empty strings rather than removing the keys; initSharedSp reads an empty
		// token as absent.
		if(sina_token == null) {
			editor.putString(CONFIG_SINA_ACCESS_TOKEN, "");
			editor.putString(CONFIG_SINA_EXPIRES_IN, "");
			editor.putString(CONFIG_SINA_UID, "");
		}else {
			editor.putString(CONFIG_SINA_ACCESS_TOKEN, mSina_token.getToken());
			// The expiry time is stored as its decimal text and handed back as a string when the
			// token is rebuilt.
			editor.putString(CONFIG_SINA_EXPIRES_IN, mSina_token.getExpiresTime()+"");
			editor.putString(CONFIG_SINA_UID, mSina_token.getUid());
		}
		// commit writes synchronously, so the token is on disk before this method returns.
		editor.commit();
	}
}
