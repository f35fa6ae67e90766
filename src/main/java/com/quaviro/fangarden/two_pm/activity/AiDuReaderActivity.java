/*
 * Shows a reader web page in a WebView and guards each load with a timeout. initialize builds the
 * reader URL from device info, the user's token and uid, and optional chapter and comment ids,
 * then loadUrl starts the load and arms a delayed message; onPageFinished cancels it, otherwise
 * the handler swaps the loading view for a network-error panel whose retry button reloads
 * mLoadUrl. Link taps on the reader's host over http or https reload in place, and other links are
 * handed to an outside viewer. Page script calls back through the "ReaderAct" bridge to show
 * toasts, close the screen or open a profile.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.httputils.DeviceInfoUtilsV1;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class AiDuReaderActivity extends BaseActivity {
    public static final String CONTENT_ITEM_CID    = "CONTENT_ITEM_CID";
    public static final String CONTENT_ITEM_DATAID = "CONTENT_ITEM_DATAID";
    WebView                    mReaderView;
    private String             mWebViewUrl;
    private String             mLoadUrl;
    private String             access_token        = "";
    /**
     * Delay in milliseconds before a load counts as failed: 20 * 1000 = 20000 ms.
     */
    private int                timeout             = 20 * 1000;

    /**
     * Runs only when the what=1 message sent by loadUrl was not removed in time, meaning no page
     * finished within timeout, so the error panel and its retry and back listeners are set up.
     * msg.what is not checked.
     */
    public Handler              mTimerHandler       = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ctrlLoadingView(false);
            findViewById(R.id.ll_net_error).setVisibility(View.VISIBLE);
            ViewUtils.setClickListener(findViewById(R.id.iv_net_retry), AiDuReaderActivity.this);
            ViewUtils.setClickListener(findViewById(R.id.iv_net_back), AiDuReaderActivity.this);
        };
    };

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_aidureader);
        Intent intent = getIntent();
        // Both ids default to 0 and are added only when both are nonzero, e.g. cid=5 with dataid=0
        // adds neither.
        Long cid = 0l;
        Long dataid = 0l;

        mReaderView = (WebView) findViewById(R.id.view_aidu_reader);
        mReaderView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mReaderView.setFocusable(false);

        StringBuilder sBuider = new StringBuilder();
        // The device info follows "?" directly, so every later parameter is added with a leading
        // "&".
        sBuider.append("http://sapi.musicsite.example/reader").append("?").append(DeviceInfoUtilsV1.getDeviceInfo());
        access_token = UserDataController.getInstance().getYytToken().yytToken;
        // addParam drops empty values, so an empty token leaves the access_token key out of the
        // URL.
        sBuider = addParam(sBuider, "&access_token=", access_token);
        sBuider = addParam(sBuider, "&uid=", UserDataController.getInstance().getYytToken().yytUid + "");

        if (intent != null) {
            cid = intent.getLongExtra(CONTENT_ITEM_CID, 0);
            dataid = intent.getLongExtra(CONTENT_ITEM_DATAID, 0);
            if (cid != 0 && dataid != 0) {
                sBuider = addParam(sBuider, "&charpterId=", "" + dataid);
                sBuider = addParam(sBuider, "&commentId=", "" + cid);
            }
        }
        mWebViewUrl = sBuider.toString();
        // The clients and bridge are set before the first load so that its callbacks reach them.
        webViewInit();
        loadUrl(mWebViewUrl);
    }

    private void loadUrl(String url) {
        // the url carries the access token, so it is not logged
        LogUtil.i("loadUrl");
        // Kept so retry reloads the last requested URL, which may be a link followed inside the
        // page rather than the first URL.
        mLoadUrl = url;
        if (mLoadingView == null) {
            mLoadingView = findViewById(R.id.rl_loading);
        }
        findViewById(R.id.ll_net_error).setVisibility(View.GONE);

        if (Utils.isNetValid(this)) {
            if (mReaderView != null) {
                // Clears any pending timeout first, so at most one timer is queued for the latest
                // load.
                mTimerHandler.removeMessages(1);
                mReaderView.loadUrl(mLoadUrl);
                Message msg = new Message();
                msg.what = 1;
                mTimerHandler.sendMessageDelayed(msg, timeout);
            }
        } else {
            // Without a network nothing is loaded and the error panel is shown at once, with no
            // timer.
            LogUtil.i("Utils.isNetValid false");
            ctrlLoadingView(false);
            findViewById(R.id.ll_net_error).setVisibility(View.VISIBLE);
            ViewUtils.setClickListener(findViewById(R.id.iv_net_retry), AiDuReaderActivity.this);
            ViewUtils.setClickListener(findViewById(R.id.iv_net_back), AiDuReaderActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only retry and back are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_net_retry:
                loadUrl(mLoadUrl);
                break;
            case R.id.iv_net_back:
                finish();
                break;
            default:
                break;
        }

    }

    public void webViewInit() {
        mReaderView.getSettings().setJavaScriptEnabled(true);
        mReaderView.getSettings().setUseWideViewPort(true);
        mReaderView.getSettings().setLoadWithOverviewMode(true);
        // Page script reaches the JsObject methods under the name ReaderAct.
        mReaderView.addJavascriptInterface(new JsObject(), "ReaderAct");

        mReaderView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ctrlLoadingView(false);
                findViewById(R.id.ll_net_error).setVisibility(View.GONE);
                // A finished page cancels the pending timeout, so the error panel never appears
                // for it.
                mTimerHandler.removeMessages(1);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Returning true in both branches stops the WebView from loading on its own;
                // reader links go through loadUrl so they also get the loading state and timeout.
                if (isReaderUrl(url)) {
                    loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No app can open the link, so it is only logged and the page stays as is.
                        LogUtil.e("" + e);
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading view is looked up lazily here as in loadUrl, in case this callback
                // runs first.
                if (mLoadingView == null) {
                    mLoadingView = findViewById(R.id.rl_loading);
                }
                ctrlLoadingView(true);
            }
        });
        mReaderView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            };
        });
    }

    private class JsObject {

        @JavascriptInterface
        public void showSource(String html) {
            Log.d("content:", "====>html=" + html);
        }

        /** 类似Toast */
        @JavascriptInterface
        public void toastOnAndroid(String type, String msg) {
            // Any type other than "error" or "success" shows nothing.
            if ("error".equals(type)) {
                StarApp.getMyApplication().showWarnToast(msg);
            }
            if ("success".equals(type)) {
                StarApp.getMyApplication().showOkToast(msg);
            }
        }

        @JavascriptInterface
        public void webFinish() {
            // the bridge runs on its own thread; the WebView is used on the UI thread only
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cache is cleared after finish is requested.
                    finish();
                    mReaderView.clearCache(true);
                }
            });
        }

        /**
         * The profile screen gets the uid always, and the nickname only when the signed-in user's
         * own info is available.
         */
        @JavascriptInterface
        public void toPersonInfo(long yytUid, String nickName) {
            Intent intent = new Intent(AiDuReaderActivity.this, PersonInfoActivity.class);
            intent.putExtra("person_id", yytUid);
            UserModel userModel = UserDataController.getInstance().getSelfInfo();
            if (userModel != null) {
                intent.putExtra("person_name", nickName);
            }
            startActivity(intent);
        }

    }

    /**
     * A link counts as the reader's when its scheme is http or https and its host equals the host
     * of mWebViewUrl ignoring case; port and path are not compared, and a null url gives false.
     */
    private boolean isReaderUrl(String url) {
        if (url == null || mWebViewUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String readerHost = Uri.parse(mWebViewUrl).getHost();
        return scheme != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && host.equalsIgnoreCase(readerHost);
    }

    /**
     * Only the value is encoded with Uri.encode; the key is appended as given, and the same
     * builder is returned for chaining.
     */
    private StringBuilder addParam(StringBuilder url, String key, String value) {
        if (!Utils.isEmpty(value)) {
            url.append(key);
            url.append(Uri.encode(value));
        }
        return url;
    }

}
