// Stand-in for the Sina Weibo SDK 2.x Utility helpers (with the app's additions errorSAX and
// formBundle): network type, the app's signature hash, URL encoding, alerts, and the conversions
// between API answers, tokens and Bundles.
package com.weibo.sdk.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;

import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;

public class Utility {

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** MD5 (hex) of the package's first signing certificate, or "" when it has none. */
    public static String getSign(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] d = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }

    public static String encodeUrl(WeiboParameters parameters) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : parameters.keySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameters.getValue(key), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static void showAlert(Context context, String title, String text) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
    }

    /** The fields of a JSON error answer as Strings, or null when the text is no JSON object. */
    public static Bundle errorSAX(String response) {
        try {
            JSONObject json = new JSONObject(response);
            Bundle b = new Bundle();
            for (Iterator<String> it = json.keys(); it.hasNext();) {
                String key = it.next();
                b.putString(key, json.optString(key));
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /** The token as the sign-in listener receives it; expires_in is the seconds left. */
    public static Bundle formBundle(Oauth2AccessToken token) {
        Bundle b = new Bundle();
        b.putString("access_token", token.getToken());
        b.putString("expires_in", String.valueOf(Math.max(0, (token.getExpiresTime() - System.currentTimeMillis() + 999) / 1000)));
        b.putString("refresh_token", token.getRefreshToken());
        b.putString("uid", token.getUid());
        return b;
    }
}
