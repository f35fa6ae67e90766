/*
 * Tracks the clock offset between device and server so video URLs can be re-signed for the
 * server's current hour. initSecurity clears timeDiff and requests the server time. onTaskFinish
 * parses the reply for task 142 and requests again while the network is valid. getVideoUrl then
 * builds a new sc value from the file name and the corrected hour.
 */
package com.quaviro.starapp.acthelper;

import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.utils.EncryptJni;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 生成url签名
 * 
 * 
 */
public class SecurityLinkHelper implements ITaskListener
{

	/**
	 * Device time minus server time, in milliseconds. It stays 0 until a reply is parsed, so
	 * signing uses device time until then.
	 */
	public static long timeDiff = 0;

	public void initSecurity()
	{
		timeDiff = 0;
		loadTime();
	}

	public void loadTime()
	{
		TaskHelper.getSecurityTime(StarAppMain.mContext, this);
	}

	public static SimpleDateFormat getTimeFormat()
	{
		// Builds a new formatter on each call because SimpleDateFormat is not thread-safe. The
		// reply must match this pattern, or parsing fails and timeDiff keeps its value.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		return formatter;
	}

	private void initTime(String serverTime)
	{
		SimpleDateFormat formatter = getTimeFormat();
		try
		{
			Date date = formatter.parse(serverTime);
			long serTime = date.getTime();
			long sysTime = System.currentTimeMillis();
			timeDiff = sysTime - serTime;
		}
		catch (ParseException e)
		{
			LogUtil.i(e.getMessage());
		}
	}

	/**
	 * 如果是视频，返回带sc的url
	 */
	public static String getVideoUrl(String oldVideoUrl)
	{
		// Whole hours since the epoch on the server clock: 7,200,000 ms gives hour 2.
		int hour = (int) ((System.currentTimeMillis() - timeDiff) / 1000 / 3600);
		LogUtil.i("oldVideoUrl:" + oldVideoUrl + "," + hour);
		String sc = EncryptJni.encrypt("", "_" + getFileName(oldVideoUrl) + "_", String.valueOf(hour));

		String finalUrl = oldVideoUrl;
		if (oldVideoUrl.contains("?sc="))
		{

			String[] str = oldVideoUrl.split("\\?sc=");
			// Keeps the text before sc=, inserts the new value and drops the first 16 characters
			// after sc=, where the old value was. A URL without sc= is returned unchanged.
			finalUrl = new StringBuilder(str[0]).append("?sc=").append(sc).append(str[1].substring(16)).toString();
		}
		else if (oldVideoUrl.contains("&sc="))
		{
			String[] str = oldVideoUrl.split("\\&sc=");
			finalUrl = new StringBuilder(str[0]).append("&sc=").append(sc).append(str[1].substring(16)).toString();
		}
		LogUtil.i("finalUrl:" + finalUrl);
		return finalUrl;
	}

	private static String getFileName(String videoUrl)
	{

		try
		{
			if (videoUrl.contains(".") && videoUrl.contains("/") && videoUrl.contains("?"))
			{
				videoUrl = videoUrl.substring(0, videoUrl.indexOf("?"));
				LogUtil.i(videoUrl);
				videoUrl = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.lastIndexOf("."));
			}
		}
		catch (Exception e)
		{
			LogUtil.e("getFileName:" + e);
		}

		return videoUrl;
	}

	/**
	 * 获取url域名部分
	 */
	private static String getUrlHost(String url)
	{
		Pattern p = Pattern.compile("^http://[^/]+");
		Matcher m = p.matcher(url);
		if (m.find())
		{
			return m.group();
		}
		else
		{
			return "";
		}
	}

	@Override
	public void onTaskFinish(int retCode, int taskType, Object obj)
	{
		if (taskType == 142)
		{
			if (retCode == 0 && obj != null)
			{
				String serverTime = (String) obj;
				initTime(serverTime);
			}
			else
			{
				if (UtilsHelper.isNetValid())
				{
					loadTime();
				}
			}
		}
	}

}
