/*
 * Hosts a WebView whose address and link handling are chosen by URL_TYPE from the launching
 * intent. The pay list type builds an address with the user's access token and loads it with an
 * Authorization header. The wap pay type adds an order ID, keeps links inside the WebView, and
 * closes the screen when a callback page starts. Any other type loads the WEB_URL extra and sends
 * further links to the default browser. initialize configures the view and picks the
 * WebViewClient. loadUrl, which the retry button also calls, either loads the page or shows the
 * network error panel.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.utils.ConfigUtils;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity
{
    private WebView mWebView;
    /**
     * Built once in initialize from the type and token, then reused by every loadUrl call,
     * including retries.
     */
    private String  mUrl;
    /**
     * Chooses both the address built in initialize and the loading path taken in loadUrl.
     */
    private int     mType;

    // 要与Activity互相传递的参数
    
    /**
     * WebView显示的URL
     */
    public static final String WEB_URL         = "web_url";

    /**
     * WebView的标题
     */
    public static final String WEB_TITLE       = "web_title";

    /**
     * WebView显示URL的类型
     */
    public static final String URL_TYPE        = "url_type";

    /**
     * 手机支付时用到的订单ID
     */
    public static final String SUBJECT_ID      = "subject_id";

    /**
     * 默认的URL
     */
    public static final int    URL_TYPE_WEB     = 1;

    /**
     * 支付链接的返回类型
     */
    public static final int    URL_TYPE_PAY     = 2;

    /**
     * 手机支付链接的返回类型
     */
    public static final int    URL_TYPE_PAY_WAP = 3;

    /**
     * 点击返回按钮返回，重试按钮点击时重新加载
     */
    @Override
    public void onClick(final View v)
    {
        if (v != null)
        {
            switch (v.getId())
            {
                case R.id.iv_title_left:
                case R.id.iv_net_back:
                    finish();
                    break;
                case R.id.iv_net_retry:
                    loadUrl();
                    break;
            }

        }
    }

    @Override
    protected void initialize(Bundle savedInstanceState)
    {
        setContentView(R.layout.act_webview);

        // 初始化标题栏
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        // 初始化参数
        Intent intent = getIntent();
        // With a null intent nothing is set up and mWebView stays null; loadUrl checks for that
        // before loading.
        if (intent != null)
        {
            mWebView = (WebView)findViewById(R.id.webview_news);
            // 滚动条覆盖显示在内容区域外侧
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.requestFocusFromTouch();

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setLightTouchEnabled(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginsEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // A missing extra falls back to URL_TYPE_PAY rather than URL_TYPE_WEB, so a launch
            // without a type opens the pay list.
            mType = intent.getIntExtra(URL_TYPE, URL_TYPE_PAY);

            // 支付列表
            if (mType == URL_TYPE_PAY)
            {
                String token = UserDataController.getInstance().getYytToken().yytToken;

                // No WebViewClient is set for this type, so the link handling and loading-view
                // start of the other two types do not apply.
                mUrl = ConfigUtils.CABINET_PAY_WEBVIEW + "?access_token=" + token;
                ViewUtils.setTextView(findViewById(R.id.tv_title_mid), getString(R.string.title_pay_list));
            }

            // 手机支付
            else if (mType == URL_TYPE_PAY_WAP)
            {
                ViewUtils.setTextView(findViewById(R.id.tv_title_mid), getString(R.string.title_wap_pay));
                String orderId = intent.getStringExtra(SUBJECT_ID);
                String urlHead = HttpUtils.CABINET_PAY_WAP_URL;

                mUrl = urlHead + "?access_token="
                        + UserDataController.getInstance().getYytToken().yytToken
                        + "&orderId=" + orderId;
                // Runs before loadUrl, so the first page load already goes through this client.
                processPayWap();
            }

            // 其他链接
            else
            {
                mUrl = intent.getStringExtra(WEB_URL);
                int title = intent.getIntExtra(WEB_TITLE, 0);
                // The WEB_TITLE value is an int passed to setBackgroud for the title view; it is 0
                // when the extra is absent.
                ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), title);
                processOtherUrl();
            }

            mWebView.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onProgressChanged(WebView view, int newProgress)
                {
                    super.onProgressChanged(view, newProgress);
                    LogUtil.i("newProgress:" + newProgress);
                    // Progress runs from 0 to 100, so hiding the loading view above 90 removes it
                    // just before the page fully finishes.
                    if (newProgress > 90)
                    {
                        ctrlLoadingView(false);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title)
                {
                    super.onReceivedTitle(view, title);
                }
            });
            loadUrl();
        }
    }

    /**
     * 加载URL
     */
    private void loadUrl()
    {
        // Looked up here when still null, so the retry path has it even if it was never set
        // before.
        if (mLoadingView == null)
            mLoadingView = findViewById(R.id.rl_loading);

        // Hidden first, so a retry that succeeds does not leave the error panel on top.
        findViewById(R.id.ll_net_error).setVisibility(View.GONE);
        if (Utils.isNetValid(this))
        {
            if (mWebView != null)
            {
                if (mType == URL_TYPE_PAY)
                {
                    Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                    // Only the pay list type sends this header; the other types load without extra
                    // headers.
                    additionalHttpHeaders.put("Authorization", HttpUtils.OAUTH_BEARER_HEADER);

                    // 不记录带access_token的完整地址
                    LogUtil.i("loadUrl:" + ConfigUtils.CABINET_PAY_WEBVIEW);
                    mWebView.loadUrl(mUrl, additionalHttpHeaders);
                }
                else
                {
                    // For the wap type only the base address is logged, which keeps the token and
                    // order ID out of the log.
                    LogUtil.i("loadUrl:" + (mType == URL_TYPE_PAY_WAP ? HttpUtils.CABINET_PAY_WAP_URL : mUrl));
                    mWebView.loadUrl(mUrl);
                }
            }
        }
        else
        {
            LogUtil.i("Utils.isNetValid false");
            ctrlLoadingView(false);
            findViewById(R.id.ll_net_error).setVisibility(View.VISIBLE);
            // The retry and back listeners are attached only when the error panel is shown; retry
            // calls loadUrl again.
            ViewUtils.setClickListener(findViewById(R.id.iv_net_retry), this);
            ViewUtils.setClickListener(findViewById(R.id.iv_net_back), this);
        }
    }

    private void processPayWap()
    {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                LogUtil.i("loadUrl:" + url);
                // The URL is loaded here, and true stops the WebView from loading it itself.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                ctrlLoadingView(true);

                // 支付回调页面出现时关闭
                if (url.contains("servlet/WapCallBack"))
                {
                    WebViewActivity.this.finish();
                }
                // Only the part before the first '?' is logged, which drops the query string
                // holding the token.
                LogUtil.i("start:" + url.split("\\?")[0]);
            }
        });
    }

    private void processOtherUrl()
    {
        mWebView.setWebViewClient(new WebViewClient() {

            // 拦截跳转，用默认浏览器打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                LogUtil.i("loadUrl:" + url);
                // Every link followed from the first page opens outside the app; only the initial
                // address is shown in the WebView.
                UtilsHelper.openUrlByDefaultBrowser(WebViewActivity.this, url);
                return true;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                ctrlLoadingView(true);
                LogUtil.i("start:" + url);
            }
        });
    }

}
