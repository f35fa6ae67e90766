/*
 * Fixed addresses built on the HTTP host: the payment list page, the scheme prefixes that links
 * carry, and the share page for one message. Every member is static, and the private constructor
 * keeps the class from being instantiated.
 */
package com.quaviro.fangarden.two_pm.utils;

import com.quaviro.starapp.httputils.HttpUtils;

/**
 * 应用配置：支付列表网页、外部链接打开应用的 scheme 前缀、微信分享链接。
 */
public final class ConfigUtils
{
    /** 支付列表网页（后接 ?access_token=） */
    public static final String CABINET_PAY_WEBVIEW = HttpUtils.URL_HOST + "product/list_view";

    /** 打开消息详情的链接前缀，后接消息id，如 fangarden2pm://msginfo/123 */
    public static final String SCHEME_MSG_INFO = "fangarden2pm://msginfo/";

    /** 支付网页里商品链接的前缀，后接 URL 编码的商品 JSON */
    public static final String SCHEME_PAY_DATA = "fangarden2pm://paydata/";

    private static final String WX_SHARE_MSG_URL = HttpUtils.URL_HOST + "star/statuses/share?sid=";

    private ConfigUtils()
    {
    }

    /**
     * 分享到微信等的消息网页地址
     */
    public static String getWxShareUrl(String msgId)
    {
        // The message id is appended after "sid=" as given. An id of 123 gives the host followed
        // by "star/statuses/share?sid=123".
        return WX_SHARE_MSG_URL + msgId;
    }
}
