// Stand-in for the Tencent Weibo SDK's Util as the app uses it: the SDK's persisted sign-in values
// (SharedPreferences), the app's key and secret, and the app's per-user copies of the token.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps two SharedPreferences files: the SDK's own values under their plain names, and the app's
 * token copies under each of the six USER_KEYS with the uid appended (uid 42 stores
 * tencent_token42). clearSharePersistent clears only the first file, and a missing value reads as
 * "".
 */
public class TencentUtil {

    /** Placeholders: the app's own Tencent key and secret are not in the code and none is needed here. */
    private static final String APP_KEY = "801000001";

    private static final String APP_SECRET = "standin-secret";

    private static final String PREFS = "tencent_weibo_sdk";

    private static final String PREFS_USERS = "tencent_weibo_users";

    private static final String[] USER_KEYS = { "tencent_token", "tencent_expires_in", "tencent_open_uid",
            "tencent_refresh_token", "tencent_client_id", "tencent_authorizetime" };

    public static void saveSharePersistent(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getSharePersistent(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void clearSharePersistent(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static String getAppKey() {
        return APP_KEY;
    }

    public static String getAppSecret() {
        return APP_SECRET;
    }

    public static void putTencentAccessToken(Context context, String token, String expiresIn, String openId,
            String refreshToken, String clientId, String authorizeTime, long uid) {
        String[] values = { token, expiresIn, openId, refreshToken, clientId, authorizeTime };
        SharedPreferences.Editor e = context.getSharedPreferences(PREFS_USERS, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < USER_KEYS.length; i++) {
            e.putString(USER_KEYS[i] + uid, values[i]);
        }
        e.commit();
    }

    public static HashMap<String, String> getTencentAccessToken(Context context, long uid) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_USERS, Context.MODE_PRIVATE);
        HashMap<String, String> map = new HashMap<String, String>();
        for (String key : USER_KEYS) {
            map.put(key, sp.getString(key + uid, ""));
        }
        return map;
    }

    public static void clearUserTencentInfo(Context context, String uid) {
        SharedPreferences.Editor e = context.getSharedPreferences(PREFS_USERS, Context.MODE_PRIVATE).edit();
        for (String key : USER_KEYS) {
            e.remove(key + uid);
        }
        e.commit();
    }
}
