/*
 * Null-tolerant helpers for views and boxed values, plus checks used around media and background
 * work: running tasks, free external storage, CPU features from /proc/cpuinfo, image decoding and
 * format conversion, and media-store path lookup. Each view setter does nothing when the view is
 * null or of the wrong type, and the parse helpers map null to false or 0. Streams, readers and
 * cursors are closed in finally blocks, and closeQuietly swallows any error from close.
 * convertToValidPic relies on isJpgOrPng, which reads the file's first bytes and ignores its
 * extension.
 */
package com.quaviro.tools.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 视图工具: 对可能为 null 的 view 安全地设置状态, 以及图片, 存储, 运行状态的检查.
 */
public class ViewUtils
{
	/** 待支付订单的手机号 (HomeActivity 写, CabinetActivity 读) */
	public static String OREDR_PAYPHONE;

	/** 录音/拍照前要求 SD 卡至少剩余的空间 */
	private static final long MIN_FREE_SPACE = 5 * 1024 * 1024L;

	public static void setViewState(View view, int visibility)
	{
		if (view != null)
			view.setVisibility(visibility);
	}

	public static void setClickListener(View view, View.OnClickListener listener)
	{
		if (view != null)
			view.setOnClickListener(listener);
	}

	public static void setTextView(View view, CharSequence text)
	{
		if (view instanceof TextView)
			((TextView) view).setText(text);
	}

	/** 显示数字; null 显示为 0 */
	public static void setTextView(View view, Integer num)
	{
		// After String.valueOf this picks the CharSequence overload, so a view that is not a
		// TextView is ignored here as well.
		setTextView(view, String.valueOf(parseInt(num)));
	}

	public static void setBackgroud(View view, int resId)
	{
		if (view != null)
			view.setBackgroundResource(resId);
	}

	public static void startAnimation(View view, Animation animation)
	{
		if (view != null && animation != null)
			view.startAnimation(animation);
	}

	public static boolean parseBool(Boolean value)
	{
		// Unboxes only after the null test, so a null Boolean yields false instead of throwing.
		return value != null && value;
	}

	public static int parseInt(Integer value)
	{
		return value == null ? 0 : value;
	}

	public static long parseLong(Long value)
	{
		return value == null ? 0 : value;
	}

