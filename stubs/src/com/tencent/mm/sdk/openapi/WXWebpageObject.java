// Stand-in for the WeChat SDK (old layout) WXWebpageObject: a shared web page.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements IMediaObject {

    public String webpageUrl;

    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0;
    }
}
