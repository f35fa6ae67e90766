// Stand-in for the Tencent Weibo SDK's AccountModel: the access token API calls are made with.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {

    private final String mAccessToken;

    public AccountModel(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
