// Stand-in for the WeChat SDK (old layout) IWXAPIEventHandler: receives what WeChat sends the app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
