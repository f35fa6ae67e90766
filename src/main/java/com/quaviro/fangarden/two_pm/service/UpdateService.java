/*
 * Downloads an app package from the URL in the start intent, shows its progress in a custom
 * notification, and opens the system installer once the file is saved. onStartCommand reads the
 * UpdateInfo extra and starts one DoUpdateTask. The mInDownLoading flag, cleared in onPostExecute,
 * stops a second start from launching a parallel download. The task's background thread builds the
 * notification and streams the file to external storage while counting bytes in fileSize and
 * curPos, which the main-thread callbacks read to redraw the RemoteViews.
 */
package com.quaviro.fangarden.two_pm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.entity.UpdateInfo;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;

public class UpdateService extends Service
{
	public static final String UPDATE_INFO = "UpdateInfo";
	/**
	 * The string resource id doubles as the notification id, so every notify call and the cancel
	 * in onDestroy address the same notification.
	 */
	private int NOTIFICATION = R.string.update_exist;
	private RemoteViews mRemoteViews = null;
	// 为了显示通知，会用到这个
	private Notification mNotification = new Notification();
	private NotificationManager mNotifyManager;
	// PendingIntent是对intent封装，将来直接使用。
	private PendingIntent mPendingIntent = null;

	/**
	 * Written only in onStartCommand and onPostExecute, which both run on the main thread.
	 */
	private boolean mInDownLoading;
	private UpdateInfo mUpdateInfo;

	@Override
	public void onCreate()
	{
		mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy()
	{
		mNotifyManager.cancel(NOTIFICATION);
	}

	// 必须实现的方法
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A sticky service restarted by the system receives a null intent; in that case, or while
		// a download runs, the call does nothing.
		if (!mInDownLoading && intent != null)
		{
			mUpdateInfo = (UpdateInfo) intent.getSerializableExtra(UPDATE_INFO);
			new DoUpdateTask().execute(0);
			mInDownLoading = true;
		}
		return START_STICKY;
	}

	/**
	 * 初始化UpdateNotification
	 */
	private void initUpdateNotification()
	{
		// Only the layout is set here; its views are filled in later by onProgressUpdate and
		// onPostExecute.
		mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_dowloading);
		Intent intent = new Intent();

		mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// FLAG_ONLY_ALERT_ONCE stops the repeated progress notify calls from replaying the sound
		// set below.
		mNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotification.contentView = mRemoteViews;
		// 指定内容意图
		mNotification.contentIntent = mPendingIntent;
		mNotification.icon = R.drawable.view_pager_imgdefault;
		mNotification.defaults |= Notification.DEFAULT_SOUND;
	}

	/**
	 * 用于处理下载安装包的异步任务
	 * 
	 */
	private class DoUpdateTask extends AsyncTask<Integer, Integer, Integer>
	{
		private File apk;
		private int fileSize = 0;
		private int curPos = 0;

		@Override
		protected Integer doInBackground(Integer... params)
		{
			// This runs before loadApk calls publishProgress, so mRemoteViews exists by the time
			// onProgressUpdate first touches it.
			initUpdateNotification();
			apk = loadApk(mUpdateInfo.getNewAppUrl());
			// A result of 0 means the file was saved and 1 means it failed; onPostExecute acts
			// only on 0.
			return apk != null ? 0 : 1;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			// values[0] is a stage code: 0 marks the start of the transfer and shows nothing, and
			// 1 is sent about once per percent of progress.
			switch (values[0])
			{
				case 0:
					break;
				case 1:
					String msg = getString(R.string.download_version) + mUpdateInfo.getNewVersion();
					mRemoteViews.setTextViewText(R.id.tv_download_title, msg);
					mRemoteViews.setViewVisibility(R.id.tv_download_title, View.VISIBLE);

					mRemoteViews.setProgressBar(R.id.pb_download, fileSize, curPos, false);
					mRemoteViews.setViewVisibility(R.id.pb_download, View.VISIBLE);

					// The long multiplication keeps curPos * 100 from overflowing int for files
					// over about 21 MB; for example, 5,000,000 of 20,000,000 bytes shows 25%.
					mRemoteViews.setTextViewText(R.id.tv_download_progress, curPos * 100L / fileSize + "%");
					mRemoteViews.setViewVisibility(R.id.tv_download_progress, View.VISIBLE);
					mRemoteViews.setViewVisibility(R.id.tv_download_speed, View.GONE);
					mRemoteViews.setViewVisibility(R.id.tv_download_success, View.GONE);

					mNotification.tickerText = msg;
					mNotifyManager.notify(NOTIFICATION, mNotification);
					break;
				default:
					break;
			}
		}

		@Override
		protected void onPostExecute(Integer codeResult)
		{
			super.onPostExecute(codeResult);
			// Cleared for both success and failure, so a later start command can try the download
			// again.
			mInDownLoading = false;
			switch (codeResult)
			{
				case 0:
					Date curDate = new Date(System.currentTimeMillis());
					String str = Utils.Format_TIME.format(curDate);
					mRemoteViews.setTextViewText(R.id.tv_download_progress, str);
					mRemoteViews.setViewVisibility(R.id.pb_download, View.GONE);
					mRemoteViews.setViewVisibility(R.id.tv_download_speed, View.GONE);
					mRemoteViews.setViewVisibility(R.id.tv_download_success, View.VISIBLE);
					mRemoteViews.setTextViewText(R.id.tv_download_success, getString(R.string.download_finish));

					mNotification.tickerText = getString(R.string.download_finish);
					mNotifyManager.notify(NOTIFICATION, mNotification);

					installApk(apk);
					break;
				default:
					break;
			}
		}

		/**
		 * 安装APK文件
		 */
		private void installApk(File apkFile)
		{
			if (apkFile != null && apkFile.exists())
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// NEW_TASK is needed because the activity is started from a Service context rather
				// than an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}

		/**
		 * The connect and read timeouts are in milliseconds.
		 */
		public static final int HTTP_SO_TIMEOUT = 10000;
		public static final String HTTP_GET = "GET";

		/**
		 * 根据URL下载APK文件到SD卡中
		 */
		private File loadApk(String urlStr)
		{
			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;
			HttpURLConnection httpConnection = null;
			String apkdir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yinyuetai/starapp/";
			try
			{
				File apkDir = new File(apkdir);
				if (!apkDir.exists())
				{
					apkDir.mkdirs();
				}
				if (urlStr == null || urlStr.trim().equals(""))
				{
					return null;
				}
				// The local file name is the last path segment of the URL, so ".../app-2.apk"
				// becomes "app-2.apk".
				String[] arrays = urlStr.split("/");
				String fileName = arrays[arrays.length - 1];
				File file = new File(apkdir + fileName);
				// Any copy left from an earlier download is removed before the new one is written.
				if (file.exists())
				{
					file.delete();
				}

				URL url = new URL(urlStr);
				// 移动网络下使用系统默认代理
				ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// On a connected mobile network, the system's default HTTP proxy is used if one is
				// set; in every other case the connection is direct.
				if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
				{
					String host = Proxy.getDefaultHost();
					int curPort = Proxy.getDefaultPort();
					if (!Utils.isEmpty(host))
					{
						java.net.Proxy pro = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(host, curPort));
						httpConnection = (HttpURLConnection) url.openConnection(pro);
					}
					else
					{
						httpConnection = (HttpURLConnection) url.openConnection();
					}
				}
				else
				{
					httpConnection = (HttpURLConnection) url.openConnection();
				}

				httpConnection.setConnectTimeout(HTTP_SO_TIMEOUT);
				httpConnection.setRequestMethod(HTTP_GET);
				httpConnection.setReadTimeout(HTTP_SO_TIMEOUT);
				httpConnection.setInstanceFollowRedirects(true);
				httpConnection.connect();

				// Both 200 and 206 count as success; any other code ends the download with null.
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK || httpConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)
				{
					// getContentLength gives -1 when the length is unknown; then rate is 0, and
					// the check in the loop suppresses all progress updates, as it also does for
					// files under 100 bytes.
					fileSize = httpConnection.getContentLength();
					// rate is the number of bytes in one percent: for 1,000,000 bytes it is
					// 10,000, so with 8192-byte reads an update fires about every second read.
					int rate = fileSize / 100;
					int tempRate = 0;
					publishProgress(0);
					is = httpConnection.getInputStream();
					fos = new FileOutputStream(file);
					bis = new BufferedInputStream(is);
					byte[] buffer = new byte[8192];
					int len = 0;
					while ((len = bis.read(buffer)) != -1)
					{
						fos.write(buffer, 0, len);
						// curPos and fileSize are fields so that onProgressUpdate can read them on
						// the main thread.
						curPos += len;
						tempRate += len;
						// Once tempRate reaches one percent's worth of bytes, an update is sent
						// and the counter restarts from zero.
						if (rate > 0 && tempRate / rate > 0)
						{
							publishProgress(1);
							tempRate = 0;
							Log.e("test", "count = " + tempRate);
						}
					}
					fos.flush();
					// The finally block still runs after this return and closes the streams and
					// the connection.
					return file;
				}
				else
				{
					if (httpConnection != null) httpConnection.disconnect();
					return null;
				}
			}
			catch (MalformedURLException e)
			{
				// Each caught exception is only logged; control then falls through to the null
				// return at the end.
				LogUtil.e(e.getMessage());
			}
			catch (ProtocolException e)
			{
				LogUtil.e(e.getMessage());
			}
			catch (IOException e)
			{
				LogUtil.e(e.getMessage());
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						LogUtil.e(e.getMessage());
					}
				}
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
						LogUtil.e(e.getMessage());
					}
				}
				if (bis != null)
				{
					try
					{
						bis.close();
					}
					catch (IOException e)
					{
						LogUtil.e(e.getMessage());
					}
				}
				// The connection is disconnected on every path here, including after a successful
				// return.
				if (httpConnection != null) httpConnection.disconnect();
			}
			return null;
		}

	}

}
