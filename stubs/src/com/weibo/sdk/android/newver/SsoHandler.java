// Stand-in for the Sina Weibo SDK 2.x (new API) SsoHandler: single sign-on through an installed
// Weibo client. No Weibo client exists here, so authorize() goes straight to WeiboNew's web sign-in.
package com.weibo.sdk.android.newver;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

    private final Activity mActivity;

    private final WeiboNew mWeibo;

    public SsoHandler(Activity activity, WeiboNew weibo) {
        mActivity = activity;
        mWeibo = weibo;
    }

    public void authorize(WeiboAuthListener listener, String packageName) {
        // packageName goes unused in this stub, unlike the SDK, which uses it to reach the Weibo
        // client.
        mWeibo.startAuthDialog(mActivity, listener);
    }

    /** Only a Weibo client answers here, and none was started. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