	/** 页面销毁时解开图片和点击监听, 以免 view 树被留住 */
	public static void destroyContentView(View view)
	{
		if (view == null)
			return;
		// Detaches this view's background drawable, and for an ImageView its image drawable too,
		// before the method descends to any children.
		unbindDrawable(view.getBackground());
		if (view instanceof ImageView)
			unbindDrawable(((ImageView) view).getDrawable());
		// An AdapterView throws from setOnClickListener, so the walk stops here after releasing
		// its own drawables, and its item views are not visited.
		if (view instanceof AdapterView)
			return;
		view.setOnClickListener(null);
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			// Recursive and depth-first, so every descendant outside an AdapterView loses its
			// click listener.
			for (int i = 0; i < group.getChildCount(); i++)
				destroyContentView(group.getChildAt(i));
		}
	}

	private static void unbindDrawable(Drawable drawable)
	{
		if (drawable != null)
			drawable.setCallback(null);
	}

	/**
	 * 本应用的页面是否还在运行. 从 Activity 调用时要求任务里除它以外还有页面 (主页面在下面);
	 * 从推送广播调用时只要有本应用的任务即可.
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkMain(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null)
			return false;
		// Only the 10 most recent tasks are inspected; on newer Android releases getRunningTasks
		// reports only the caller's own tasks, which is enough for this package check.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
		if (tasks == null)
			return false;
		// An Activity caller counts itself in numActivities, so an Activity alone in its task
		// returns false; a service or receiver context needs just one activity.
		int min = (context instanceof Activity) ? 2 : 1;
		String pkg = context.getPackageName();
		for (ActivityManager.RunningTaskInfo task : tasks)
		{
			// Tasks are matched by the package of their root activity, so a task rooted in another
			// app is skipped.
			if (task.baseActivity != null && pkg.equals(task.baseActivity.getPackageName())
					&& task.numActivities >= min)
				return true;
		}
		return false;
	}

	/** SD 卡已挂载且剩余空间够用 */
	public static boolean checkHasSpace()
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return false;
		File dir = Environment.getExternalStorageDirectory();
		// MIN_FREE_SPACE is 5 * 1024 * 1024 = 5,242,880 bytes; getUsableSpace counts only the
		// space this process can write.
		return dir != null && dir.getUsableSpace() >= MIN_FREE_SPACE;
	}

	/** 直播播放器要求 CPU 支持 NEON (ARMv7 的 neon, ARMv8 的 asimd) */
	public static boolean checkCpuInfo()
	{
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Lowercasing with Locale.US makes "Features" and "Flags" match whatever the
				// device language is.
				String lower = line.toLowerCase(Locale.US);
				// ARM 的 NEON/ASIMD (features 行), x86 的 SSE2 (flags 行)
				if ((lower.startsWith("features") && (lower.contains("neon") || lower.contains("asimd")))
						|| (lower.startsWith("flags") && lower.contains(" sse2")))
					return true;
			}
		}
		catch (Exception e)
		{
			LogUtil.e("checkCpuInfo:" + e.getMessage());
		}
		finally
		{
			closeQuietly(reader);
		}
		// Reached when no line matched or reading failed; the first matching line has already
		// returned true.
		return false;
	}

	/** 以 RGB_565 解出资源图片, 省内存 */
	public static Bitmap getBitmapByResId(Context context, int resId)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves memory but
		// drops alpha.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = null;
		try
		{
			is = context.getResources().openRawResource(resId);
			// decodeStream returns null for data it cannot decode; an exception while opening also
			// ends in null.
			return BitmapFactory.decodeStream(is, null, opts);
		}
		catch (Exception e)
		{
			LogUtil.e("getBitmapByResId:" + e.getMessage());
			return null;
		}
		finally
		{
			closeQuietly(is);
		}
	}

	/** file:// 直接取路径, content:// 从媒体库查文件路径 */
	public static String getPathFromUri(ContentResolver resolver, Uri uri)
	{
		if (uri == null)
			return null;
		// A file URI carries the path itself, so it needs no resolver.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		if (resolver == null)
			return null;
		Cursor cursor = null;
		try
		{
			// Only the DATA column is requested; a null cursor, an empty result or a missing
			// column all end in null.
			cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		catch (Exception e)
		{
			LogUtil.e("getPathFromUri:" + e.getMessage());
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * 裁剪只认 jpg/png: 能解码的其它格式 (gif, bmp, webp...) 另存为同目录下的 jpg, 返回新路径;
	 * jpg/png 或无法解码时原样返回; 路径为空时返回空串.
	 */
	public static String convertToValidPic(String path)
	{
		if (Utils.isEmpty(path))
			return "";
		if (isJpgOrPng(path))
			return path;
		Bitmap bitmap = null;
		try
		{
			// A large gif or bmp decoded at full size can exhaust memory, so that error is caught
			// and treated like an undecodable file, which returns the original path.
			bitmap = BitmapFactory.decodeFile(path);
		}
		catch (OutOfMemoryError e)
		{
			LogUtil.e("convertToValidPic:" + e.getMessage());
		}
		if (bitmap == null)
			return path;
		// The extension is appended rather than replaced, so a.gif becomes a.gif.jpg and the
		// source file is never overwritten.
		String newPath = path + ".jpg";
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(newPath);
			// Quality 90 on the 0-100 scale; if compress reports failure, the original path is
			// returned.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
				return newPath;
		}
		catch (Exception e)
		{
			LogUtil.e("convertToValidPic:" + e.getMessage());
		}
		finally
		{
			closeQuietly(out);
			// finally runs before any return, so the decoded bitmap is recycled on every path,
			// including success.
			bitmap.recycle();
		}
		return path;
	}

	/** 能解出宽高的图片 */
	public static boolean checkValidPic(String path)
	{
		if (!Utils.isFile(path))
			return false;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the header is read: no bitmap is allocated, and outWidth
		// and outHeight stay non-positive when the file is not an image.
		BitmapFactory.decodeFile(path, opts);
		return opts.outWidth > 0 && opts.outHeight > 0;
	}

	/** 月份从 0 开始, 输出 "yyyy-MM-dd" (与 Utils.Format_BIRTH 一致) */
	public static String generBirth(int year, int month, int day)
	{
		// For example (2014, 2, 5) gives "2014-03-05"; %04d pads years below 1000 to four digits.
		return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
	}

	private static boolean isJpgOrPng(String path)
	{
		InputStream is = null;
		try
		{
			is = new FileInputStream(path);
			byte[] head = new byte[4];
			// Files shorter than four bytes count as neither format.
			if (is.read(head) < 4)
				return false;
			// JPEG starts FF D8 and PNG starts 0x89 followed by 'P' 'N' 'G'. The letters compare
			// correctly with signed bytes because they are below 0x80, while 0xff and 0x89 need
			// the & 0xff mask.
			boolean jpg = (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8;
			boolean png = (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
			return jpg || png;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			closeQuietly(is);
		}
	}

	private static void closeQuietly(java.io.Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
