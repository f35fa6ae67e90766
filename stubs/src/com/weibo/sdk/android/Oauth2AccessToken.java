// Stand-in for the Sina Weibo SDK 2.x Oauth2AccessToken: a Weibo OAuth2 token with its expiry
// (epoch ms), refresh token and user id. expires_in values are seconds from now.
package com.weibo.sdk.android;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2AccessToken {

    private String mToken = "";

    private long mExpiresTime;

    private String mRefreshToken = "";

    private String mUid = "";

    public Oauth2AccessToken() {
    }

    /** Reads the JSON answer of the token request; a body that is no token gives an invalid session. */
    public Oauth2AccessToken(String responseText) {
        try {
            JSONObject json = new JSONObject(responseText);
            setToken(json.optString("access_token"));
            setExpiresIn(json.optString("expires_in"));
            setRefreshToken(json.optString("refresh_token"));
            mUid = json.optString("uid");
        } catch (JSONException e) {
            // not a token answer
        }
    }

    public Oauth2AccessToken(String accessToken, String expiresIn) {
        setToken(accessToken);
        setExpiresIn(expiresIn);
    }

    private void setExpiresIn(String expiresIn) {
        try {
            long seconds = Long.parseLong(expiresIn.trim());
            mExpiresTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
        } catch (RuntimeException e) {
            mExpiresTime = 0;
        }
    }

    /**
     * An expiry time of 0 means no valid session in this stub. That covers an expires_in that is
     * missing, zero, negative or not a number. The Sina SDK 2.x treats an expiry time of 0 as
     * never expiring.
     */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && mExpiresTime != 0 && System.currentTimeMillis() < mExpiresTime;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token == null ? "" : token;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken == null ? "" : refreshToken;
    }

    public String getUid() {
        return mUid;
    }

    void setUid(String uid) {
        mUid = uid == null ? "" : uid;
    }
}
