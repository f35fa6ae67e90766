/*
 * Holds a video's title, app name and URL, and pulls the videoId and br query values out of the
 * URL when it is set.
 */
package com.quaviro.starapp.entity;

import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.io.Serializable;

public class MVInfo implements Serializable {
    private static final long serialVersionUID = -7722221534212759238L;
    private String vid;
    private String bitrate;
    private String url;
    private String title;
    private String appName;

    public String getUrl() {
        return url;
    }

    /**
     * This also derives vid and bitrate from the query string. Each stops at the next "&", so
     * "...br=2&x=1" gives bitrate "2". An empty url leaves both unchanged.
     */
    public void setUrl(String url) {
        this.url = url;
        if (!Utils.isEmpty(url)) {
            if (url.contains("videoId=")) {
                // Uses the first videoId= occurrence: "videoId=v1&br=2" gives vid "v1", and a URL
                // without that key keeps the previous vid.
                vid = url.substring(url.indexOf("videoId=") + "videoId=".length(), url.length()).split("&")[0];
                LogUtil.i("vid:" + vid);
            }
            // As with vid, a URL lacking br= leaves the old bitrate in place.
            if (url.contains("br=")) {
                String temp = url.substring(url.indexOf("br=") + "br=".length(), url.length());
                LogUtil.i("temp:" + temp);
                int index = temp.indexOf("&");
                // With no & after it, the rest of the URL is the bitrate, so "...br=720" gives
                // "720".
                bitrate = index >= 0 ? temp.substring(0, index) : temp;
                LogUtil.i("bitrate:" + bitrate);
            }
        }

    }

    public String getBitrate() {
        return bitrate;
    }

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

}
