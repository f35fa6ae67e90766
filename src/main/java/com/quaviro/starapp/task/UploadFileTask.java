/*
 * Uploads one image or audio file to the server in the background and reports the outcome to an
 * ITaskListener. The listener passed to execute is stored before the request is queued. The nested
 * response handler later reads it along with mUploadType and writes mResult, so these fields are
 * shared between the background step and the callback. A path containing "user_info_top_bg" is
 * read from the app's bundled assets. Any other path is read from disk, and an optional crop Rect
 * is sent as extra form fields.
 */
package com.quaviro.starapp.task;

import android.content.Context;
import android.graphics.Rect;

import com.loopj.android.http.RequestParams;
import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.entity.ErrorInfo;
import com.quaviro.starapp.httputils.HttpRequestHelper;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.imagecache.AsyncTask;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class UploadFileTask extends AsyncTask<ITaskListener, Void, Void>
{
	private String mPath;
	private boolean mIsAudio;
	private ITaskListener mListener;
	private Object mResult;
	private int mUploadType;
	private Context mContext;
	private Rect mRect;

	/**
	 * A null context falls back to the application-wide StarAppMain.mContext, so asset and request
	 * calls always have a context.
	 */
	public UploadFileTask(Context pContext, String pPath, boolean pIsAudio)
	{
		mPath = pPath;
		if (pContext != null)
			mContext = pContext;
		else
			mContext = StarAppMain.mContext;
		mIsAudio = pIsAudio;
	}

	/**
	 * Sends the file as an image (isAudio false); a Rect with positive width turns the upload into
	 * a cropped upload of type 43.
	 */
	public UploadFileTask(Context pContext, String pPath, Rect pRect)
	{
		this(pContext, pPath, false);
		mRect = pRect;
	}

	@Override
	protected Void doInBackground(ITaskListener... pParams)
	{
		// Only the first listener argument is used; calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException.
		processNet(pParams[0]);
		return null;
	}

	private void processNet(final ITaskListener pListener)
	{
		mListener = pListener;

		// An empty path returns without contacting the server or the listener, so no callback is
		// ever fired.
		if (Utils.isEmpty(mPath))
		{
			return;
		}
		else if (mPath.indexOf("user_info_top_bg") != -1)
		{
			String mFileName = null;
			if (mPath.equals("user_info_top_bg_1"))
				mFileName = "user_info_top_bg_1.jpg";
			else if (mPath.equals("user_info_top_bg_2"))
				mFileName = "user_info_top_bg_2.jpg";
			else if (mPath.equals("user_info_top_bg_3"))
				mFileName = "user_info_top_bg_3.jpg";

			// Asset images are sent as type 42 with an image/png content type.
			mUploadType = 42;
			String mContentType = "image/png";
			try
			{
				InputStream mFileStream = mContext.getResources().getAssets().open(mFileName);
				RequestParams params = new RequestParams();
				params.put("file", mFileStream, mFileName, mContentType);

				HttpUtils mUtils = new HttpUtils(2, mUploadType, params);
				LogUtil.i("uploadFile:" + mFileStream.available() + "," + mUtils.toString());
				HttpRequestHelper.getInstance().addPostRequest(mContext, mUtils.mUrl, mUtils.mAuthValue, mUtils.mParams, new MyJsonHttpResponseHandler());
			}
			catch (IOException e)
			{
				LogUtil.i(e.getMessage());
			}
		}
		else
		{
			File mFile = new File(mPath);
			if (mFile.exists())
			{
				LogUtil.i("UploadFileTask:" + mPath);
				String mContentType = "";
				// Non-audio files are sent as type 42, while audio is type 44 with a content type
				// chosen by extension. An audio file with neither extension keeps an empty content
				// type and the field's default type 0.
				if (!mIsAudio)
				{
					mUploadType = 42;
					mContentType = "image/png";
				}
				else if (mPath.toLowerCase().endsWith(".aac"))
				{
					mUploadType = 44;
					mContentType = "audio/aac";
				}
				else if (mPath.toLowerCase().endsWith(".amr"))
				{
					mUploadType = 44;
					mContentType = "audio/amr";
				}
					

				try
				{
					InputStream mFileStream = new FileInputStream(mFile);

					RequestParams params = new RequestParams();
					if (mRect != null && mRect.width() > 0)
					{
						// Example: a Rect from (10,20) to (110,70) sends point "+10+20" and size
						// "100x50", and the type becomes 43.
						params.put("point", "+" + mRect.left + "+" + mRect.top);
						params.put("size", mRect.width() + "x" + mRect.height());
						mUploadType = 43;
					}

					params.put("file", mFileStream, mFile.getName(), mContentType);

					HttpUtils mUtils = new HttpUtils(2, mUploadType, params);
					LogUtil.i("uploadFile:" + mFileStream.available() + "," + mUtils.toString());
					HttpRequestHelper.getInstance().addPostRequest(mContext, mUtils.mUrl, mUtils.mAuthValue, mUtils.mParams, new MyJsonHttpResponseHandler());
				}
				catch (IOException e)
				{
					LogUtil.i(e.getMessage());
				}
			}
		}
	}

	/**
	 * Maps the server's JSON reply to a listener callback: status 0 with the id on success, status
	 * 1 with an ErrorInfo or "upload_failed" otherwise.
	 */
	class MyJsonHttpResponseHandler extends BaseJsonHttpHandler
	{

		@Override
		public void onSuccess(JSONObject data)
		{
			LogUtil.i("onSuccess:" + data.toString());
			if (mListener != null && null != data)
			{
				// The id key is looked up in the order pid, audioId, id, and the first one present
				// wins; error_code is checked only when none of them is present.
				if (data.has("pid"))
					mResult = data.optString("pid");
				else if (data.has("audioId"))
					mResult = data.optString("audioId");
				else if (data.has("id"))
					mResult = data.optString("id");
				else if (data.has("error_code"))
				{
					ErrorInfo ei = new ErrorInfo();
					ei.fromJson(data);
					mResult = ei;
					mListener.onTaskFinish(1, mUploadType, mResult);
					return;
				}
				else
				{
					mListener.onTaskFinish(1, mUploadType, "upload_failed");
					return;
				}

				mListener.onTaskFinish(0, mUploadType, mResult);
			}

		}

		@Override
		protected void onFailed()
		{
			// A transport-level failure reports the same "upload_failed" marker as a reply without
			// any known key.
			if (mListener != null)
				mListener.onTaskFinish(1, mUploadType, "upload_failed");
		}
	}

}
