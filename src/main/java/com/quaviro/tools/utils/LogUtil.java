/*
 * Debug-only logger: every message goes to logcat under one shared tag and is also appended, with
 * a timestamp and a level letter, to log.txt in a configured folder. init sets the tag, the folder
 * and the debug switch. Until init is called with debug true, every call returns at once.
 */
package com.quaviro.tools.utils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.util.Log;

/**
 * 全局日志: logcat 加上日志目录下的 log.txt, 只在 debug 时输出.
 * init 之前也可调用 (默认 tag, 不输出); 消息可为 null.
 */
public final class LogUtil
{
	private static String sTag = "LogUtil";
	private static String sPath;
	private static boolean sDebug;

	private LogUtil()
	{
	}

	public static void init(String tag, String path, boolean debug)
	{
		if (tag != null && tag.length() > 0)
			sTag = tag;
		sPath = path;
		sDebug = debug;
	}

	public static void i(String msg)
	{
		log(Log.INFO, msg);
	}

	public static void w(String msg)
	{
		log(Log.WARN, msg);
	}

	public static void e(String msg)
	{
		log(Log.ERROR, msg);
	}

	private static void log(int priority, String msg)
	{
		if (!sDebug)
			return;
		// String.valueOf turns a null message into the text "null", so neither logcat nor the file
		// ever receives null.
		String text = String.valueOf(msg);
		Log.println(priority, sTag, text);
		writeFile(priority, text);
	}

	/**
	 * Synchronized so that concurrent callers append whole lines to log.txt one at a time; a
	 * missing folder is created on demand, and the file is skipped if that fails.
	 */
	private static synchronized void writeFile(int priority, String text)
	{
		if (sPath == null || sPath.length() == 0)
			return;
		File dir = new File(sPath);
		if (!dir.exists() && !dir.mkdirs())
			return;
		FileWriter writer = null;
		try
		{
			writer = new FileWriter(new File(dir, "log.txt"), true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
			// The index is priority minus VERBOSE (2), so INFO (4) gives 'I', WARN (5) gives 'W'
			// and ERROR (6) gives 'E'.
			writer.write(time + " " + "VDIWE".charAt(Math.max(0, priority - Log.VERBOSE)) + "/" + sTag + ": " + text + "\n");
		}
		catch (Exception e)
		{
			// 写文件失败不影响 logcat
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}
