/*
 * Static helpers shared across screens: string and file tests, a connectivity check, toasts,
 * screen metrics with dp/px conversion, a weighted character count, and timestamp formatting into
 * relative or calendar text. Density and portrait width and height are cached in static fields.
 * initDip2px fills them from the app context; any getter used before that fills them from the
 * system display metrics on first use. The time helpers build a new China-locale formatter on
 * every call, while the public Format_ constants are single shared instances.
 */
package com.quaviro.tools.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * 通用工具: 判空, 网络, 屏幕尺寸和 dp 换算, 字数, 时间文字, 文件.
 */
public class Utils
{
	/** 生日/日期, 与 ViewUtils.generBirth 一致 */
	public static final SimpleDateFormat Format_BIRTH = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/** 每日一报的 datecode */
	public static final SimpleDateFormat Format_DAILY = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
	/** 每日一报上显示的月日 */
	public static final SimpleDateFormat Format_DAILY_DAY = new SimpleDateFormat("MM/dd", Locale.CHINA);
	public static final SimpleDateFormat Format_TIME = new SimpleDateFormat("HH:mm", Locale.CHINA);

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * Zero means not yet initialized; checkMetrics uses that as its trigger.
	 */
	private static float sDensity;
	// 按竖屏记: 宽取短边, 高取长边
	private static int sScreenWidth;
	private static int sScreenHeight;

	public static boolean isEmpty(String str)
	{
		return str == null || str.length() == 0;
	}

	public static boolean isNetValid(Context context)
	{
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String msg)
	{
		if (context != null && msg != null)
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void initDip2px(Context context)
	{
		// Safe to call again, for example after a rotation: the min/max split keeps the width as
		// the short side either way.
		initMetrics(context.getResources().getDisplayMetrics());
	}

	private static void initMetrics(DisplayMetrics dm)
	{
		sDensity = dm.density;
		sScreenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		sScreenHeight = Math.max(dm.widthPixels, dm.heightPixels);
	}

	private static void checkMetrics()
	{
		if (sDensity == 0)
			initMetrics(Resources.getSystem().getDisplayMetrics());
	}

	/** context 为 null 时用 initDip2px 记下的密度 */
	public static int dip2px(Context context, float dpValue)
	{
		float density;
		if (context != null)
		{
			density = context.getResources().getDisplayMetrics().density;
		}
		else
		{
			checkMetrics();
			density = sDensity;
		}
		// Adding 0.5 before truncating rounds to the nearest value for non-negative input: 11dp at
		// density 1.5 gives 16.5 + 0.5, so 17.
		return (int) (dpValue * density + 0.5f);
	}

	public static int px2dip(int pxValue)
	{
		checkMetrics();
		// Rounds the same way: 25px at density 2 gives 12.5 + 0.5, so 13.
		return (int) (pxValue / sDensity + 0.5f);
	}

	public static int getScreenWidth()
	{
		checkMetrics();
		return sScreenWidth;
	}

	public static int getScreenHeight()
	{
		checkMetrics();
		return sScreenHeight;
	}

	/** 大屏: 竖屏高度不少于 800 像素 */
	public static boolean canLarge()
	{
		return getScreenHeight() >= 800;
	}

	/** 超大屏: 竖屏高度不少于 1280 像素 */
	public static boolean canXLarge()
	{
		return getScreenHeight() >= 1280;
	}

	public static boolean hasJellyBean()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/** 字数: 汉字等非 ASCII 字符算 1, ASCII 字符算 0.5 */
	public static float getTextNum(CharSequence text)
	{
		float num = 0;
		if (text != null)
		{
			for (int i = 0; i < text.length(); i++)
				num += charNum(text.charAt(i));
		}
		return num;
	}

	/** 按 getTextNum 的算法截取不超过 max 个字 */
	public static String getTextNum(String text, int max)
	{
		if (text == null)
			return "";
		float num = 0;
		int end = 0;
		while (end < text.length())
		{
			// The current char is counted before the test, and if the total then exceeds max, it
			// is left out: with max 1, "abc" keeps "ab" (0.5, 1.0) and stops at c, which would
			// make 1.5.
			num += charNum(text.charAt(end));
			if (num > max)
				break;
			end++;
		}
		return text.substring(0, end);
	}

	private static float charNum(char c)
	{
		// Any UTF-16 unit below 0x80 counts half; everything else counts one, so a surrogate pair
		// counts two.
		return c < 0x80 ? 0.5f : 1f;
	}

	/** 去掉 HTML 标签, 还原实体 */
	public static String parseHtml(String html)
	{
		if (isEmpty(html))
			return "";
		return Html.fromHtml(html).toString();
	}

	public static String markStr(String str)
	{
		return StringUtils.markStr(str);
	}

	/**
	 * 消息时间: 一小时内为分钟数 ("5"), 今天为 "HH:mm", 今年为 "MM-dd HH:mm", 更早为 "yyyy-MM-dd".
	 */
	public static String generateTime(Date time)
	{
		if (time == null)
			return null;
		long now = System.currentTimeMillis();
		long diff = now - time.getTime();
		// Under an hour, this returns whole minutes, at least 1: 30 seconds ago gives "1" and 59
		// minutes gives "59". A time in the future also has a negative diff and gives "1".
		if (diff < HOUR)
			return String.valueOf(Math.max(1, diff / MINUTE));
		Calendar today = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		// isSameDay compares year and day of year in the default time zone, so "today" means the
		// current calendar date, not the last 24 hours.
		if (isSameDay(today, cal))
			return format("HH:mm", time);
		if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
			return format("MM-dd HH:mm", time);
		return format("yyyy-MM-dd", time);
	}

	/** 聊天时间: 今天为 "HH:mm", 今年为 "MM-dd HH:mm", 更早为 "yyyy-MM-dd HH:mm" */
	public static String generateChatTime(long time)
	{
		Calendar today = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		if (isSameDay(today, cal))
			return format("HH:mm", new Date(time));
		if (today.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
			return format("MM-dd HH:mm", new Date(time));
		return format("yyyy-MM-dd HH:mm", new Date(time));
	}

	/** 行程时间, 参数为毫秒数的字符串; 不是数字时返回空串 */
	public static String generateTraceTime(String time)
	{
		try
		{
			// Surrounding whitespace is trimmed; a null argument throws inside the try and also
			// yields the empty string.
			return format("yyyy-MM-dd HH:mm", new Date(Long.parseLong(time.trim())));
		}
		catch (Exception e)
		{
			LogUtil.e("generateTraceTime:" + e.getMessage());
			return "";
		}
	}

	/** 会员到期日; 没有到期时间 (0) 时返回空串 */
	public static String generateVipTime(long time)
	{
		// Negative values are treated like 0.
		if (time <= 0)
			return "";
		return format("yyyy-MM-dd", new Date(time));
	}

	/** 当前年月, 如 "201409" */
	public static String getCurrentMonth()
	{
		return format("yyyyMM", new Date());
	}

	public static boolean isExist(String path)
	{
		return !isEmpty(path) && new File(path).exists();
	}

	public static boolean isFile(String path)
	{
		return !isEmpty(path) && new File(path).isFile();
	}

	private static boolean isSameDay(Calendar a, Calendar b)
	{
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, Date date)
	{
		// A new formatter on each call means these helpers share no formatter state with each
		// other or with the public Format_ constants.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
