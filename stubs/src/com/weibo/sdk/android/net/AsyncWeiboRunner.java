// Stand-in for the Sina Weibo SDK 2.x AsyncWeiboRunner together with the Weibo open API it calls:
// nothing leaves this machine. Each request is answered on a worker thread, as the SDK does, from
// its own parameters:
//   oauth2/authorize     -> {"code"} (response_type=token: the token answer below at once)
//   oauth2/access_token  -> {"access_token","expires_in","uid"} derived from client_id and code
//   statuses/update.json, upload.json, upload_url_text.json -> the new status {"id","text",...}
// Missing values give the API's JSON error body in a WeiboException; an upload whose file can't
// be read gives an IOException.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class AsyncWeiboRunner {

    /** Lifetime of an issued token, in seconds (30 days). */
    private static final long TOKEN_LIFETIME = 30L * 24 * 3600;

    public static void request(final String url, final WeiboParameters params, final String httpMethod,
            final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // httpMethod is ignored in this stub, unlike the SDK, which sends the request
                    // as GET or POST as asked.
                    listener.onComplete(answer(url, params).toString());
                } catch (WeiboException e) {
                    listener.onError(e);
                } catch (IOException e) {
                    listener.onIOException(e);
                } catch (JSONException e) {
                    listener.onIOException(new IOException(e.getMessage()));
                }
            }
        }.start();
    }

    private static JSONObject answer(String url, WeiboParameters p) throws WeiboException, IOException, JSONException {
        String path = url.replaceFirst("^https?://[^/]+", "");
        if (path.endsWith("/oauth2/authorize")) {
            String clientId = need(p, "client_id", path);
            String code = md5("code|" + clientId + "|" + p.getValue("redirect_uri") + "|" + p.getValue("packagename")
                    + "|" + p.getValue("key_hash")).substring(0, 16);
            return "token".equals(p.getValue("response_type")) ? token(clientId, code) : new JSONObject().put("code", code);
        }
        if (path.endsWith("/oauth2/access_token")) {
            if (!"authorization_code".equals(p.getValue("grant_type"))) {
                throw error(21323, "unsupported_grant_type", path);
            }
            return token(need(p, "client_id", path), need(p, "code", path));
        }
        if (path.startsWith("/2/statuses/")) {
            need(p, "access_token", path);
            String status = need(p, "status", path);
            JSONObject s = new JSONObject().put("id", new BigInteger(md5(status + "|" + p.getValue("access_token") + "|"
                    + System.nanoTime()).substring(0, 15), 16).toString()).put("text", status);
            if (path.endsWith("/upload.json")) {
                File f = new File(need(p, "pic", path));
                if (!f.canRead()) {
                    throw new FileNotFoundException(f.getPath());
                }
                s.put("original_pic", f.getName());
            } else if (path.endsWith("/upload_url_text.json")) {
                s.put("original_pic", need(p, "url", path));
            }
            return s;
        }
        throw error(10020, "request api not found", path);
    }

    private static JSONObject token(String clientId, String code) throws JSONException {
        String h = md5("token|" + clientId + "|" + code);
        long uid = 1000000000L + new BigInteger(h.substring(24), 16).longValue() % 9000000000L;
        return new JSONObject().put("access_token", "2.00" + h.substring(0, 24)).put("expires_in", TOKEN_LIFETIME)
                .put("remind_in", String.valueOf(TOKEN_LIFETIME)).put("uid", String.valueOf(uid));
    }

    private static String need(WeiboParameters p, String key, String path) throws WeiboException {
        String v = p.getValue(key);
        if (v == null || v.length() == 0) {
            throw "access_token".equals(key) ? error(21332, "invalid_access_token", path)
                    : error(10016, "miss required parameter (" + key + ")", path);
        }
        return v;
    }

    private static WeiboException error(int code, String error, String path) {
        try {
            return new WeiboException(new JSONObject().put("error", error).put("error_code", code).put("request", path)
                    .put("error_description", error).toString(), code);
        } catch (JSONException e) {
            return new WeiboException(error, code);
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
