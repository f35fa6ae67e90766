/*
 * Holds the configuration that StarAppMain.init reads. The log tag and path are fixed constants,
 * while the debug flag, app id, channel id, basic key and test flag are set by the caller and
 * default to false or "". It also holds shared endpoint URLs and the server error codes that
 * callers compare results against.
 */
package com.quaviro.starapp;

import com.quaviro.tools.utils.Base64;

public class StarAppParams
{

    public static final String LOG_TAG = "yyt";//log日志TAG
    public static final String LOG_PATH = "/yinyuetai/starapp/";
    public static final String URL_RULE = "http://api.example/artist/rule";
    public static final String URL_COPYRIGTH = "http://api.example/artist/copyright";
    public static final int ERROR_TOKEN_OVER = 20326;//凭证过期
    public static final int ERROR_LOG_OUT = 20314;
    public static final int ERROR_OVER_TIME = 30112;//严重超时
    public static final int ERROR_REPORT_MSG_OVER = 30116;
    public static final int ERROR_REPORT_MSG_REPEAT = 30115;

    /**
     * Returns the static constant whatever the instance holds; it is appended to a directory path,
     * so it keeps its leading and trailing slashes.
     */
    public String getLog_path()
    {
        return LOG_PATH;
    }

    public String getLog_tag()
    {
        return LOG_TAG;
    }

    public StarAppParams()
    {
    }

    private boolean debugable = false;
    private String app_id = "";
    private String channel_id = "";
    private String basic_key = "";
    private boolean is_test = false;


    public boolean isDebugable()
    {
        return debugable;
    }

    public void setDebugable(boolean debugable)
    {
        this.debugable = debugable;
    }

    public String getApp_id()
    {
        return app_id;
    }

    public void setApp_id(String app_id)
    {
        this.app_id = app_id;
    }

    public String getChannel_id()
    {
        return channel_id;
    }

    public void setChannel_id(String channel_id)
    {
        this.channel_id = channel_id;
    }

    public String getBasic_key()
    {
        return basic_key;
    }

    public void setBasic_key(String basic_key)
    {
        this.basic_key = basic_key;
    }

    /**
     * Builds an HTTP Basic authorization value from basic_key, encoded with the platform default
     * charset. StarAppMain.init stores the result in HttpUtils.OAUTH_BASIC_HEADER.
     */
    public String getBasicHeader()
    {
        // 2 = no line wrapping
        return "Basic " + Base64.encodeToString(basic_key.getBytes(), 2);
    }

    public boolean isIs_test()
    {
        return is_test;
    }

    public void setIs_test(boolean is_test)
    {
        this.is_test = is_test;
    }
}
