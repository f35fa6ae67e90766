// Stand-in for the Tencent Weibo SDK's WeiboToken: what a sign-in gives back (expiresIn in seconds).
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {

    public String accessToken;

    public long expiresIn;

    public String openID;
}
