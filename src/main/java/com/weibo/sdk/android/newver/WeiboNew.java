/*
 * Runs an OAuth2 authorization-code login. getInstance keeps one shared instance and updates the
 * static app configuration, and anthorize or startAuthDialog show an in-app browser dialog on the
 * authorize URL. A returned code is exchanged for a token by an asynchronous POST. Both success
 * and failure pass through handleListItemEvent into mWeiboHandler, which reports to the single
 * stored listener. Because the listener, context and configuration are shared, the latest
 * authorize call and the latest getInstance call decide where results go and which values are
 * sent.
 */
package com.weibo.sdk.android.newver;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.sina.weibo.sdk.log.Log;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WeiboNew 
{
	private static final String TAG = "Weibo-WebView_NEW";
	private static String mPackagename;
	static final String KEY_REFRESHTOKEN = "refresh_token";

	private static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://open.weibo.cn/oauth2";
	
	private static WeiboNew mWeiboInstance = null;/**与授权相关的信息，确保项目中是单例-静态*/
	/**
	 * Only one listener is kept; each authorize start replaces it, and the handler reports every
	 * token result to it.
	 */
	private WeiboAuthListener mlistener;
	private Context ct;
	static String app_key = "";
	static String app_secret = "";
	static String redirecturl = "";
	static String scope = "";
	/**
	 * Static and refreshed from the context at each authorize start; read through isWifi.
	 */
	private static boolean mIsWifi = false;
	private Oauth2AccessToken accessToken = null;

	/**
	 * 
	 * 方法名称：getInstance
	 * 功能：获取授权对象
	 * 参数：
	 * @param app_key		应用的key
	 * @param app_secret	应用的密钥
	 * @param aRedirectUrl	设置回调的url
	 * @param aScope		申请权限的类型
	 * @return
	 */
	public synchronized static WeiboNew getInstance(String app_key, String app_secret, String aRedirectUrl,String aScope)
	{
		// Only the app key and redirect URL are checked; the secret and scope may be empty.
		if (TextUtils.isEmpty(app_key) | TextUtils.isEmpty(aRedirectUrl)) 
		{
			throw new RuntimeException("Parameter is not complete, please fill complete appkey and redirectUrl.");
		}
		if (mWeiboInstance == null)
		{
			mWeiboInstance = new WeiboNew();
		}
		// These statics are overwritten even when the instance already exists, so every later
		// request uses the values from the most recent getInstance call.
		WeiboNew.app_key = app_key;
		WeiboNew.app_secret = app_secret;
		WeiboNew.redirecturl = aRedirectUrl;
		WeiboNew.scope = aScope;
		return mWeiboInstance;
	}

	/**
	 * 
	 * 方法名称：anthorize
	 * 功能：开启授权界面（同startAuthDialog方法）
	 * 参数：
	 * @param context
	 * @param listener
	 */
	public void anthorize(Context context, WeiboAuthListener listener) 
	{
		mlistener = listener;
		ct = context;
		// These assignments are repeated by startAuthDialog, so both entry points leave the same
		// state.
		mPackagename = ct.getApplicationContext().getPackageName();
	    mIsWifi = Utility.isWifi(ct);
	    startAuthDialog(context,listener);
	}
	
	/**
	 * 
	 * 方法名称：startAuthDialog
	 * 功能：开启授权界面
	 * 参数：
	 * @param context
	 * @param listener
	 */
	public void startAuthDialog(final Context context,final WeiboAuthListener listener)
	{
		mlistener = listener;
		ct = context;
		mPackagename = ct.getApplicationContext().getPackageName();
	    mIsWifi = Utility.isWifi(ct);
	    
		WeiboParameters params = new WeiboParameters();
		// The cookie sync manager must exist before the dialog loads, because onComplete calls
		// getInstance().sync() on it.
		CookieSyncManager.createInstance(context);
		startDialog(context, params,new WeiboAuthListener() {
			
			@Override
			public void onWeiboException(WeiboException error) {
				Log.i(TAG, "onWeiboException:"+error.getMessage());
				listener.onWeiboException(error);
				
			}
			
			@Override
			public void onError(WeiboDialogError e) {
				Log.i(TAG, "WeiboDialogError:"+e.getMessage());
				listener.onError(e);
			}
			
			@Override
			public void onCancel() {
				Log.i(TAG, "onCancel");
				listener.onCancel();
			}
			
			@Override
			public void onComplete(Bundle values) {
				Log.i(TAG, "onComplete:"+values);
				CookieSyncManager.getInstance().sync(); 
				// A code leads to the token exchange, and a bundle that already holds access_token
				// goes straight to the caller. If neither is present, no listener callback fires.
				String code = values.getString("code");
				if (code != null) 
				{
					FtchAccessToken(code);
				}
				else if (values.containsKey("access_token")) 
				{
					listener.onComplete(values);
				} 
			}
		});
			
	}
	
	/**
	 * 内嵌浏览器dialog
	 * @param context
	 * @param parameters
	 * @param listener
	 */
	private void startDialog(Context context, final WeiboParameters parameters,final WeiboAuthListener listener) 
	{
		// Builds the authorize query from the static configuration; response_type "code" asks for
		// a code that FtchAccessToken later exchanges. The key hash is computed from the app
		// signature for the package name.
		parameters.add("client_id", app_key);
		parameters.add("response_type", "code");
		parameters.add("redirect_uri", redirecturl);
		parameters.add("display", "mobile");
		parameters.add("scope", scope);
		parameters.add("packagename", mPackagename);
		parameters.add("key_hash", Utility.getSign(context,mPackagename));
		Log.i(TAG, "client_id:" + app_key);
		Log.i(TAG, "redirect_uri:" + redirecturl);
		Log.i(TAG, "packagename:" + mPackagename);
		Log.i(TAG, "key_hash:" + Utility.getSign(context,mPackagename));
		String url = URL_OAUTH2_ACCESS_AUTHORIZE+"/authorize?"+ Utility.encodeUrl(parameters);
	    
		// If the INTERNET permission is missing, only an alert is shown and the listener is never
		// called.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) 
		{
			Utility.showAlert(context, "Error","Application requires permission to access the Internet");
		} 
		else 
		{
			WeiboDialogNew dialog = new WeiboDialogNew(context,url, listener);
			dialog.show();
		}
	}
	/**
	 * Sends the code, secret and redirect URL as a POST to the token endpoint. Each outcome is
	 * forwarded through handleListItemEvent, so the listener is called on the handler's thread and
	 * not on the request thread.
	 */
	private void FtchAccessToken(String code) 
	{
		final String code1 = code;
        WeiboParameters params = new WeiboParameters();
        params.add("client_id", app_key);
        params.add("client_secret", app_secret);
        params.add("grant_type", "authorization_code");
        params.add("code", code1);
        params.add("redirect_uri", redirecturl);
        Log.i(TAG, "client_id:" + app_key);
		Log.i(TAG, "code:" + code1);
		Log.i(TAG, "redirect_uri:" + redirecturl);
        AsyncWeiboRunner.request(URL_OAUTH2_ACCESS_AUTHORIZE+"/access_token", params, "POST", new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				handleListItemEvent(EVENT_AUTH_ONRR, null, e);
			}
			
			@Override
			public void onError(WeiboException e) {
				 // The server's error text is parsed into a bundle, and the handler reads its
				 // error, error_code and error_description entries.
				 Bundle b = Utility.errorSAX(e.getMessage());
				 handleListItemEvent(EVENT_AUTH_ONRR, b, null);
			}
			
			@Override
			public void onComplete(String response) {
				 // The token is built from each response and then kept on the shared instance.
	                accessToken = new Oauth2AccessToken(response);
	                if (accessToken.isSessionValid()) {
	                    Log.d(TAG, "Login Success! expires="
	                            + accessToken.getExpiresTime());
	                    Bundle b = Utility.formBundle(accessToken);
	                    handleListItemEvent(EVENT_AUTH_ONCMPLT, b,null);
	                } 
	                else {
	                    Log.i(TAG, "Failed to receive access token");
	                    // An exception is attached so the handler reports this case to the listener.
	                    handleListItemEvent(EVENT_AUTH_ONRR, null, new WeiboException("Failed to receive access token."));
	                }
			}
			
			@Override
			public void onComplete4binary(ByteArrayOutputStream responseOS) {
				
			}
		});
	}
	private static final int EVENT_AUTH_ONCMPLT = 1000;
	private static final int EVENT_AUTH_ONRR = 1001;
	static final String KEY_EXPIRES = "expires_in";
	static final String KEY_TOKEN = "access_token";
	/**
	 * Success carries the token bundle as message data. Failure carries an exception in obj, an
	 * error bundle as data, or both.
	 */
	private void handleListItemEvent(int event, Bundle b, Exception e) 
	{
		//bundle是返回的包，exception 是未知异常，用于返回是否成功，还有普通错误处理

		Message msg = Message.obtain();
		msg.what = event;
		switch (event) 
		{
		case EVENT_AUTH_ONCMPLT: /** 授权成功 */
			if (b != null) 
			{
				msg.setData(b);
			}
			break;
		case EVENT_AUTH_ONRR: /** 授权失败 可能是服务器请求失败 也有可能是输入参数问题*/
			if (e != null) 
			{
				msg.obj = e;
			}
			if (b != null) 
			{
				msg.setData(b);
			} 
			break;
		}
		// The Handler was created with the no-argument constructor, so it is bound to the Looper
		// of the thread that built this instance, and handleMessage runs there.
		mWeiboHandler.sendMessage(msg);
	}
	private Handler mWeiboHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case EVENT_AUTH_ONCMPLT: /** 授权成功 */
				if (msg.getData() != null) 
					mlistener.onComplete(msg.getData());
				else 
					mlistener.onWeiboException(new WeiboException("Failed to receive access token."));
				break;
			case EVENT_AUTH_ONRR: /** 授权失败 */
				
				// A WeiboException is passed on as it is; any other exception is wrapped using
				// only its message.
				if (msg.obj instanceof WeiboException) {
					mlistener.onWeiboException((WeiboException) msg.obj);
				} else if (msg.obj != null) {
					mlistener.onWeiboException(new WeiboException(((Exception) msg.obj).getMessage()));
				}
				// peekData, unlike getData, does not create an empty bundle, so this branch runs
				// only when an error bundle was attached.
				if (msg.peekData() != null) 
				{
					String error = msg.getData().getString("error");
					String error_code = msg.getData().getString("error_code");
					String error_description = msg.getData().getString("error_description");
					// The message joins error and description with a dash, and the code is parsed
					// from error_code. For example, error "e", description "d" and error_code "21"
					// give the message "e-d" with code 21.
					mlistener.onWeiboException(new WeiboException(error + "-"+ error_description,Integer.parseInt(error_code)));
				}
				break;
			}
		};
	};
	
	
	/**
	 * These accessors expose the static state last set by getInstance and the authorize methods.
	 */
	public static boolean isWifi() {
		return mIsWifi;
	}
	public static void setWifi(boolean isWifi) {
		WeiboNew.mIsWifi = isWifi;
	}
	public static String getApp_key() {
		return app_key;
	}
	public static String getRedirecturl() {
		return redirecturl;
	}
	public static String getScope() {
		return scope;
	}
}
