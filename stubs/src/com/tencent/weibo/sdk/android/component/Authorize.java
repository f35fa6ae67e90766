// Stand-in for the Tencent Weibo SDK's Authorize screen (web sign-in when no client is installed).
// It signs in through AuthHelper, stores the token where the SDK and the app read it (the SDK's
// persisted values and the copy for the app user in the "userUid" extra), and closes.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.TencentUtil;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

public class Authorize extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final long userUid = getIntent().getLongExtra("userUid", 0);
        AuthHelper.register(this, Long.parseLong(TencentUtil.getAppKey()), TencentUtil.getAppSecret(), new OnAuthListener() {
            public void onWeiBoNotInstalled() {
                finish();
            }

            public void onWeiboVersionMisMatch() {
                finish();
            }

            public void onAuthFail(int result, String err) {
                finish();
            }

            public void onAuthPassed(String name, WeiboToken token) {
                String now = String.valueOf(System.currentTimeMillis() / 1000);
                TencentUtil.saveSharePersistent(Authorize.this, "ACCESS_TOKEN", token.accessToken);
                TencentUtil.saveSharePersistent(Authorize.this, "EXPIRES_IN", String.valueOf(token.expiresIn));
                TencentUtil.saveSharePersistent(Authorize.this, "OPEN_ID", token.openID);
                TencentUtil.saveSharePersistent(Authorize.this, "CLIENT_ID", TencentUtil.getAppKey());
                TencentUtil.saveSharePersistent(Authorize.this, "AUTHORIZETIME", now);
                TencentUtil.putTencentAccessToken(Authorize.this, token.accessToken, String.valueOf(token.expiresIn),
                        token.openID, "", TencentUtil.getAppKey(), now, userUid);
                finish();
            }
        });
        AuthHelper.auth(this, "");
    }
}
