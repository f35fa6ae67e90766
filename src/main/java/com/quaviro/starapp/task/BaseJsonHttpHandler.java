/*
 * Base response handler for async-http JSON requests that records whether any status-code
 * onSuccess overload ran, and calls onFailed from onFinish when none did. The raw string reply is
 * parsed here and dispatched to the object, array or string overload, each of which sets the flag;
 * a parse error goes to onFailure instead. The one-argument onSuccess overloads are overridden to
 * do nothing, and the failure overloads log the throwable's message and the error body.
 */
package com.quaviro.starapp.task;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.quaviro.tools.utils.LogUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonHttpHandler extends JsonHttpResponseHandler {
	
	/**
	 * Stays false when parsing fails or no status-code onSuccess overload runs, which makes
	 * onFinish call onFailed.
	 */
	private boolean success = false;
	
	/**
	 * async-http 1.4.4 parses the reply on a thread of its own and reports it after onFinish; parse
	 * it here instead, so that the onSuccess variants run before onFinish.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseBody) {
		try {
			Object response = parseResponse(responseBody);
			if (response instanceof JSONObject) {
				onSuccess(statusCode, headers, (JSONObject) response);
			} else if (response instanceof JSONArray) {
				onSuccess(statusCode, headers, (JSONArray) response);
			} else {
				// A parsed value that is neither an object nor an array is passed on as the raw
				// response text.
				onSuccess(statusCode, responseBody);
			}
		} catch (JSONException e) {
			// The JSONException goes to the object onFailure with a null body, and the success
			// flag stays false.
			onFailure(e, (JSONObject) null);
		}
	}
	
	@Override
	public void onSuccess(int statusCode, JSONArray response) {
		super.onSuccess(statusCode, response);
		this.success = true;
	}
	
	@Override
	public void onSuccess(int statusCode, JSONObject response) {
		super.onSuccess(statusCode, response);
		this.success = true;
	}
	
	@Override
	public void onSuccess(int statusCode, String content) {
		super.onSuccess(statusCode, content);
		this.success = true;
	}
	
	@Override
	public void onSuccess(JSONArray response) {
	}
	
	@Override
	public void onSuccess(JSONObject response) {
	}
	
	@Override
	public void onSuccess(String content) {
	}
	
	@Override
	public void onFailure(Throwable e, JSONArray errorResponse) {
		super.onFailure(e, errorResponse);
		if (e != null) {
			LogUtil.w("onFailure:Throwable:" + e.getMessage());
		}
		LogUtil.w("onFailure:errorResponse:" + errorResponse);
	}
	
	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		super.onFailure(e, errorResponse);
		if (e != null) {
			LogUtil.w("onFailure:Throwable:" + e.getMessage());
		}
		LogUtil.w("onFailure:errorResponse:" + errorResponse);
	}
	
	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		if (error != null) {
			LogUtil.w("onFailure:Throwable:" + error.getMessage());
		}
		LogUtil.w("onFailure:error content:" + content);
	}
	
	@Override
	public void onFinish() {
		if (!success) {
			LogUtil.i("onFailed");
			onFailed();
		}
	}
	
	/**
	 * Subclasses put their failure handling here; it runs from onFinish only when no success was
	 * recorded.
	 */
	protected abstract void onFailed();
}
