/*
 * Single shared entry point for HTTP calls, holding an async client for callback-based requests
 * and a blocking client that returns the response body as a string. Every request carries headers
 * built from the optional user token plus App-Id, Device-Id and Device-V from DeviceInfoUtils.
 * DeviceInfoUtils.getDeviceInfo should therefore run first, or those headers carry empty strings.
 * release drops both clients and the instance, so the next getInstance builds fresh ones.
 */
package com.quaviro.starapp.httputils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HttpRequestHelper {

	// 当网络请求不到任何数据时，返回的字符串
	public static final String						NET_EMPTY_DATA	= "net_empty_data";
	// 当网络请求失败或者超时时，返回的 "net_failed"字符串
	public static final String						NET_FAILED		= "net_failed";
	// 当没有网络时，直接返回的字符串
	public static final String						NET_NONE		= "net_none";
	
	public static final String						UPLOAD_FAILED		= "upload_failed";

	private static HttpRequestHelper				mInstance;
	/**
	 * Both clients send this fixed user agent, set once in the constructor.
	 */
	private static String							UA				= "Mozilla/5.0(Linux;U; Android 2.2.1; en-us; Nexus One Build/FRG83) AppleWebKit/533.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1";

	// 异步请求，主要用于handler
	private AsyncHttpClient							mAsyncClient	= new AsyncHttpClient();
	// 同步请求，主要用于返回json数据，上传图片等耗时长的任务
	private SyncHttpClient							mSynClient		= new SyncHttpClient() {

																				@Override
																				public String onRequestFailed(Throwable error, String content) {
																					// On failure the blocking client returns the
																					// response body if there is one, else NET_FAILED, so
																					// callers always get a string and tell failure apart
																					// by comparing it with NET_FAILED.
																					if (error != null) {
																						error.printStackTrace();
																						LogUtil.i("onFailure:Throwable:" + error.getMessage());
																					}
																					return Utils.isEmpty(content) ? NET_FAILED : content;
																				}

																			};

	private HttpRequestHelper() {
		mSynClient.setUserAgent(UA);
		mAsyncClient.setUserAgent(UA);
	};

	public static HttpRequestHelper getInstance() {
		// Creates the instance lazily under the class lock, checking twice so the lock is taken
		// only while the instance is missing.
		if (mInstance == null) {
			synchronized ((HttpRequestHelper.class)) {
				if (mInstance == null) {
					synchronized (HttpRequestHelper.class) {
						mInstance = new HttpRequestHelper();
					}
				}
			}
		}
		return mInstance;
	}

	public void release() {
		mAsyncClient = null;
		mSynClient = null;
		mInstance = null;
	}

	public void cancelRequest(Context context) {
		// Cancels the async requests tied to this context; the true argument lets requests already
		// running be interrupted.
		mAsyncClient.cancelRequests(context, true);
	}

	public void addGetRequest(Context context, String url, String userToken, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		LogUtil.i("addGetRequest:" + url);
		mAsyncClient.get(context, url, generateHeaders(userToken), params, responseHandler);
	}

	public void addPostRequest(Context context, String url, String userToken, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		LogUtil.i("addPostRequest:" + url);
		// The null argument is the content type.
		mAsyncClient.post(context, url, generateHeaders(userToken), params, null, responseHandler);
	}

	public String syncHttpRequest(String url, String userToken, RequestParams params, boolean isPost) {
		// Blocks the calling thread until the response arrives and returns its body; cancelRequest
		// acts only on the async client and does not reach these requests.
		return isPost ? mSynClient.post(null, url, generateHeaders(userToken), params) : mSynClient.get(null, url, generateHeaders(userToken), params);
	}

	private Header[] generateHeaders(String userToken) {
		List<BasicHeader> list = new ArrayList<BasicHeader>();
		// Authorization is added only for a non-empty token. The device headers are read, and the
		// identity string logged, on every call.
		if (!Utils.isEmpty(userToken)) {
			list.add(new BasicHeader("Authorization", userToken));
		}
		LogUtil.i(DeviceInfoUtils.logString());
		list.add(new BasicHeader("App-Id", DeviceInfoUtils.getAppId()));
		list.add(new BasicHeader("Device-Id", DeviceInfoUtils.getDeviceId()));
		list.add(new BasicHeader("Device-V", DeviceInfoUtils.getDeviceV()));
		// Copies the list into a BasicHeader array of the same size: 4 headers with a token, 3
		// without.
		Header[] headers = new BasicHeader[list.size()];
		for (int i = 0; i < list.size(); i++)
			headers[i] = list.get(i);
		list.clear();
		return headers;
	}
}
