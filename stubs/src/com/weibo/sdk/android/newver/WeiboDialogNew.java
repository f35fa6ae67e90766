// Stand-in for the Sina Weibo SDK 2.x web sign-in dialog. It loads no page: the sign-in is granted
// at once and, like the page's redirect, hands the listener the authorization code that
// AsyncWeiboRunner issues for the dialog's URL parameters.
package com.weibo.sdk.android.newver;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class WeiboDialogNew extends Dialog {

    private final String mUrl;

    private final WeiboAuthListener mListener;

    private final Handler mMain = new Handler(Looper.getMainLooper());

    WeiboDialogNew(Context context, String url, WeiboAuthListener listener) {
        super(context);
        setTitle("新浪微博授权");
        mUrl = url;
        mListener = listener;
    }

    /**
     * The SDK's dialog opens a WebView on this URL and takes its result from the page's redirect;
     * this one shows a dialog holding only its title and dismisses it as soon as the direct
     * request answers.
     */
    @Override
    public void show() {
        super.show();
        Uri uri = Uri.parse(mUrl);
        WeiboParameters params = new WeiboParameters();
        for (String key : uri.getQueryParameterNames()) {
            params.add(key, uri.getQueryParameter(key));
        }
        AsyncWeiboRunner.request(mUrl.split("\\?")[0], params, "GET", new RequestListener() {
            @Override
            public void onComplete(String response) {
                final Bundle values = new Bundle();
                values.putString("code", code(response));
                finish(new Runnable() {
                    public void run() {
                        mListener.onComplete(values);
                    }
                });
            }

            @Override
            public void onComplete4binary(ByteArrayOutputStream responseOS) {
            }

            @Override
            public void onIOException(final IOException e) {
                finish(new Runnable() {
                    public void run() {
                        mListener.onError(new WeiboDialogError(e.getMessage(), -1, mUrl));
                    }
                });
            }

            @Override
            public void onError(final WeiboException e) {
                finish(new Runnable() {
                    public void run() {
                        mListener.onWeiboException(e);
                    }
                });
            }
        });
    }

    private static String code(String response) {
        try {
            return new JSONObject(response).optString("code");
        } catch (JSONException e) {
            return "";
        }
    }

    private void finish(final Runnable report) {
        mMain.post(new Runnable() {
            public void run() {
                dismiss();
                report.run();
            }
        });
    }
}
