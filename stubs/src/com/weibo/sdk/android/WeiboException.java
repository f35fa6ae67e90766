// Stand-in for the Sina Weibo SDK 2.x WeiboException: an error answer of the Weibo API; the
// message holds the API's JSON error body.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

    private static final long serialVersionUID = 1L;

    public WeiboException(String message) {
        super(message);
    }

    /** @param errorCode the API's error_code, already part of the message */
    public WeiboException(String message, int errorCode) {
        // errorCode is dropped in this stub, unlike the SDK, which keeps it for getStatusCode().
        super(message);
    }
}
