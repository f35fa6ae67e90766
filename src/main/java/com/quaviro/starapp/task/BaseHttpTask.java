/*
 * Runs one HTTP request off the main thread and turns the reply into a result for ITaskListener
 * callbacks. doInBackground checks the network, sends the request synchronously through
 * HttpRequestHelper and hands the reply text to parseResult. parseResult sorts that text into a
 * failure marker, empty data, an ErrorInfo, or a JSONObject or JSONArray passed to the overridable
 * processData methods. Subclasses store what they build in mResult and return true on success.
 * setListnerResult then gives mResult and the request's url type to each listener, with code 0 for
 * success or 1 for failure.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.ErrorInfo;
import com.quaviro.starapp.httputils.HttpRequestHelper;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.imagecache.AsyncTask;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpTask extends AsyncTask<ITaskListener, Integer, Integer> {
	
	protected HttpUtils mUtils;
	/**
	 * Result handed to listeners; it also holds failure markers such as net_none, net_failed or
	 * net_empty_data, or an ErrorInfo.
	 */
	protected Object mResult = null;
	private ITaskListener[] mListeners;
	
	public BaseHttpTask(Context context, HttpUtils utils) {
		mUtils = utils;
	}
	
	/**
	 * Hook for answering from local data before the network. The return value only decides whether
	 * the no-network branch below is skipped, and the request is still sent whenever the network
	 * is up.
	 */
	protected boolean processLocal() {
		return true;
	}
	
	protected void processNetFailed() {
		setListnerResult(false);
	}
	
	protected void setListnerResult(boolean success) {
		if (mListeners != null) {
			for (int i = 0; i < mListeners.length; i++) {
				if (mListeners[i] != null) {
					if (success) {
						mListeners[i].onTaskFinish(0, mUtils.mUrlType, mResult);
					} else {
						mListeners[i].onTaskFinish(1, mUtils.mUrlType, mResult);
					}
				}
			}
		}
	}
	
	protected boolean processData(JSONObject data) {
		mResult = data;
		return true;
	}
	
	protected boolean processData(JSONArray data) {
		mResult = data;
		return true;
	}
	
	protected boolean processEmptyData() {
		mResult = "net_empty_data";
		return false;
	}
	
	@Override
	protected Integer doInBackground(ITaskListener... listeners) {
		// With no listener, or a null first listener, the task does nothing and returns 0.
		if (listeners.length == 0 || listeners[0] == null) {
			return 0;
		} else {
			LogUtil.i("请求参数：" + mUtils.toString());
			mListeners = listeners;
			if (processLocal()) {//从本地构造数据
				
			} else if (!UtilsHelper.isNetValid()) {
				mResult = "net_none";
				setListnerResult(false);
			}
			if (UtilsHelper.isNetValid()) {
				String data = HttpRequestHelper.getInstance().syncHttpRequest(
						mUtils.mUrl, mUtils.mAuthValue, mUtils.mParams, mUtils.isPost);
				if (parseResult(data)) {//数据解析成功，直接返回给调用者
					setListnerResult(true);
				} else {//处理网络请求失败
					processNetFailed();
				}
			} else {
				processNetFailed();
			}
		}
		return 0;
	}
	
	/**
	 * 得到返回结果
	 */
	private boolean parseResult(String data) {
		boolean result = false;
		LogUtil.i(mUtils.mUrl + "，返回数据:" + data);
		// A reply equal to net_failed is kept as the result and, because result stays false, is
		// reported as failure.
		if (!Utils.isEmpty(data) && data.equals("net_failed")) {
			mResult = data;
		} else if (Utils.isEmpty(data)) {
			result = processEmptyData();
		} else {
			try {
				//推送特殊处理
				if (mUtils.mUrlType == 1003 && data.contains("PushStreamManager")) {
					data = data.replace("PushStreamManager[0].wrapper.onmessage(", "").replace(",]);", "]")
							.replace("'{", "{").replace("}'", "}");
				}
				JSONObject jsonData = new JSONObject(data);
				// A JSON object with error_code becomes an ErrorInfo result and counts as failure,
				// so processData is never called for it.
				if (jsonData.has("error_code")) {//错误信息处理
					ErrorInfo error = new ErrorInfo();
					error.fromJson(jsonData);
					mResult = error;
				} else {
					result = processData(jsonData);
				}
			} catch (JSONException e) {
				// Text that is not a JSON object is retried as an array; if that also fails, only
				// the message is logged and the result stays false.
				try {
					JSONArray jsonArray = new JSONArray(data);
					result = processData(jsonArray);
				} catch (JSONException e1) {
					LogUtil.i(e1.getMessage());
				}
				
			}
		}
		return result;
	}
}
