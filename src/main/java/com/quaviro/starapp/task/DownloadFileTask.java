/*
 * Downloads one URL asynchronously through HttpRequestHelper, stores the bytes in a DownloadCache
 * under the URL as given, and tells one listener the outcome. The listener gets url type 45 and
 * the URL that was actually fetched. A URL starting with save_ is fetched with that text removed
 * but cached under the prefixed key. The nested handler accepts any content type and clears the
 * cache and listener after its first report, so a later callback does nothing.
 */
package com.quaviro.starapp.task;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.quaviro.starapp.httputils.DownloadCache;
import com.quaviro.starapp.httputils.HttpRequestHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

/**
 * 下载文件的Task,主要是用于下载网址
 */

public class DownloadFileTask {
	
	private DownloadCache mCache;
	private ITaskListener mListener;
	private String mUrl;
	public static String SAVE_PREFIX = "save_";
	private String mRealUrl;
	
	public DownloadFileTask(String url, DownloadCache cache) {
		mUrl = url;
		mCache = cache;
	}
	
	/**
	 * 执行下载
	 * 
	 * @param listener
	 */
	public void excute(ITaskListener listener) {
		// An empty URL sends nothing, and the listener is never called.
		if (!Utils.isEmpty(mUrl)) {
			mListener = listener;
			mRealUrl = mUrl;
			if (mUrl.startsWith(SAVE_PREFIX)) {//下载和保存的url不一致时
				mRealUrl = mUrl.replace(SAVE_PREFIX, "");
			}
			HttpRequestHelper.getInstance().addGetRequest(null, mRealUrl, null, null, new FileHandler());
		}
	}
	
	class FileHandler extends BinaryHttpResponseHandler {
		
		private boolean success = false;
		
		FileHandler() {
			super(new String[] { ".*" });// 任何类型的文件(声音、图片), 不只是默认的 jpeg/png
		}
		
		@Override
		public void onSuccess(byte[] binaryData) {
			LogUtil.i("onSuccess");
			success = true;
			if (mCache != null && mListener != null) {
				mCache.addFileToCache(mUrl, binaryData);
				mListener.onTaskFinish(0, 45, mRealUrl);
				mCache = null;
				mListener = null;
			}
		}
		
		@Override
		public void onFinish() {
			if (!success && mListener != null) {
				LogUtil.i("onFinish failed");
				mListener.onTaskFinish(1, 45, mRealUrl);
				mCache = null;
				mListener = null;
			}
		}
	}
}
