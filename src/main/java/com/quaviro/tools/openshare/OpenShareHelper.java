/*
 * Wraps the Sina Weibo, Tencent Weibo, Renren and WeChat SDKs behind numeric share ids (1 Sina, 2
 * Tencent, 3 Renren, 5 WeChat timeline), handling login, posting, logout and login checks for
 * each. A host Activity calls initShareAPI first, supplying the Handler that receives every
 * ShareConfig result code (auth success or failure, share success, failure or token error).
 * share() starts authorization instead of posting when a network has no usable login, and SDK
 * callbacks turn results into delayed Handler messages and record share credit by message id. A
 * Sina share with no picture fetches one through TaskHelper and finishes in onTaskFinish, using
 * Sina state kept in fields between the two calls.
 */
package com.quaviro.tools.openshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutShareUrlParam;
import com.renn.rennsdk.param.UploadPhotoParam;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.TencentUtil;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.weibo.sdk.android.MyAccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.newver.SsoHandler;
import com.weibo.sdk.android.newver.WeiboNew;
import com.weibo.sdk.android.oldver.WeiboOld;
import com.weibo.sdk.android.util.Utility;
import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.StringUtils;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class OpenShareHelper implements ITaskListener {

	public static final int WEIBO_MAX_LENGTH = 140;
	public static final int RENREN_MAX_LENGTH = 240;

	private static String TAG = "yyt";
	public static final int WEIBO_REQUEST = 0x80CD;
	
	/**
	 * Drawable resource id for the music-share thumbnail, set through setWXShareListener;
	 * mWXBitmap caches its 150x150 scaled copy, built lazily on the WeChat worker thread and
	 * recycled in clear().
	 */
	private int mWXBitmapResId;
	private Bitmap mWXBitmap;
	
	/**
	 * Both set by initShareAPI; most auth and share paths post to or send through mHandler, and
	 * several do nothing when it is null.
	 */
	private Activity mContext; 
	private Handler mHandler;
	
	private SsoHandler mSsoNew;
	private WeiboNew mWeiboNew;
	
	private com.weibo.sdk.android.oldver.SsoHandler mSsoOld;
	private WeiboOld mWeiboOld;
	
	private  RennClient mRenrenClient;
	
	/**
	 * Re-read from ShareConfig at the start of share(1), isOauth(1) and inviteUser, and replaced
	 * after a Sina login completes.
	 */
	private MyAccessToken mSinaAccessToken;
	
	private IWXAPI mWeixinApi;
	
	private String mPackageName;

	private WXShareListener mWXShareListener;
	
	
	/**
	 * share(5) calls this with type 1 when WeChat is not installed and type 2 when it is installed
	 * but isWXAppSupportAPI() is false.
	 */
	public static interface WXShareListener{
		void showAlertDialogForWX(int type);
	}
	
	/**
	 * Optional; without a listener the WeChat failure cases are silent, and without a resource id
	 * music shares get no cached thumbnail.
	 */
	public void setWXShareListener(WXShareListener listener,int wxBitmapRsId){
		this.mWXShareListener = listener;
		this.mWXBitmapResId = wxBitmapRsId;
	}
	
	
	/**
	 * Only the package suffix decides: "a.b.exo" or "a.b.suju" gives false (old SDK), while
	 * "a.b.exoapp" gives true because it does not end with either suffix.
	 */
	public static boolean useNewWeibSdk(String packageName) {
		boolean useNewSdk= true;
		//包名以suju或exo结尾的用老版本 其他均用新版本.
		if (packageName.endsWith("suju") || packageName.endsWith("exo")) {
			useNewSdk = false;
		}
		return useNewSdk;
	}
	/**
	 * 初始化各分享api apikey,secret 之类
	 * @param context
	 * @param handler
	 */
	public void initShareAPI(Activity context, Handler handler){
		
		// Must run before any other method, since every SDK handle used elsewhere is created here
		// and the share methods read them without null checks.
		this.mContext = context;
		ShareConfig.initSharedSp(context);

		this.mHandler = handler;
	
		mPackageName = mContext.getPackageName();
		
		// Exactly one Sina pair (old or new) is created and the other stays null;
		// sinaAuthorizeCallBack relies on that by null-checking both handlers.
		if (!useNewWeibSdk(mPackageName)) {
			//微博之前的使用方法
			mWeiboOld = WeiboOld.getInstance(Config.mWeiboParam.getApp_key(), Config.mWeiboParam.getApp_url());
			mSsoOld = new com.weibo.sdk.android.oldver.SsoHandler(context, mWeiboOld);
		} else {
			//微博的新用法
			mWeiboNew = WeiboNew.getInstance(Config.mWeiboParam.getApp_key(), Config.mWeiboParam.getApp_secret(), Config.mWeiboParam.getApp_url(),
					Config.mWeiboParam.getApp_scope()	);
			mSsoNew = new SsoHandler(context, mWeiboNew);
		}
		
		// RennClient is obtained with the application context but login later uses the Activity;
		// the scope string lists every permission the Renren share paths need.
		mRenrenClient = RennClient.getInstance(mContext.getApplicationContext());
		mRenrenClient.init(Config.RENREN_APP_ID, Config.RENREN_APP_KEY,
				Config.RENREN_APP_SECRET);
		mRenrenClient
		.setScope("read_user_blog read_user_photo read_user_status read_user_album "
				+ "read_user_comment read_user_share publish_blog publish_share send_notification "
				+ "photo_upload status_update create_album publish_comment publish_feed");
		
		// 微信分享申请获取API
		mWeixinApi = WXAPIFactory.createWXAPI(context, Config.WEIXIN_APP_ID, true);

		// 将该app注册到微信
		mWeixinApi.registerApp(Config.WEIXIN_APP_ID);
		
		// Success callbacks use this to add share credit, so shares started before initShareAPI
		// cannot record credit.
		mShareStatistics = new ShareStatisticsUtil(mContext);
	}
	
	
	/**
	 * 1 新浪 2 tecent 3 renren 
	 * 认证分享
	 * @param shareId
	 */
	public void authorize(int shareId){
		// Ids other than 1, 2 and 3 do nothing, and nothing happens at all without a Handler. Sina
		// and Tencent logins are posted to the Handler's thread; Renren registers a listener that
		// sends the OAUTH success or failure code after 200 ms and then starts the login at once.
		switch (shareId) {
			case 1:
				if(mHandler != null){
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The package name chooses the same old or new SDK branch that
							// initShareAPI set up, so the handler used here is the one that was
							// created.
							if (!useNewWeibSdk(mPackageName)) {
								mSsoOld.authorize(new MySinaAuthListener());
							} else {
								mSsoNew.authorize(new MySinaAuthListener(),mPackageName);
							}
						}
					});
				}
				
				break;
			case 2:
				if(mHandler!=null){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							oauthTecentWeibo();
						}
					});
				}
				
				break;
			case 3:
				if (mHandler != null) {
					mRenrenClient
							.setLoginListener(new RennClient.LoginListener() {
					
								@Override
								public void onLoginSuccess() {
									mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_OAUTH_SUCCESS, 200L);
								}

								@Override
								public void onLoginCanceled() {
									mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_OAUTH_FAILED, 200L);
								}
							});
					mRenrenClient.login(mContext);
				}
				break;
		}
		
	}
	
	/**
	 * 
	 * @param shareId 分享的网络Id
	 * @param shareEntity 分享的实体
	 */
	public void share(int shareId,ShareEntity shareEntity){
		
		// Unknown ids, including 4, fall through and do nothing; no result message is sent in that
		// case.
		switch (shareId) {
		case 1: 
			mSinaAccessToken = ShareConfig.getSina_token();
			// With no token or an expired token a Sina login starts instead of the post; the
			// entity is not kept, so the caller must share again after the OAUTH success message.
			if(mSinaAccessToken == null || !mSinaAccessToken.isSessionValid()){
				authorize(1);
			} else {
				// sinaAPI, sinaContent, sinaUrl and msgId are kept in fields because onTaskFinish
				// may finish this upload later without the entity.
				sinaAPI = new StatusesAPI(mSinaAccessToken.getSinaToken());
				//内容加链接的长度不超过140个字符
				sinaContent = shareEntity.getContent();
				sinaUrl = shareEntity.getUrl();
				msgId = shareEntity.getMsgId();
				// Content plus link is capped at 140 as measured by Config.getStringLength: if
				// content measures 130 and the url 20, 130 > 120, so content is cut to
				// substring(0, 120) and the url is appended unchanged.
				float r = 140;
				if (Config.getStringLength(this.sinaContent) > r
						- Config.getStringLength(sinaUrl)) {
					sinaContent = sinaContent.substring(0, (int) (r - Config
							.getStringLength(sinaUrl)));
				}

				// The original picture wins over the thumbnail when present; Config.AD_PIC_URL is
				// the fallback when both are empty.
				String pic = shareEntity.getThumbnailPic();
				if (!Utils.isEmpty(shareEntity.getOrgPic())) {
					pic = shareEntity.getOrgPic();
				}

				if (StringUtils.isEmpty(pic)) {
					pic = Config.AD_PIC_URL;
				}

				// Still no picture: the entity is saved and a picture address is requested, and
				// onTaskFinish with act_id 170 resumes the upload.
				if (StringUtils.isEmpty(pic)) {
					shareSinaEntity = shareEntity;
					TaskHelper
							.getWeiBoSharePic(StarAppMain.mContext, this);
					return;
				}

				// A value starting with "http" is posted as a remote picture address; anything
				// else is passed to upload() as a local file path. Content and url are joined with
				// no separator.
				if (pic.startsWith("http")) {
					sinaAPI.uploadUrlText(new StringBuilder(String.valueOf(sinaContent)).append(
							sinaUrl).toString(), pic, "", "",
							new MyRequestListener(shareEntity.getMsgId()));
				} else {
					sinaAPI.upload(new StringBuilder(String.valueOf(sinaContent)).append(
							sinaUrl).toString(), pic, "", "",
							new MyRequestListener(shareEntity.getMsgId()));
				}

			}
			
			break;
		case 2:
			// The Tencent token is read from persistent storage without an expiry check here;
			// expiry is detected afterwards in TencentHttpCallback through
			// ModelResult.isExpires().
			String mAccessToken = TencentUtil.getSharePersistent(mContext, "ACCESS_TOKEN");
	        AccountModel account = new AccountModel(mAccessToken);
	        WeiboAPI weiboAPI = new WeiboAPI(account);
	        
	        //内容加链接的长度不超过140个字符
	 		String tecentContent = shareEntity.getContent();
	 		String tecentUrl = shareEntity.getUrl();
	 		float r = 140;
	 		if (Config.getStringLength(tecentContent) > r
	 				- Config.getStringLength(tecentUrl)) {
	 			tecentContent = tecentContent.substring(0, 
	 					(int) (r - Config.getStringLength(tecentUrl)));
	 		}
	 		// An in-memory bitmap takes priority over any picture address; unlike Sina, content
	 		// and url are joined with a space.
	 		if(shareEntity.getBitmapPic()!=null){
	 			weiboAPI.addPic(mContext, new StringBuilder(String.valueOf(tecentContent))
 						.append(" ").append(tecentUrl).toString(),
 						"json", 0.0, 0.0,
 						shareEntity.getBitmapPic(), 1, 0,
 						new TencentHttpCallback(
 								shareEntity.getMsgId()), null, 4);
	 		}else {
	 			
	 			String pic = shareEntity.getThumbnailPic();
			 	if (!Utils.isEmpty(shareEntity.getOrgPic())) {
						pic = shareEntity.getOrgPic();
				}
	 			
	 			if (StringUtils.isEmpty(pic)) {
	 				pic = Config.AD_PIC_URL;
	 			}
			 	
			 	LogUtil.i("addPicUrl: " +pic);
			 	LogUtil.i("tecentUrl: " +tecentUrl);
			 	
	 			weiboAPI.addPicUrl(mContext, new StringBuilder(String.valueOf(tecentContent))
						.append(" ").append(tecentUrl).toString(),
						"json", 0.0, 0.0,
						pic, 1, 0,
						new TencentHttpCallback(
								shareEntity.getMsgId()), null, 4);
		 		
	 		}
			break;
		case 3:
			// Renren content is content plus url with no separator and no length cap, unlike the
			// 140 limit applied to the two Weibo paths.
			String rennContent = shareEntity.getContent()+shareEntity.getUrl();
			String pic =shareEntity.getThumbnailPic();

			if (!Utils.isEmpty(shareEntity.getOrgPic())) {
				pic = shareEntity.getOrgPic();
			}

			if (Utils.isEmpty(pic)) {
				pic = Config.AD_PIC_URL;
			}
			// Without a Renren login the share is dropped and login starts; the listener set in
			// authorize reports the outcome to the Handler.
			if (mRenrenClient.isLogin()) {
				// A remote picture address is shared as the URL with the text as comment;
				// otherwise the value is read as a local file and uploaded as a photo. Request
				// errors thrown synchronously are only logged, so no failure message reaches the
				// Handler.
				if(pic.startsWith("http")){
					final PutShareUrlParam putShareUrlParam = new PutShareUrlParam();
					putShareUrlParam.setComment(rennContent);
					putShareUrlParam.setUrl(pic);
					final ShareEntity finalEntity = shareEntity;
					try {
						mRenrenClient.getRennService().sendAsynRequest(putShareUrlParam,
								new RenRenCallBack(finalEntity.getMsgId()));
					} catch (RennException e) {
						LogUtil.e(""+e);
					}
				}else{
					final UploadPhotoParam uploadPhotoParam = new UploadPhotoParam();
					uploadPhotoParam.setDescription(rennContent);
					uploadPhotoParam.setFile(new File(pic));
					final ShareEntity finalEntity = shareEntity;
					try {
						mRenrenClient.getRennService().sendAsynRequest(uploadPhotoParam,
								new RenRenCallBack(finalEntity.getMsgId()));
					} catch (RennException e) {
						LogUtil.e(""+e);
					}
				}
				
			} else {
				
				authorize(3);
			}

			break;
		case 5: //微信群组
			LogUtil.i("share ShareConfig.WX_GROUP");
			// Installation is checked before API support; the message is built on a new thread
			// because building it can download a thumbnail over the network.
			if (mWeixinApi.isWXAppInstalled()) {
				if (mWeixinApi.isWXAppSupportAPI()) {
					new Thread(new WeiXinShareRunnable(shareEntity)).start();
				} else {
					if (mWXShareListener != null) {
						mWXShareListener.showAlertDialogForWX(2);
					}
				}
			} else {
				if (mWXShareListener != null) {
					mWXShareListener.showAlertDialogForWX(1);
				}
			}
			break;
			
		}
		
	}
	
	/*** 注销登录 */
	public void logout(int shareId){
		
		// Sina logout clears the in-memory token and overwrites the stored one with empty values
		// under the current user's uid; Tencent clears the SDK store and writes empty token fields
		// the same way; Renren delegates to the client.
		switch (shareId) {
		case 1:
			ShareConfig.setSina_token(null);
			FileController.getInstance().putSinaAccessToken("", "", "", UserDataController.getInstance().getYytToken().yytUid);
			break;
		case 2:
			TencentUtil.clearSharePersistent(mContext);
			
			TencentUtil.putTencentAccessToken(mContext, "", "", "", "", "", "",
					UserDataController.getInstance().getYytToken().yytUid);
			break;
		case 3:
			mRenrenClient.logout();
			break;
		}
		
	}
	
	/**
	 * Registers a listener with the Tencent AuthHelper and then starts auth; a missing or outdated
	 * Weibo client falls back to the Authorize activity, which receives the current user's uid.
	 */
	private void oauthTecentWeibo() {
		// The Tencent app key must parse as a long, otherwise Long.valueOf throws before any auth
		// starts.
		final long appid = Long.valueOf(TencentUtil.getAppKey());
		final String app_secket = TencentUtil.getAppSecret();
		LogUtil.i("oauthTecentWeibo:" + appid + "," + app_secket);
		AuthHelper.register(mContext, appid, app_secket, new OnAuthListener() {

			// 如果手机上没有安装微博客户端，会回调该方法
			public void onWeiBoNotInstalled() {
				LogUtil.i("onWeiBoNotInstalled");
				Intent i = new Intent(mContext, Authorize.class);
				i.putExtra("userUid", UserDataController.getInstance()
						.getYytToken().yytUid);
				mContext.startActivity(i);
			}

			// 如果手机上安装的微博客户端版本过低，会回调该方法
			public void onWeiboVersionMisMatch() {
				LogUtil.i("onWeiboVersionMisMatch");
				// 跳转到网页授权
				Intent i = new Intent(mContext, Authorize.class);
				i.putExtra("userUid", UserDataController.getInstance()
						.getYytToken().yytUid);
				mContext.startActivity(i);
			}

			// 验证失败，会回调该方法
			public void onAuthFail(int result, String err) {
				LogUtil.i("onAuthFail:" + result + "," + err);
				mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_OAUTH_FAILED, 50L);
			}

			// 验证通过，会回调该方法
			public void onAuthPassed(String name, WeiboToken token) {
				LogUtil.i("onAuthPassed:" + name);
				mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_OAUTH_SUCCESS, 50L);

				// 保存access_token等，供API接口使用
				TencentUtil.saveSharePersistent(mContext, "ACCESS_TOKEN", token.accessToken);
				TencentUtil.saveSharePersistent(mContext, "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				TencentUtil.saveSharePersistent(mContext, "OPEN_ID", token.openID);
				TencentUtil.saveSharePersistent(mContext, "REFRESH_TOKEN", "");
				TencentUtil.saveSharePersistent(mContext, "CLIENT_ID", TencentUtil.getAppKey());
				TencentUtil.saveSharePersistent(mContext, "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000l));

				TencentUtil.putTencentAccessToken(mContext, token.accessToken,
						String.valueOf(token.expiresIn), token.openID, "",
						TencentUtil.getAppKey(),
						String.valueOf(System.currentTimeMillis() / 1000l),
						UserDataController.getInstance().getYytToken().yytUid);
			}
		});
		AuthHelper.auth(mContext, "");

	}

	/**
	 * Only logs the activity result; the Tencent login does not depend on it in the shown code.
	 */
	public void getTecentOauth(int requestCode, int resultCode, Intent data) {
		LogUtil.i("requestCode:" + requestCode + ",resultCode:" + resultCode);
	}
	
	/**
	 *  判断是否认证过
	 *  
	 * @param shareId
	 */
	public boolean isOauth(int shareId){
		// Sina needs a valid session; Tencent only needs a non-empty stored token, with no expiry
		// check; Renren asks the client and reports false if initShareAPI never ran. Unknown ids
		// report false.
		boolean flag = false;
		switch (shareId) {
			case 1:
				mSinaAccessToken = ShareConfig.getSina_token();
				LogUtil.e("-----------isOauth---mSinaAccessToken-----"+mSinaAccessToken);
				if(mSinaAccessToken !=null&&mSinaAccessToken.isSessionValid()){
					flag = true;
				}else {
					flag = false;
				}
				break;
			case 2:
				String mAccessToken = TencentUtil.getSharePersistent(mContext, "ACCESS_TOKEN");
				
				if(!Utils.isEmpty(mAccessToken)){
					flag = true;
				}else {
					flag = false;
				}
				break;
			case 3:
				if(mRenrenClient!=null){
					flag = mRenrenClient.isLogin();
				}
				break;
		}
		LogUtil.e("-----------isOauth:"+flag);
		return flag;
	}

	/**
	 * 设置登录返回
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void setRenrenResult(int requestCode, int resultCode, Intent data) {
		// The host Activity must forward onActivityResult here so RennClient can finish its login
		// and fire the listener set in authorize(3).
		mRenrenClient.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 构建唯一的事务ID
	 */
	private String buildTransaction(final String type, long msgId) {
		// A null type or a zero id gives only the timestamp; type "a", id 7 at 1000 ms gives
		// "a_7_1000".
		return (type == null || msgId == 0) ? String.valueOf(System
				.currentTimeMillis()) : (type + "_" + msgId + "_" + System
				.currentTimeMillis());
	}
	
	/**
	 * 微信群分享的线程
	 */
	class WeiXinShareRunnable implements Runnable {
		/**
		 * Kept as a field so the Runnable posted to the Handler can read the finished request.
		 */
		private SendMessageToWX.Req mReq = null;
		
		private ShareEntity mShareEntity;

		public WeiXinShareRunnable(ShareEntity shareEntity) {
			this.mShareEntity = shareEntity;
		}

		public void run() {
			LogUtil.i("WeiXinShareRunnable run");
			try {
				String picUrl = mShareEntity.getThumbnailPic();
				String url = mShareEntity.getUrl();
				String weixinContent = mShareEntity.getContent();

				WXMediaMessage msg = new WXMediaMessage();
				// Branches are tried in order: thumbnail address (web page), in-memory bitmap
				// (image), audio address (music), then a bare web page, and only the first match
				// is used.
				if (picUrl != null && !"".equals(picUrl)) {
					LogUtil.i("WeiXinShareRunnable picUrl:" + picUrl);
					WXWebpageObject webpage = new WXWebpageObject();
					if (url != null && !"".equals(url)) {
						webpage.webpageUrl = url;
					} else {
						webpage.webpageUrl = "http://www.quaviro.com";
					}

					LogUtil.i("WeiXinShareRunnable webpageUrl:"
							+ webpage.webpageUrl);

					msg.mediaObject = webpage;
					// Download or URL errors are logged and the message is sent without a
					// thumbnail.
					try {
						Bitmap wxBitmap = BitmapFactory
								.decodeStream(new URL(mShareEntity
										.getThumbnailPic()).openStream());
						// Only the 150x150 copy is attached to the message, so the full-size
						// download is recycled right after scaling.
						Bitmap thumbBmp = Bitmap.createScaledBitmap(wxBitmap,
								150, 150, true);
						if (wxBitmap != null && !wxBitmap.isRecycled()) {
							wxBitmap.recycle();
						}

						msg.setThumbImage(thumbBmp);
					} catch (MalformedURLException e) {
						LogUtil.e("" + e);
					} catch (IOException e) {
						LogUtil.e("" + e);
					}
					msg.title = mShareEntity.getTitle() + ":" + weixinContent;
				} else if (mShareEntity.getBitmapPic() != null) {

					LogUtil.i("WeiXinShareRunnable getBitmapPic");
					
					WXImageObject webpage = new WXImageObject(
							mShareEntity.getBitmapPic());
					msg.mediaObject = webpage;

					Bitmap thumbBmp = Bitmap.createScaledBitmap(
							mShareEntity.getBitmapPic(), 150, 150, true);
					msg.setThumbImage(thumbBmp);

					msg.title = mShareEntity.getTitle() + ":" + weixinContent;

				} else if (mShareEntity.getAudioUrl() != null
						&& !"".equals(mShareEntity.getAudioUrl())) {
					LogUtil.i("WeiXinShareRunnable audioUrl:"
							+ mShareEntity.getAudioUrl());
					WXMusicObject music = new WXMusicObject();
					music.musicDataUrl = mShareEntity.getAudioUrl();
					if (url != null && !"".equals(url)) {
						music.musicUrl = url;
						Log.e("test", url);
					} else {
						music.musicUrl = "http://www.quaviro.com";
					}
							
					msg.mediaObject = music;

					// The scaled music thumbnail is cached across shares: the first music share
					// decodes the resource, scales it and recycles the full-size bitmap, and later
					// ones reuse the cached copy until clear().
					if(mWXBitmap == null){
						mWXBitmap = ViewUtils.getBitmapByResId(mContext, mWXBitmapResId);
						if (mWXBitmap != null) {
							Bitmap thumbBmp = Bitmap.createScaledBitmap(mWXBitmap, 150, 150, true);
							if (!mWXBitmap.isRecycled()) {
								mWXBitmap.recycle();
								mWXBitmap = null;
							}
							mWXBitmap = thumbBmp;
						}
					}
					msg.setThumbImage(mWXBitmap);
					
					msg.title = mShareEntity.getTitle();
					msg.description = weixinContent;

				} else {
					WXWebpageObject webpage = new WXWebpageObject();
					if (url != null && !"".equals(url)) {
						webpage.webpageUrl = url;
					} else {
						webpage.webpageUrl = "http://www.quaviro.com";
					}
					LogUtil.i("WeiXinShareRunnable url:" + webpage.webpageUrl);
					msg.mediaObject = webpage;

					// The default thumbnail comes from Config.WX_SHARE_URL, which onTaskFinish may
					// replace with the "default" value from act_id 170.
					try {
						Bitmap wxBitmap = BitmapFactory
								.decodeStream(new URL(Config.WX_SHARE_URL)
										.openStream());
						Bitmap thumbBmp = Bitmap.createScaledBitmap(wxBitmap,
								150, 150, true);
						if (wxBitmap != null && !wxBitmap.isRecycled()) {
							wxBitmap.recycle();
						}
						msg.setThumbImage(thumbBmp);
					} catch (MalformedURLException e) {
						LogUtil.e("" + e);
					} catch (IOException e) {
						LogUtil.e("" + e);
					}

					msg.title = mShareEntity.getTitle() + ":" + weixinContent;
				}

				LogUtil.i("WeiXinShareRunnable SendMessageToWX");
				mReq = new SendMessageToWX.Req();
				LogUtil.i("getMsgId() =" + mShareEntity.getMsgId());
				mReq.transaction = buildTransaction("yanyalun",
						mShareEntity.getMsgId());
				mReq.message = msg;
				// Timeline scene, so the message is posted to the user's WeChat timeline rather
				// than a single chat.
				mReq.scene = SendMessageToWX.Req.WXSceneTimeline;
				
				// 在主线程中发送请求
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {

							LogUtil.i("WeiXinShareRunnable sendReq");
							mWeixinApi.sendReq(mReq);

							LogUtil.i("WeiXinShareRunnable sendReq end");
							mHandler.sendEmptyMessage(ShareConfig.HANDLER_SHARE_WX_GROUP_DISDIALOG);
						}
					});
				}

			} catch (Exception e) {
				// Any failure while building the message is only logged, so the host gets no
				// result message for it.
				LogUtil.e("WeiXinShareRunnable Exception:"+e);
				LogUtil.e("WeiXinShareRunnable Exception:"+e.getLocalizedMessage());
				LogUtil.e("WeiXinShareRunnable Exception:"+e.getMessage());
			}
			LogUtil.i("WeiXinShareRunnable run end");
		}

	}

	/** 分享统计 */
	private ShareStatisticsUtil mShareStatistics;
	
	/**
	 * 清除对象
	 */
	public void clear() {
		// Dropping the Handler makes the callbacks that null-check it stop posting results; the
		// cached WeChat thumbnail is recycled so a later music share rebuilds it.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.recycle();
			mHandler = null;
		}
		
		if (mWXBitmap != null && !mWXBitmap.isRecycled()) {
			mWXBitmap.recycle();
			mWXBitmap = null;
		}

		clearObject(mContext);
		clearObject(mSsoNew);
		clearObject(mSsoOld);
		clearObject(mWeiboNew);
		clearObject(mWeiboOld);
		clearObject(mRenrenClient);
		clearObject(mWeixinApi);
		clearObject(mSinaAccessToken);
	}

	private void clearObject(Object obj) {
	}

	
	/**
	 * Converts a Sina login result into Handler messages and a stored token; success is reported
	 * before the token is checked, and the token is saved only when its session is valid.
	 */
	class MySinaAuthListener implements WeiboAuthListener{

		
		@Override
		public void onComplete(Bundle values) {
			LogUtil.i("onComplete");
			mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_OAUTH_SUCCESS, 50L);
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid=values.getString("uid");
			mSinaAccessToken = new MyAccessToken(token, expires_in ,uid);
			if(mSinaAccessToken.isSessionValid()){
				ShareConfig.setSina_token(mSinaAccessToken);
				FileController.getInstance().putSinaAccessToken(
						token,expires_in, uid, UserDataController.getInstance().getYytToken().yytUid);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			LogUtil.i("onError:" + e.getMessage());
			mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_OAUTH_FAILED, 50L);
			Log.e(TAG, "授权失败");
		}

		@Override
		public void onCancel() {
			LogUtil.i("onCancel");
			mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_OAUTH_FAILED, 50L);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.i("onWeiboException:" + e.getMessage());
			mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_OAUTH_FAILED, 50L);
			Log.e(TAG, "授权失败");
		}
	}
	
	
	/**
	 * dataid is the shared entity's message id, used for share credit on success.
	 */
	class RenRenCallBack implements RennExecutor.CallBack{
		
		private long dataid;
		
		public RenRenCallBack(long dataid){
			this.dataid = dataid;
		}
		
		@Override
		public void onFailed(String errorCode, final String errorMessage) {
			LogUtil.e("" + "分享失败：" + errorCode + "errorMessage:" + errorMessage);
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// A "No authentication" error logs out of Renren, starts a fresh login and
						// reports a token error instead of a plain failure.
						if(errorMessage.contains("No authentication") && mRenrenClient!=null){
							logout(3);
							authorize(3);
							mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_SHARE_TOKEN_ERROR, 50L);
						} else {
							mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_SHARE_FAILED, 50L);
						}
					}
				});
			}
		}
		@Override
		public void onSuccess(RennResponse arg0) {
			// Credit is added before the success message, which assumes initShareAPI created
			// mShareStatistics.
			mShareStatistics.addShareCredit(dataid);
			mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_SHARE_SUCCESS, 50L);
		}
	}
	
	private long msgId;
	
	/**
	 * An expired token sends the token error first and then logs out and re-authorizes Tencent; a
	 * null result counts as failure.
	 */
	class TencentHttpCallback implements HttpCallback{

		private long dataid;
		
		public TencentHttpCallback(long dataid) {
			this.dataid = dataid;
		}
		
		@Override
		public void onResult(Object object) {
			LogUtil.i("object:" + object);
			if (object != null) {
				ModelResult result = (ModelResult) object;
				LogUtil.i("result:" + result.getError_message());
				LogUtil.i("result:" + result.getObj());
				if (result.isExpires()) {
					mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_SHARE_TOKEN_ERROR, 50L);
					logout(2);
					authorize(2);
				} else if(result.isSuccess()){
					mShareStatistics.addShareCredit(dataid);
					mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_SHARE_SUCCESS, 50L);
				}else{
					mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_SHARE_FAILED, 50L);
				}
			}else{
				mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_SHARE_FAILED, 50L);
			}
		}
		
	}

	/**
	 * Sina state shared between share(1) or inviteUser and onTaskFinish; each new Sina share
	 * overwrites it.
	 */
	private ShareEntity shareSinaEntity;
	private String sinaContent;
	private String sinaUrl;
	private StatusesAPI sinaAPI;
	
	@Override
	public void onTaskFinish(int type, int act_id, Object object) {
		if(type == 0){
			if( act_id ==  45){
				String localPic = FileController.getInstance()
						.getDownloadFile((String) object, false);
				if (!Utils.isEmpty(localPic)) {
					 sinaAPI.upload(new StringBuilder(String.valueOf(sinaContent)).append(
							sinaUrl).toString(), localPic, "",
							"", new MyRequestListener(msgId));
				}else{
					
					FileController.getInstance().downloadFile(
							(String) object, this, false);
				}
				
			}else if(act_id == 170){
				// For act_id 170 the JSON's "weibo_share" becomes the new ad picture and is posted
				// with the kept Sina text, and "default" updates the WeChat fallback thumbnail
				// address.
				JSONObject json = (JSONObject) object;
				String pic = null;
				if(json.has("weibo_share")){
					Config.setAD_PIC_URL(json
							.optString("weibo_share"));
					pic = json
							.optString("weibo_share");
				}
				if(json.has("default")){
					Config.WX_SHARE_URL = json
							.optString("default");
				}
				if (pic != null
						&& pic.startsWith("http")) {
					sinaAPI.uploadUrlText(new StringBuilder(String.valueOf(sinaContent))
							.append(sinaUrl).toString(), pic, "", "",
							new MyRequestListener(shareSinaEntity.getMsgId()));
				} else {
					sinaAPI.upload(new StringBuilder(String.valueOf(sinaContent)).append(
							sinaUrl).toString(), pic, "", "",
							new MyRequestListener(shareSinaEntity.getMsgId()));
				}
				
			}
		}
		
	}

	/**
	 * Sina result listener; dataid is the message id credited on success, and inviteUser passes 0.
	 */
	private class MyRequestListener implements RequestListener {
		private long dataid;
		
		public MyRequestListener(long dataid){
			this.dataid = dataid;
		}
		
		@Override
		public void onComplete(String arg0) {
			LogUtil.e("onComplete");
			if (mHandler != null) {
				mShareStatistics.addShareCredit(dataid);
				mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_SHARE_SUCCESS, 50L);
			}
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream arg0) {
			LogUtil.e("onComplete4binary");
		}

		/**
		 * The error text is parsed into a bundle. Codes containing 20007 skip both toast and
		 * re-login; codes containing 21327, 21319, 21315 or 21332 log out, re-authorize and report
		 * a token error, then return; any other code shows the server's error as a toast. Every
		 * path except re-login ends with the failure message.
		 */
		@Override
		public void onError(WeiboException e) {
			if (mHandler != null) {
				Bundle bundle = Utility.errorSAX(e.getMessage());
				if(bundle != null &&bundle.containsKey("error")){
					String errorcode = bundle.getString("error_code");
					final String error = bundle.getString("error");
					LogUtil.e("onError ="+errorcode+","+error);
					if(!errorcode.contains("20007")){
						if (errorcode.contains("21327")
								|| errorcode.contains("21319")
								|| errorcode.contains("21315")
								|| errorcode.contains("21332")) {
							logout(1);
							authorize(1);
							mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_SHARE_TOKEN_ERROR, 50L);
							return;
						}else{
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									StarAppMain.showToast(error);
								}
							});
							
						}
					}
				}
				mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_SHARE_FAILED, 50L);
			}
		}

		@Override
		public void onIOException(IOException arg0) {
			LogUtil.e("onIOException");
			if (mHandler != null) {
				mHandler.sendEmptyMessageDelayed(ShareConfig.HANDLER_SHARE_FAILED, 50L);
			}
		}
	}
	
	/*** 新浪的认证分享回调 */
	public void sinaAuthorizeCallBack(int requestCode,int resultCode, Intent data){
		// Only the handler matching the package's SDK version is non-null, so the result reaches
		// one Sina handler.
		if (mSsoNew != null) {
			mSsoNew.authorizeCallBack(requestCode, resultCode, data);
		}
		
		if (mSsoOld != null) {
			mSsoOld.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/***
	 * 通过新浪微博邀请好友，未认证时先进行认证
	 * @param content
	 */
	public void inviteUser(String content){
		// Posts a plain text status with no picture or link cap, logging in first when needed; as
		// with share(1), the content is not resent after login.
		mSinaAccessToken = ShareConfig.getSina_token();
		if (mSinaAccessToken == null || !mSinaAccessToken.isSessionValid()) {
			authorize(1);
		} else {
			sinaAPI = new StatusesAPI(mSinaAccessToken.getSinaToken());
			LogUtil.i("mSinaAccessToken.getSinaToken():"+ mSinaAccessToken.getSinaToken().getToken());
			sinaAPI.update(content, "", "",new MyRequestListener(0l));
		}
	}

}
