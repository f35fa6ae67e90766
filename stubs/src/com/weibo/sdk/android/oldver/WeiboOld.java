// Stand-in for the Sina Weibo SDK 1.x Weibo object: the app key and redirect URL its sign-in uses.
package com.weibo.sdk.android.oldver;

public class WeiboOld {

    private static WeiboOld sInstance;

    String mAppKey;

    String mRedirectUrl;

    public static synchronized WeiboOld getInstance(String appKey, String redirectUrl) {
        if (sInstance == null) {
            sInstance = new WeiboOld();
        }
        sInstance.mAppKey = appKey;
        sInstance.mRedirectUrl = redirectUrl;
        return sInstance;
    }
}
