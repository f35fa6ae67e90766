// Stand-in for the Tencent Weibo SDK's AuthHelper (sign-in through the Tencent Weibo client). The
// stand-in plays the client: auth() signs in at once and tells the registered listener, on the main
// thread, onAuthPassed with an open id and token derived from the app's key, secret and package (7
// days valid), or onAuthFail when the key or secret is missing.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.security.MessageDigest;

public class AuthHelper {

    private static final long TOKEN_LIFETIME = 7L * 24 * 3600;

    private static long sAppId;

    private static String sAppSecret;

    private static OnAuthListener sListener;

    public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
        sAppId = appId;
        sAppSecret = appSecret;
        sListener = listener;
    }

    public static void auth(Context context, String account) {
        final OnAuthListener listener = sListener;
        final long appId = sAppId;
        final String secret = sAppSecret;
        final String pkg = context.getPackageName();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (appId <= 0 || secret == null || secret.length() == 0) {
                    listener.onAuthFail(-1, "invalid appkey or appsecret");
                    return;
                }
                WeiboToken token = new WeiboToken();
                token.openID = md5("openid|" + appId + "|" + pkg);
                token.accessToken = md5("token|" + appId + "|" + secret + "|" + token.openID);
                token.expiresIn = TOKEN_LIFETIME;
                listener.onAuthPassed("t" + token.openID.substring(0, 8), token);
            }
        });
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
