// Stand-in for the app's addition to the Sina Weibo SDK 2.x: an Oauth2AccessToken that also keeps
// the Weibo user id and the expires_in text it was made from.
package com.weibo.sdk.android;

public class MyAccessToken extends Oauth2AccessToken {

    private String mExpiresIn = "";

    public MyAccessToken() {
    }

    public MyAccessToken(String accessToken, String expiresIn, String uid) {
        super(accessToken, expiresIn);
        mExpiresIn = expiresIn == null ? "" : expiresIn;
        setUid(uid);
    }

    /** The token for the SDK's API classes. */
    public Oauth2AccessToken getSinaToken() {
        return this;
    }

    public String getmExpiresIn() {
        return mExpiresIn;
    }
}
