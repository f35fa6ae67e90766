/*
 * Helpers around image files: choosing the cache directory, checking external storage, masking a
 * bitmap into rounded corners, and shrinking a picture before upload. resizeImageSize returns a
 * ResizeParams that tells the caller which file to send and whether that file was newly written.
 * It also carries the geometry needed to map a crop rectangle chosen on the original onto the file
 * actually sent.
 */
package com.quaviro.tools.imagecache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import com.quaviro.tools.utils.LogUtil;

/**
 * 缓存目录, 存储卡状态, 圆角图, 上传前压缩图片.
 */
public class ImageCacheUtils
{
	/** 上传的图片长边不超过这么多像素 */
	private static final int UPLOAD_MAX_SIDE = 1280;

	/**
	 * 上传用的图片: path 是要上传的文件, hasNew 表示它是新写出的 (用完由调用者删除),
	 * sampleSize 是降采样倍数.
	 */
	public static class ResizeParams
	{
		public String path;
		public boolean hasNew;
		public int sampleSize = 1;
		/**
		 * The size of the original image. The width and height below are the size of the file at
		 * path, and equal these when no shrinking happened.
		 */
		private int srcWidth;
		private int srcHeight;
		private int width;
		private int height;

		/** 把原图上的裁剪框换算到压缩后的图上; 没有裁剪框时返回整张图 */
		public Rect resizeRect(Rect crop)
		{
			// Scales each edge by the ratio of sent size to original size, then rounds. With a
			// 4000x3000 source and sampleSize 4 the sent image is 1000x750, so crop (400, 300,
			// 2000, 1500) becomes (100, 75, 500, 375) before it is clipped to the image.
			if (crop == null)
				return new Rect(0, 0, width, height);
			float sx = (float) width / srcWidth;
			float sy = (float) height / srcHeight;
			Rect rect = new Rect(Math.round(crop.left * sx), Math.round(crop.top * sy),
					Math.round(crop.right * sx), Math.round(crop.bottom * sy));
			rect.intersect(0, 0, width, height);
			return rect;
		}
	}

	/** 存储卡已挂载或不可移除时用外部缓存目录, 否则用内部缓存目录 */
	public static File getDiskCacheDir(Context context, String uniqueName)
	{
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !isExternalStorageRemovable())
			cacheDir = context.getExternalCacheDir();
		// getExternalCacheDir can still return null, so the internal cache directory is the
		// fallback.
		if (cacheDir == null)
			cacheDir = context.getCacheDir();
		return new File(cacheDir, uniqueName);
	}

	public static boolean isExternalStorageRemovable()
	{
		return Environment.isExternalStorageRemovable();
	}

	public static boolean sdCardValid()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 圆角半径 = ratio x 宽度 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float ratio)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// ARGB_8888 keeps an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// For example, a 200-pixel-wide bitmap with ratio 0.1 gets 20-pixel corners.
		float radius = w * ratio;
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		// SRC_IN draws the source only where the round rectangle already set pixels, which cuts
		// the corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * 长边超过 UPLOAD_MAX_SIDE 时降采样后以 JPEG 写到 dstPath; 否则直接用原图.
	 * 原图无法解码或写不出时返回 null.
	 */
	public static ResizeParams resizeImageSize(String srcPath, String dstPath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		// The bounds pass reads only the header. A missing or non-image file leaves the size
		// unset, which returns null.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		ResizeParams params = new ResizeParams();
		params.srcWidth = params.width = options.outWidth;
		params.srcHeight = params.height = options.outHeight;
		params.path = srcPath;
		int longSide = Math.max(options.outWidth, options.outHeight);
		// Doubles until the long side fits. A 5000-pixel side gives 5000 and 2500, both too large,
		// then 1250 at sampleSize 4.
		while (longSide / params.sampleSize > UPLOAD_MAX_SIDE)
			params.sampleSize *= 2;
		// An image that is already small enough is sent as is, with hasNew false and dstPath
		// untouched.
		if (params.sampleSize == 1)
			return params;

		options.inJustDecodeBounds = false;
		options.inSampleSize = params.sampleSize;
		Bitmap bitmap = null;
		OutputStream out = null;
		try
		{
			bitmap = BitmapFactory.decodeFile(srcPath, options);
			// Returns null when the sampled decode fails or no destination was given; nothing is
			// written in either case.
			if (bitmap == null || dstPath == null)
				return null;
			out = new FileOutputStream(dstPath);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out))
				return null;
			// Records the real decoded size, which can differ from the long side divided by the
			// sample size, so resizeRect works from the actual dimensions.
			params.width = bitmap.getWidth();
			params.height = bitmap.getHeight();
			params.path = dstPath;
			params.hasNew = true;
			return params;
		}
		catch (Throwable e)
		{
			// Also reached on OutOfMemoryError from a large decode, since Throwable is caught; any
			// failure returns null.
			LogUtil.e("resizeImageSize:" + e);
			return null;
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
			// The decoded bitmap is needed only to write the file, so it is recycled on every
			// path, success or failure.
			if (bitmap != null)
				bitmap.recycle();
		}
	}
}
