// Stand-in for the Sina Weibo SDK 2.x WeiboDialogError: the sign-in page could not be reached.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public WeiboDialogError(String message, int errorCode, String failingUrl) {
        // The code and URL only go into the message here, unlike the SDK, which also keeps them
        // for getErrorCode() and getFailingUrl().
        super(message + " (" + errorCode + ") " + failingUrl);
    }
}
