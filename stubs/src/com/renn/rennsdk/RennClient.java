// Stand-in for the Renren SDK's RennClient. login() stands in for Renren's sign-in page: it signs
// in at once, keeps a token and user id derived from the app id, key, scope and package (in
// SharedPreferences, so the session outlives the process as the SDK's does), and tells the
// LoginListener on the main thread; without an app id and key it reports a cancelled login.
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.security.MessageDigest;

public class RennClient {

    public interface LoginListener {

        void onLoginSuccess();

        void onLoginCanceled();
    }

    private static RennClient sInstance;

    private final Context mContext;

    private final SharedPreferences mPrefs;

    private final RennService mService = new RennService(this);

    private String mAppId = "";

    private String mApiKey = "";

    private String mScope = "";

    private LoginListener mLoginListener;

    private RennClient(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("renren_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized RennClient getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new RennClient(app);
        }
        return sInstance;
    }

    public void init(String appId, String apiKey, String secretKey) {
        mAppId = appId == null ? "" : appId;
        mApiKey = apiKey == null ? "" : apiKey;
    }

    public void setScope(String scope) {
        mScope = scope == null ? "" : scope;
    }

    public void setLoginListener(LoginListener listener) {
        mLoginListener = listener;
    }

    public void login(Activity activity) {
        final LoginListener listener = mLoginListener;
        final boolean ok = mAppId.length() > 0 && mApiKey.length() > 0;
        if (ok) {
            String h = md5(mAppId + "|" + mApiKey + "|" + mScope + "|" + activity.getPackageName());
            long uid = 200000000L + Long.parseLong(h.substring(0, 7), 16);
            mPrefs.edit().putString("access_token", "renn-" + h).putString("uid", String.valueOf(uid)).commit();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    listener.onLoginSuccess();
                } else {
                    listener.onLoginCanceled();
                }
            }
        });
    }

    public void logout() {
        mPrefs.edit().clear().commit();
    }

    public boolean isLogin() {
        return mPrefs.contains("access_token");
    }

    /** Only Renren's sign-in screen answers here, and the stand-in starts none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public RennService getRennService() {
        return mService;
    }

    /** The signed-in user's id, or null. */
    String getUid() {
        return mPrefs.getString("uid", null);
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
