// Stand-in for the WeChat SDK (old layout) WXMusicObject: a shared piece of music.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements IMediaObject {

    public String musicUrl;

    public String musicDataUrl;

    public boolean checkArgs() {
        return (musicUrl != null && musicUrl.length() > 0) || (musicDataUrl != null && musicDataUrl.length() > 0);
    }
}
