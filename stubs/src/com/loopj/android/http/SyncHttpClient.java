/*
 * Stand-in for com.loopj.android.http.SyncHttpClient as the app's patched async-http had it: blocking
 * String get/post with request headers, and onRequestFailed deciding what a failed request returns.
 * The served 1.4.4 jar has a SyncHttpClient without these; this class takes its place (target/classes
 * come before the jar) and runs each request on the calling thread the way the jar's one does.
 */
package com.loopj.android.http;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public abstract class SyncHttpClient extends AsyncHttpClient {

	/**
	 * Called when the request fails (network error or a status of 300 and above) with the error and
	 * the reply body, or null when there is none; get/post return what this returns.
	 */
	public abstract String onRequestFailed(Throwable error, String content);

	/** Returns the reply body. */
	public String get(Context context, String url, Header[] headers, RequestParams params) {
		StringResponse response = new StringResponse();
		get(context, url, headers, params, response);
		return response.result;
	}

	/** Returns the reply body; params go in the request body. */
	public String post(Context context, String url, Header[] headers, RequestParams params) {
		StringResponse response = new StringResponse();
		post(context, url, headers, params, null, response);
		return response.result;
	}

	@Override
	protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, ResponseHandlerInterface responseHandler, Context context) {
		if (contentType != null) {
			uriRequest.addHeader("Content-Type", contentType);
		}
		// callbacks run on this thread, before run() returns
		responseHandler.setUseSynchronousMode(true);
		// several threads send at once: each request gets its own context over the client's shared one, which is
		// not thread-safe (the connection one request keeps there is another's otherwise)
		new AsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, responseHandler).run();
		return new RequestHandle(null);
	}

	private class StringResponse extends AsyncHttpResponseHandler {
		String result;

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			result = text(body);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			result = onRequestFailed(error, text(body));
		}

		private String text(byte[] body) {
			if (body == null) {
				return null;
			}
			try {
				return new String(body, getCharset());
			} catch (UnsupportedEncodingException e) {
				return new String(body);
			}
		}
	}
}
