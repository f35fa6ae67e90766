// Stand-in for the Tencent Weibo SDK's HttpCallback: receives a ModelResult (or null).
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

    void onResult(Object object);
}
