// Stand-in for the Sina Weibo SDK 1.x SsoHandler. No Weibo client exists here, so authorize() signs
// in the web way at once (response_type=token through AsyncWeiboRunner) and hands the listener,
// on the main thread, the token Bundle: access_token, expires_in, refresh_token, uid.
package com.weibo.sdk.android.oldver;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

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

public class SsoHandler {

    private static final String AUTHORIZE_URL = "https://api.weibo.com/oauth2/authorize";

    private final Activity mActivity;

    private final WeiboOld mWeibo;

    private final Handler mMain = new Handler(Looper.getMainLooper());

    public SsoHandler(Activity activity, WeiboOld weibo) {
        mActivity = activity;
        mWeibo = weibo;
    }

    /**
     * In the SDK, authorize() first tries the Weibo client's single sign-on service and falls back
     * to the web dialog only when that fails; this stub skips the client check and always makes
     * the web request.
     */
    public void authorize(final WeiboAuthListener listener) {
        WeiboParameters params = new WeiboParameters();
        params.add("client_id", mWeibo.mAppKey);
        params.add("response_type", "token");
        params.add("redirect_uri", mWeibo.mRedirectUrl);
        params.add("display", "mobile");
        params.add("packagename", mActivity.getPackageName());
        AsyncWeiboRunner.request(AUTHORIZE_URL, params, "GET", new RequestListener() {
            @Override
            public void onComplete(final String response) {
                mMain.post(new Runnable() {
                    public void run() {
                        listener.onComplete(Utility.formBundle(new Oauth2AccessToken(response)));
                    }
                });
            }

            @Override
            public void onComplete4binary(ByteArrayOutputStream responseOS) {
            }

            @Override
            public void onIOException(final IOException e) {
                mMain.post(new Runnable() {
                    public void run() {
                        listener.onError(new WeiboDialogError(e.getMessage(), -1, AUTHORIZE_URL));
                    }
                });
            }

            @Override
            public void onError(final WeiboException e) {
                mMain.post(new Runnable() {
                    public void run() {
                        listener.onWeiboException(e);
                    }
                });
            }
        });
    }

    /** Only a Weibo client answers here, and none was started. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
