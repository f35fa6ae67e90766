/*
 * Signs the user in to Weibo through single sign-on and, on the first successful sign-in for a
 * uid, posts a share with either a URL or a file. The constructor picks the new or old SDK from
 * the package name. startOAuthSSO builds the matching SsoHandler, starts authorization and stores
 * the share content, and the Activity must pass its activity results to authorizeCallBack so the
 * handler can finish. AuthDialogListener then saves the token, reports type 7 to the activity
 * listener (0 success, 1 error, 2 cancel) and sends the share, whose result is only logged.
 */
package com.quaviro.starapp.acthelper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.weibo.sdk.android.MyAccessToken;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.newver.SsoHandler;
import com.weibo.sdk.android.newver.WeiboNew;
import com.weibo.sdk.android.oldver.WeiboOld;
import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.WeiboParam;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.openshare.OpenShareHelper;
import com.quaviro.tools.openshare.ShareConfig;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WeiboOAuthHelper
{
    // access_token的缓存键标识
    public static final String KEY_UID          = "uid";
    public static final String KEY_TOKEN        = "access_token";
    public static final String KEY_EXPIRES      = "expires_in";
    public static final String KEY_REFRESHTOKEN = "refresh_token";

    /**
     * Preferences file that maps a uid to the token stored after that uid's first share.
     */
    private static final String PREFS_OAUTH_USER = "prefs_oauth_user";

    private ITaskListener mActListener;
    private MyAccessToken mWeibToken;
    private Activity      mContext;
    private String        mPackageName;
    /**
     * Chosen once in the constructor; decides which SDK classes startOAuthSSO uses.
     */
    private boolean       mIsNew = false;

    private String          shareContent;
    private String          shareUrl;
    private String          shareFile;
    private WeiboNew        mWeiboNew;
    private SsoHandler      mSsoNew;

    private WeiboOld        mWeiboOld;
    private com.weibo.sdk.android.oldver.SsoHandler mSsoOld;
    private SharedPreferences mOauthSP;

    public WeiboOAuthHelper(Activity context, ITaskListener listener)
    {
        mActListener = listener;
        mContext = context;
        mPackageName = mContext.getPackageName();
        mIsNew = OpenShareHelper.useNewWeibSdk(mPackageName);

    }

    public void startOAuthSSO(WeiboParam param, String content, String sharefile, boolean isUrl)
    {
        LogUtil.i("startOAuthSSO:" + mIsNew);
        if (mIsNew)
        {
            mWeiboNew = WeiboNew.getInstance(param.getApp_key(), param.getApp_secret(), param.getApp_url(), param.getApp_scope());
            mSsoNew = new SsoHandler(mContext, mWeiboNew);
            mSsoNew.authorize(new AuthDialogListener(), mPackageName);
        } else
        {
            mWeiboOld = WeiboOld.getInstance(param.getApp_key(), param.getApp_url());
            mSsoOld = new com.weibo.sdk.android.oldver.SsoHandler(mContext, mWeiboOld);
            mSsoOld.authorize(new AuthDialogListener());
        }
        // The share fields are read later in AuthDialogListener.onComplete. isUrl decides which
        // one is filled, and the other is set to empty so only one upload path runs.
        shareContent = content;
        if (isUrl)
        {
            shareUrl = sharefile;
            shareFile = "";
        } else
        {
            shareFile = sharefile;
            shareUrl = "";
        }
    }

    /**
     * Uses the application context from StarAppMain rather than the activity, opens the
     * preferences lazily on first use, and commits synchronously.
     */
    public void setOauthUser(String uid, String token)
    {
        if (mOauthSP == null)
        {
            mOauthSP = StarAppMain.mContext.getSharedPreferences(PREFS_OAUTH_USER, Activity.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = mOauthSP.edit();
        edit.putString(uid, token);
        edit.commit();
    }

    public String getOauthUser(String uid)
    {
        if (mOauthSP == null)
        {
            mOauthSP = StarAppMain.mContext.getSharedPreferences(PREFS_OAUTH_USER, Activity.MODE_PRIVATE);
        }
        return mOauthSP.getString(uid, "");
    }

    /**
     * Only the uid is looked up. An empty stored value, which is also the default for a missing
     * key, means this uid has not shared yet.
     */
    public boolean isNeedShare(String uid, String token)
    {
        String uidToken = getOauthUser(uid);
        return "".equals(uidToken);
    }

    /**
     * Before startOAuthSSO neither handler exists, and the call does nothing.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data)
    {
        if (mSsoNew != null)
        {
            mSsoNew.authorizeCallBack(requestCode, resultCode, data);
        }
        if (mSsoOld != null)
        {
            mSsoOld.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    //分享请求回调
    private RequestListener mRequestListener = new RequestListener()
    {
        @Override
        public void onIOException(IOException e)
        {
            LogUtil.i("onIOException:" + e.getMessage());
        }

        @Override
        public void onError(WeiboException e)
        {
            LogUtil.i("onError:" + e.getMessage());
        }

        @Override
        public void onComplete(String response)
        {
            // Like the other callbacks here, this one only logs, so the activity listener is not
            // told how the share went.
            LogUtil.i("onComplete:" + response);
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream output)
        {
            LogUtil.i("onComplete4binary");
        }
    };

    /**
     * 异步操作，读取本地保存的Token
     */
    @SuppressWarnings("deprecation")
    class WeiboTask extends AsyncTask<Integer, Void, Void>
    {
        /**
         * Runs on a background thread, so the listener is called off the main thread. A stored
         * token gives code 1 and no token gives code 0, both as type 8.
         */
        @Override
        protected Void doInBackground(Integer... params)
        {
            mWeibToken = FileController.getInstance().readAccessToken();
            if (mWeibToken != null)
            {
                mActListener.onTaskFinish(1, 8, null);
            } else
            {
                mActListener.onTaskFinish(0, 8, null);
            }
            return null;
        }
    }

    /*
     * 授权结果监听器
     */
    class AuthDialogListener implements WeiboAuthListener
    {
        @Override
        public void onComplete(Bundle values)
        {
            LogUtil.i("onComplete");
            // Token, expiry and uid are read under the class's key constants. The token is also
            // published to ShareConfig before its validity is checked.
            String token = values.getString(KEY_TOKEN);
            String expires_in = values.getString(KEY_EXPIRES);
            String uid = values.getString(KEY_UID);
            mWeibToken = new MyAccessToken(token, expires_in, uid);
            ShareConfig.setSina_token(mWeibToken);
            // A second token object holding only the token and expiry is built for the StatusesAPI
            // share calls.
            Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);
            // 授权成功：保存token
            if (mWeibToken.isSessionValid())
            {
                UserDataController.getInstance().setWeiboToken(mWeibToken, uid);
                FileController.getInstance().saveAccessToken(mWeibToken, uid);
                LogUtil.i("mActListener:" + String.valueOf(mActListener));
                // Success is reported before the share starts, so the listener does not wait for
                // the post.
                mActListener.onTaskFinish(0, 7, null);
               
                
                // setOauthUser runs after the share request is issued, whatever its outcome, so
                // later sign-ins for the same uid skip the share. With neither a URL nor a file
                // set, the uid is still recorded.
                if (isNeedShare(uid, token))
                {
                    if (!Utils.isEmpty(shareUrl))
                    {
                        StatusesAPI weiboAPI = new StatusesAPI(accessToken);
                        weiboAPI.uploadUrlText(shareContent, shareUrl, "", "", mRequestListener);
                    } else if (!Utils.isEmpty(shareFile))
                    {
                        StatusesAPI weiboAPI = new StatusesAPI(accessToken);
                        //文件上传
                        weiboAPI.upload(shareContent, shareFile, "", "", mRequestListener);
                    }
                    setOauthUser(uid, token);
                }
            } else
            {
                // Nothing is saved and no share is sent when the session is invalid.
                mActListener.onTaskFinish(1, 7, "session invalid");
            }
        }

        @Override
        public void onError(WeiboDialogError e)
        {
            LogUtil.i("onError:" + e.getMessage());
            mActListener.onTaskFinish(1, 7, e.getMessage());
        }

        @Override
        public void onCancel()
        {
            LogUtil.i("onCancel");
            mActListener.onTaskFinish(2, 7, null);
        }

        @Override
        public void onWeiboException(WeiboException e)
        {
            LogUtil.i("onWeiboException:" + e.getMessage());
            mActListener.onTaskFinish(1, 7, e.getMessage());
        }
    }
}
