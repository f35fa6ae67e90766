/*
 * Holds the two cache levels that ImageFetcher works against. The first is an LruCache of decoded
 * bitmaps, keyed by BitmapParams.getCacheKey and bounded in bytes. The second is a directory of
 * downloaded files named by the MD5 of the url, so all decode sizes of one url share a single
 * download. Disk writes, trimming and clearing are synchronized on the instance, so trimDisk
 * running on its own thread cannot interleave with addToDisk. Writes do not check the total;
 * trimDisk brings the directory back under 20 MB, deleting the least recently touched files first.
 */
package com.quaviro.tools.imagecache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.StringUtils;

/**
 * 图片缓存: 内存里按字节数限量的 LruCache 存解好的位图, 磁盘目录里存下载来的原图文件.
 */
public class ImageCache
{
	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

	/** 磁盘缓存上限 */
	private static final long DISK_CACHE_SIZE = 20 * 1024 * 1024L;

	public static class ImageCacheParams
	{
		final File diskCacheDir;
		float memCacheSizePercent = 0.1f;

		public ImageCacheParams(Context context, String uniqueName)
		{
			diskCacheDir = ImageCacheUtils.getDiskCacheDir(context, uniqueName);
		}

		/** 内存缓存占应用最大可用内存的比例 */
		public void setMemCacheSizePercent(float percent)
		{
			memCacheSizePercent = percent;
		}
	}

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskDir;

	public ImageCache(Context context, ImageCacheParams params)
	{
		// The budget is a share of the heap limit in bytes: with a 256 MB limit and the default
		// 0.1 it is about 25.6 MB. It is capped at Integer.MAX_VALUE and kept at least 1 so
		// LruCache accepts it.
		int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() * params.memCacheSizePercent);
		mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, maxBytes))
		{
			@Override
			protected int sizeOf(String key, Bitmap bitmap)
			{
				// Counts each bitmap by its pixel bytes, matching the byte budget; an empty bitmap
				// still counts as 1.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight());
			}
		};
		mDiskDir = params.diskCacheDir;
		mDiskDir.mkdirs();
	}

	Bitmap getBitmapFromMemCache(String key)
	{
		Bitmap bitmap = mMemoryCache.get(key);
		// A bitmap recycled elsewhere can no longer be drawn. It is dropped and reported as a
		// miss, so the caller reloads it.
		if (bitmap != null && bitmap.isRecycled())
		{
			mMemoryCache.remove(key);
			return null;
		}
		return bitmap;
	}

	void addBitmapToMemCache(String key, Bitmap bitmap)
	{
		mMemoryCache.put(key, bitmap);
	}

	File getDiskFile(String url)
	{
		return new File(mDiskDir, StringUtils.getMD5(url));
	}

	/** 把下载来的数据存成 url 对应的文件 (先写临时文件再改名, 半截的文件不会被读到) */
	synchronized boolean addToDisk(String url, byte[] data)
	{
		File file = getDiskFile(url);
		File tmp = new File(mDiskDir, file.getName() + ".tmp");
		FileOutputStream out = null;
		try
		{
			mDiskDir.mkdirs();
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			out = null;
			return tmp.renameTo(file);
		}
		catch (Exception e)
		{
			LogUtil.e("addToDisk:" + e);
			return false;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{
				}
			}
			// After a successful rename the temp file is already gone, so this only clears what a
			// failed write or rename left behind.
			tmp.delete();
		}
	}

	/** url 已缓存在磁盘上时返回文件路径, 否则 null */
	public String getFilePath(String url)
	{
		if (url == null)
			return null;
		File file = getDiskFile(url);
		return file.isFile() ? file.getAbsolutePath() : null;
	}

	/** 磁盘缓存超过上限时删掉最旧的文件 */
	synchronized void trimDisk()
	{
		File[] files = mDiskDir.listFiles();
		if (files == null)
			return;
		long total = 0;
		for (File f : files)
			total += f.length();
		if (total <= DISK_CACHE_SIZE)
			return;
		// Sorts by oldest modification time first. LoadTask touches a file's time on every disk
		// hit, so recently shown images survive.
		Arrays.sort(files, new Comparator<File>()
		{
			public int compare(File a, File b)
			{
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File f : files)
		{
			// With 22 MB in total and a 3 MB oldest file, that file is deleted. The remaining 19
			// MB is under the limit, so the loop stops.
			if (total <= DISK_CACHE_SIZE)
				break;
			total -= f.length();
			f.delete();
		}
	}

	public void clearCache()
	{
		// The memory cache is cleared outside the lock because LruCache has its own. Only the
		// directory listing and the deletes are synchronized.
		clearMemCache();
		synchronized (this)
		{
			File[] files = mDiskDir.listFiles();
			if (files != null)
			{
				for (File f : files)
					f.delete();
			}
		}
	}

	public void clearMemCache()
	{
		mMemoryCache.evictAll();
	}
}
