/*
 * Loads remote images into ImageViews in two stages. loadImage, on the main thread, answers from
 * the memory cache or starts a LoadTask on a shared pool. The task then checks the disk,
 * downloads, decodes and fills the memory cache off the main thread, before onPostExecute sets the
 * image. mPending maps each view to its latest task and is touched only on the main thread, so a
 * recycled list row shows only the image it last asked for. setPauseWork and setExitTasksEarly
 * steer running tasks through mPauseLock and the volatile flag, and addImageCache must be called
 * before loading does anything.
 */
package com.quaviro.tools.imagecache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.quaviro.starapp.httputils.HttpRequestHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

/**
 * 把网络图片加载到 ImageView: 先查内存缓存 (命中时立即显示); 否则在后台线程里查磁盘缓存,
 * 没有就经 HttpRequestHelper 下载并存盘, 按 BitmapParams 的尺寸解码, 放进内存缓存后回到主线程显示.
 */
public class ImageFetcher
{
	private static final int LOAD_THREADS = 3;
	private static final long DOWNLOAD_TIMEOUT_S = 60;
	/**
	 * The content types the binary response handler accepts. The last one is a regular expression
	 * covering any image type; a response of any other type is treated as a failure.
	 */
	private static final String[] IMAGE_TYPES = { "image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp",
			"application/octet-stream", "image/.*" };

