/*
 * Stand-in for com.loopj.android.http.RequestParams as the app's patched async-http had it: the
 * served 1.4.4 jar lacks getValue(String), which the tasks use to read back a parameter they sent.
 * This class takes the jar's place, so it also does what the jar's AsyncHttpClient asks of it:
 * getParamString() for the query of a GET and getEntity() for the body of a POST (a form, or a
 * multipart body once a stream is put).
 */
package com.loopj.android.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class RequestParams {

	protected ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<String, String>();
	protected ConcurrentHashMap<String, StreamPart> streamParams = new ConcurrentHashMap<String, StreamPart>();

	public RequestParams() {
	}

	/** A null key or value is ignored. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/** Sends the stream as a file part named name; the request becomes multipart. */
	public void put(String key, InputStream stream, String name, String contentType) {
		if (key != null && stream != null) {
			streamParams.put(key, new StreamPart(stream, name, contentType));
		}
	}

	/** The String value put under key, or null. */
	public String getValue(String key) {
		return urlParams.get(key);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		for (String key : streamParams.keySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(key).append("=STREAM");
		}
		return builder.toString();
	}

	public HttpEntity getEntity(ResponseHandlerInterface progressHandler) throws IOException {
		if (streamParams.isEmpty()) {
			return new UrlEncodedFormEntity(getParamsList(), HTTP.UTF_8);
		}
		SimpleMultipartEntity entity = new SimpleMultipartEntity(progressHandler);
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			entity.addPart(entry.getKey(), entry.getValue());
		}
		for (Map.Entry<String, StreamPart> entry : streamParams.entrySet()) {
			StreamPart part = entry.getValue();
			entity.addPart(entry.getKey(), part.name, part.stream, part.contentType);
		}
		return entity;
	}

	protected String getParamString() {
		return URLEncodedUtils.format(getParamsList(), HTTP.UTF_8);
	}

	protected List<BasicNameValuePair> getParamsList() {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	static class StreamPart {
		final InputStream stream;
		final String name;
		final String contentType;

		StreamPart(InputStream stream, String name, String contentType) {
			this.stream = stream;
			this.name = name;
			this.contentType = contentType;
		}
	}
}
