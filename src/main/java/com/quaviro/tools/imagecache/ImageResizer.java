/*
 * Decodes in two passes. A bounds-only pass reads the image size, calculateSampleSize picks a
 * power-of-two factor from it, and the real decode applies that factor.
 */
package com.quaviro.tools.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按要求的尺寸降采样解码图片文件.
 */
public class ImageResizer
{
	/**
	 * 解码后宽高尽量不小于 reqWidth x reqHeight, 采样率取 2 的幂. 0 表示该方向不限, 两个都是 0 时按原图解码.
	 * 内存不足时抛 OutOfMemoryError, 由调用者处理.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight)
	{
		int sample = 1;
		if (reqWidth <= 0 && reqHeight <= 0)
			return sample;
		// Doubles while one more halving still meets both limits. For 4000x3000 asked for
		// 1000x1000 it reaches 2, then stops, because 3000 / 4 = 750 is below 1000.
		while ((reqWidth <= 0 || width / (sample * 2) >= reqWidth)
				&& (reqHeight <= 0 || height / (sample * 2) >= reqHeight))
		{
			sample *= 2;
		}
		return sample;
	}
}