	/**
	 * One pool of three threads is shared by every ImageFetcher, so at most three images load at
	 * once across the app. The threads are daemons, so they do not keep the process alive.
	 */
	private static final ExecutorService LOAD_EXECUTOR = Executors.newFixedThreadPool(LOAD_THREADS, new ThreadFactory()
	{
		public Thread newThread(Runnable r)
		{
			Thread t = new Thread(r, "ImageFetcher");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context mContext;
	private ImageCache mImageCache;
	// 每个 ImageView 正在进行的加载 (只在主线程读写)
	private final Map<ImageView, LoadTask> mPending = new WeakHashMap<ImageView, LoadTask>();
	private final Object mPauseLock = new Object();
	private boolean mPauseWork;
	/**
	 * Volatile because task threads read it without taking a lock.
	 */
	private volatile boolean mExitTasksEarly;

	public ImageFetcher(Context context)
	{
		mContext = context;
	}

	public void addImageCache(ImageCache imageCache)
	{
		mImageCache = imageCache;
	}

	/**
	 * 内存缓存命中时立即显示并返回 true; 否则在后台加载, 完成后再显示, 返回 false.
	 */
	public boolean loadImage(String url, ImageView imageView, BitmapParams params)
	{
		// Does nothing until addImageCache has been called. params must not be null, since the key
		// comes from it.
		if (Utils.isEmpty(url) || imageView == null || mImageCache == null)
			return false;
		String key = params.getCacheKey(url);
		LoadTask pending = mPending.get(imageView);
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(key);
		if (bitmap != null)
		{
			// A memory hit wins over a load still running for this view. That load is cancelled so
			// it cannot replace the bitmap set here.
			if (pending != null)
			{
				pending.cancel(false);
				mPending.remove(imageView);
			}
			imageView.setImageBitmap(bitmap);
			return true;
		}
		if (pending != null)
		{
			// The same image is already on its way to this view, so no second task is started.
			if (pending.key.equals(key))
				return false;
			// A view reused for another url drops its old task. onPostExecute also checks that a
			// task is still the view's current one.
			pending.cancel(false);
		}
		LoadTask task = new LoadTask(url, key, params, imageView);
		mPending.put(imageView, task);
		task.executeOnExecutor(LOAD_EXECUTOR);
		return false;
	}

	/** 列表滑动时暂停后台的加载, 停下后继续 */
	public void setPauseWork(boolean pause)
	{
		synchronized (mPauseLock)
		{
			mPauseWork = pause;
			if (!pause)
				mPauseLock.notifyAll();
		}
	}

	/** 页面不在前台时让还没做完的加载直接结束 */
	public void setExitTasksEarly(boolean exit)
	{
		mExitTasksEarly = exit;
		// Unpausing lets waiting tasks reach the exit check and return at once, instead of staying
		// blocked.
		setPauseWork(false);
	}

	/** 把磁盘缓存收到上限以内 */
	public void flushCache()
	{
		if (mImageCache != null)
		{
			// Runs on a new thread, so listing and deleting files never blocks the caller.
			new Thread(new Runnable()
			{
				public void run()
				{
					mImageCache.trimDisk();
				}
			}).start();
		}
	}

	/** 取消所有未完成的加载, 放掉内存里的位图 */
	public void closeCache()
	{
		// cancel(false) does not interrupt running work, so those tasks still finish their
		// download. AsyncTask then calls onCancelled instead of onPostExecute, so nothing is
		// shown.
		for (LoadTask task : mPending.values())
			task.cancel(false);
		mPending.clear();
		if (mImageCache != null)
			mImageCache.clearMemCache();
	}

	public void clearCache()
	{
		if (mImageCache != null)
			mImageCache.clearCache();
	}

	/** 下载缓存的文件路径, 没有时返回 null */
	public String getFilePath(String url)
	{
		return mImageCache == null ? null : mImageCache.getFilePath(url);
	}

	private byte[] download(String url)
	{
		// A one-element array lets the anonymous handler hand its result back to this method.
		final byte[][] result = new byte[1][];
		final CountDownLatch done = new CountDownLatch(1);
		// 后台线程没有 Looper, 回调直接在网络线程里执行
		HttpRequestHelper.getInstance().addGetRequest(null, url, null, null, new BinaryHttpResponseHandler(IMAGE_TYPES)
		{
			@Override
			public void onSuccess(byte[] data)
			{
				result[0] = data;
			}

			@Override
			public void onFinish()
			{
				if (result[0] == null)
					LogUtil.e("download image failed:" + url);
				done.countDown();
			}
		});
		try
		{
			// Waits at most 60 seconds. On a timeout or an interrupt, result[0] is still null
			// unless onSuccess already ran, and the caller treats null as a failed load.
			done.await(DOWNLOAD_TIMEOUT_S, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag so the task thread still sees it.
			Thread.currentThread().interrupt();
		}
		return result[0];
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap>
	{
		final String url;
		final String key;
		final BitmapParams params;
		final WeakReference<ImageView> viewRef;

		LoadTask(String url, String key, BitmapParams params, ImageView imageView)
		{
			this.url = url;
			this.key = key;
			this.params = params;
			this.viewRef = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... unused)
		{
			synchronized (mPauseLock)
			{
				// The loop guards against a wake-up that arrives while the pause is still, or
				// again, in force.
				while (mPauseWork && !isCancelled())
				{
					try
					{
						mPauseLock.wait();
					}
					catch (InterruptedException e)
					{
						return null;
					}
				}
			}
			if (isCancelled() || mExitTasksEarly)
				return null;

			File file = mImageCache.getDiskFile(url);
			if (file.isFile())
			{
				// Touching the file marks it as recently used, so ImageCache.trimDisk deletes it
				// only after files not shown lately.
				file.setLastModified(System.currentTimeMillis());
			}
			else
			{
				// Without a network the load ends at once, instead of waiting for the download
				// timeout.
				if (!Utils.isNetValid(mContext))
					return null;
				byte[] data = download(url);
				if (data == null || !mImageCache.addToDisk(url, data))
					return null;
			}
			// Checked again because the download may have taken long enough for the view to be
			// recycled or the page to be left.
			if (isCancelled() || mExitTasksEarly)
				return null;

			Bitmap bitmap = null;
			try
			{
				// The same value is passed for both sides, so the shorter side decides. Type 3 on
				// a 1080-pixel screen asks for 360, and a 1440x1080 image decodes at sample 2 as
				// 720x540, because sample 4 would leave a 270-pixel side.
				int size = params.getReqSize();
				bitmap = ImageResizer.decodeSampledBitmapFromFile(file.getPath(), size, size);
			}
			catch (OutOfMemoryError e)
			{
				LogUtil.e("decode image OOM:" + url);
				// The memory cache is emptied to release heap after an OutOfMemoryError.
				mImageCache.clearMemCache();
				return null;
			}
			if (bitmap == null)
			{
				// 不是图片 (比如出错页), 删掉以便下次重新下载
				file.delete();
				return null;
			}
			// Stored under the size-specific key, so a later loadImage for the same url and type
			// hits memory.
			mImageCache.addBitmapToMemCache(key, bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			ImageView imageView = viewRef.get();
			// Only the view's current task may touch it; a result from a task the view has moved
			// past is dropped.
			if (imageView == null || mPending.get(imageView) != this)
				return;
			mPending.remove(imageView);
			// No image is set once the page has asked tasks to exit early, even for a load that
			// completed.
			if (bitmap != null && !mExitTasksEarly)
				imageView.setImageBitmap(bitmap);
		}

		@Override
		protected void onCancelled(Bitmap bitmap)
		{
			ImageView imageView = viewRef.get();
			// Removes the entry only if it still belongs to this task, so a newer task registered
			// for the view is kept.
			if (imageView != null && mPending.get(imageView) == this)
				mPending.remove(imageView);
		}
	}
}
