// Stand-in for the WeChat SDK (old layout) IMediaObject: the content of a shared message.
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {

    /** True when the object holds what WeChat needs to show it. */
    boolean checkArgs();
}
