// Stand-in for the Tencent Weibo SDK's ModelResult: the outcome of an API call.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

    private final boolean mSuccess;

    private final boolean mExpires;

    private final String mErrorMessage;

    private final Object mObj;

    public ModelResult(boolean success, boolean expires, String errorMessage, Object obj) {
        mSuccess = success;
        mExpires = expires;
        mErrorMessage = errorMessage;
        mObj = obj;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    /** True when the access token was refused, so the user must sign in again. */
    public boolean isExpires() {
        return mExpires;
    }

    public String getError_message() {
        return mErrorMessage;
    }

    public Object getObj() {
        return mObj;
    }
}
