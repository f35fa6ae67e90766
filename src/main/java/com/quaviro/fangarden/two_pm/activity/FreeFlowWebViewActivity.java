/*
 * Hosts a web page in a WebView whose address is built from the stored login token. If no phone
 * number is known yet, it first runs a key lookup and loads the page only when task result 157
 * arrives. Page scripts call back through the "jsObj" bridge. updateProductStatus saves a new
 * access token and posts it to the handler, which reloads the page and requests product status
 * (158). A status of "2" then requests common resources (6), whose hosts are copied into
 * HttpUtils. Every load goes through loadUrl, which remembers the address for retry and shows an
 * error panel when offline.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.acthelper.ProductStatusHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.acthelper.UnikeyHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.OrderController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.ProductStatusEntity;
import com.quaviro.starapp.entity.ResourceInfo;
import com.quaviro.starapp.httputils.DeviceInfoUtilsV1;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;
import com.quaviro.utils.EncryptJni;

/**
 * 免流量界面
 */

public class FreeFlowWebViewActivity extends BaseActivity implements View.OnClickListener
{
	private WebView mWebView = null;
	private static final int UPDATE_WEBVIEW = 0;
	
	private String mLoadUrl;
	
	
	@Override
	protected void initialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_free_webview);
		ViewUtils.setTextView(findViewById(R.id.tv_title_mid), getString(R.string.free_flow));
		// 隐藏登陆按钮
		ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		mWebView = (WebView) findViewById(R.id.order_webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.requestFocus();
		
		// An empty phone number means the page waits for the key lookup; processTaskFinish calls
		// showWebView when action 157 succeeds.
		String phone = OrderController.getInstance().getMobileEntity().getPhone();
		if (Utils.isEmpty(phone))
		{
			UnikeyHelper mHelper = new UnikeyHelper(mListener, this);
			mHelper.loadUnikey();
		}
		else
		{
			showWebView();
		}
		
		mWebView.setWebViewClient(new WebViewClient()
		{
			
			// Looks up the loading view on first use, so it exists before it is shown.
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
				if(mLoadingView== null){
					mLoadingView = findViewById(R.id.rl_loading);
				}
				ctrlLoadingView(true);
			};
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				LogUtil.i("链接webviewURL" + url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.i("webviewError:" + errorCode + ":" + description + ":" + failingUrl);
				ctrlLoadingView(false);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				handler.cancel(); // 证书无效时中止连接
			}
			
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// After each page finishes, injected script passes the document's html markup back
				// through the bridge's showSource, which only logs it.
				view.loadUrl("javascript:window.jsObj.showSource('<head>'+"
						+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				ctrlLoadingView(false);
			}
		});
		
		mWebView.requestFocusFromTouch();
		WebSettings ws = mWebView.getSettings();
		ws.setPluginsEnabled(true);
		ws.setJavaScriptEnabled(true); // 设置可以支持JS
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true); // 与setUseWideViewPort(boolean)一起跑
		// The name jsObj must match the one used by the injected script in onPageFinished; page
		// scripts reach JsObject's @JavascriptInterface methods through it.
		mWebView.addJavascriptInterface(new JsObject(), "jsObj");
	}

	private void showWebView()
	{
        // The file token and the login token are only logged for presence; the URL is always built
        // from the token held by UserDataController.
        String webviewToken = FileController.getInstance().getToken();
        LogUtil.i("存在文件中的token" + !Utils.isEmpty(webviewToken));
        LogUtil.i("登陆获得的token" + !Utils.isEmpty(UserDataController.getInstance().getYytToken().yytToken));
		String url = DeviceInfoUtilsV1.getWebViewUrl(UserDataController.getInstance().getYytToken().yytToken);
		loadUrl(url);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// The title-bar back and error-panel back buttons both close the screen; retry reloads
		// mLoadUrl, the last address given to loadUrl.
		switch (v.getId())
		{
			case R.id.iv_title_left:
			case R.id.iv_net_back:
				finish();
				break;
			case R.id.iv_net_retry:
				loadUrl(mLoadUrl);
				break;
			default:
				break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Bridge calls arrive here as messages, and the WebView is touched only on the
			// handler's thread; msg.obj carries the access token.
			if (msg.what == UPDATE_WEBVIEW)
			{
				LogUtil.i("UPDATE_WEBVIEW");
				// Reloads with a URL built from the new token, then requests product status, which
				// is answered as action 158 in processTaskFinish.
				loadUrl(DeviceInfoUtilsV1.getWebViewUrl((String) msg.obj));
				ProductStatusHelper mHelper = new ProductStatusHelper(FreeFlowWebViewActivity.this, mListener);
				mHelper.loadProductStatus();
			}
		}
	};

	/** js获得toke用来登录 */
	private class JsObject
	{
		@JavascriptInterface
		public String getFreeFlow()
		{
			return "0";
		}
		
		@JavascriptInterface
		public String getFreeFee()
		{
			return "0";
		}
		
		// 跳转到登录界面地址
		@JavascriptInterface
		public void intentToLogin()
		{
			// todo 引导用户进入到登录的页面
		}
		
		@JavascriptInterface
		public void intentFinish()
		{
			FreeFlowWebViewActivity.this.finish();
		}
		
		@JavascriptInterface
		public void toastOnAndroid(String flag, String msg)
		{
			// Only the flags "error" and "success" show a toast; any other flag is ignored.
			if ("error".equals(flag))
			{
				StarApp.getMyApplication().showWarnToast(msg);
			}
			if ("success".equals(flag))
			{
				StarApp.getMyApplication().showOkToast(msg);
			}
		}
		
		@JavascriptInterface
		// 要在端上调用
		public void updateProductStatus(String access_token)
		{
			LogUtil.i("access_token" + !Utils.isEmpty(access_token));
			// Stores the token in FileController first, then hands it to the handler for the
			// reload.
			FileController.getInstance().putToken(access_token);
			Message msg = new Message();
			msg.obj = access_token;
			msg.what = UPDATE_WEBVIEW;
			handler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public String encryptPhone(String phone)
		{
			// Returns the phone number encrypted natively with the device uid and a fixed code.
			return EncryptJni.encryptCode(DeviceInfoUtilsV1.getUid(), "10229002", phone);
		}

		public void addUmeng(String type, String param){
		}

		@JavascriptInterface
		public void displayDialog(String msg,String action, int kind){
			LogUtil.i("displayDialog:"+msg+",action:"+action+",type:"+kind);
			// Only kind 2 answers the page, by calling its dialogConfirmCallback with the escaped
			// action; String.valueOf turns a null action into "null" first.
			switch(kind){
				case 2:
					mWebView.loadUrl("javascript:dialogConfirmCallback('"+escapeJsString(String.valueOf(action))+"')");
					break;
				default:
					break;
			}
		}
		
		@JavascriptInterface
		public void showSource(String html)
		{
			Log.d("content:", "====>html=" + html); // 可调用当前界面中方法给数据
		}		
	}
	
	@Override
	protected void processTaskFinish(int resultCode, int action, Object entity)
	{
		super.processTaskFinish(resultCode, action, entity);
		// Result code 0 means success, and action tells which request finished: 157 is the key
		// lookup, 158 is product status and 6 is common resources. Any other code shows the entity
		// as an error toast.
		if (resultCode == 0)
		{
			if (157 == action)
			{
				showWebView();
		    }
			else if (action == 158)
			{
				ProductStatusEntity mEntity = (ProductStatusEntity)entity;
				// Status "2" sets IS_ORDER and fetches common resources, which come back as action
				// 6; any other status clears the flag. The flag is persisted either way.
				if("2".equals(mEntity.getProductStatus()))
				{
					HttpUtils.IS_ORDER = true;
					TaskHelper.getCommonResource(StarAppMain.mContext, mListener);
				}
				else 
				{
					HttpUtils.IS_ORDER = false;
				}
				FileController.getInstance().putOrder(HttpUtils.IS_ORDER);
			}
			else if(action == 6)
			{
				if (entity != null)
				{
					ResourceInfo mResource = (ResourceInfo)entity;
					String url = mResource.getFreeIp();
					if(!Utils.isEmpty(url))
					{
						HttpUtils.URL_ORDER_HOST = "http://"+url+"/";
					}
					url = mResource.getFreeUploadIp();
					if(!Utils.isEmpty(url))
					{
						HttpUtils.URL_HOST_UPLOAD_ORDER = url;
					}
				}
			}
		}
		else
		{
			StarApp.getMyApplication().showErrorToast(entity);
		}
	}

	private String escapeJsString(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
			{
				sb.append(c);
			}
			else
			{
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++)
				{
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	private void loadUrl(String url){
		LogUtil.i("loadUrl:"+url);
		// Stored before the network check so retry reloads this address even when this attempt
		// fails offline.
		mLoadUrl = url;
		if(mLoadingView== null){
			mLoadingView = findViewById(R.id.rl_loading);
		}
		findViewById(R.id.ll_net_error).setVisibility(View.GONE);
		// When offline, hides the loading view, shows the error panel and wires its retry and back
		// buttons to onClick.
		if(Utils.isNetValid(FreeFlowWebViewActivity.this))
		{
			if (mWebView != null)
			{
				mWebView.loadUrl(mLoadUrl);
			}
		}
		else {
			LogUtil.i("Utils.isNetValid false");
			ctrlLoadingView(false);		
			findViewById(R.id.ll_net_error).setVisibility(View.VISIBLE);
			ViewUtils.setClickListener(findViewById(R.id.iv_net_retry), this);
			ViewUtils.setClickListener(findViewById(R.id.iv_net_back), this);
		}
	}
}
