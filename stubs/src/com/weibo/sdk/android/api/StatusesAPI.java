// Stand-in for the Sina Weibo SDK 2.x StatusesAPI: posts a status (plain, with a picture file, or
// with a picture URL) through AsyncWeiboRunner; the answer reaches the RequestListener.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Each call builds one WeiboParameters (access_token, empty for a null token, then status, then
 * lat and long only if non-empty, then pic or url) and POSTs it to SERVER_URL plus that method's
 * file.
 */
public class StatusesAPI {

    private static final String SERVER_URL = "https://api.weibo.com/2/statuses/";

    private final Oauth2AccessToken mToken;

    public StatusesAPI(Oauth2AccessToken token) {
        mToken = token;
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        post("update.json", params(content, lat, lon), listener);
    }

    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        WeiboParameters p = params(content, lat, lon);
        p.add("pic", file);
        post("upload.json", p, listener);
    }

    public void uploadUrlText(String status, String imageUrl, String lat, String lon, RequestListener listener) {
        WeiboParameters p = params(status, lat, lon);
        p.add("url", imageUrl);
        post("upload_url_text.json", p, listener);
    }

    private WeiboParameters params(String status, String lat, String lon) {
        WeiboParameters p = new WeiboParameters();
        p.add("access_token", mToken == null ? "" : mToken.getToken());
        p.add("status", status);
        if (lat != null && lat.length() > 0) {
            p.add("lat", lat);
        }
        if (lon != null && lon.length() > 0) {
            p.add("long", lon);
        }
        return p;
    }

    private void post(String api, WeiboParameters p, RequestListener listener) {
        AsyncWeiboRunner.request(SERVER_URL + api, p, "POST", listener);
    }
}
