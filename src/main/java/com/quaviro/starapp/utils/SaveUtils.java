/*
 * Builds file paths and files on external storage for uploads, wallpapers and saved images. Each
 * path method first calls initDir, which lazily creates the three folders and keeps them in static
 * fields shared by all callers. File names come either from the last segment of a given path or
 * from a type prefix plus a second-resolution timestamp.
 */
package com.quaviro.starapp.utils;

import android.os.Environment;

import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SaveUtils
{
	private static File mUploadDir = null;
	private static File mWallPaperDir = null;
	private static File mSaveDir = null;
	private static final String JPEG_FILE_PREFIX = "img_";
	private static final String MP_FILE_PREFIX = "amr_";
	private static final String MP_FILE_PREFIX_AAC = "aac_";
	/**
	 * Timestamps have one-second resolution, so two names of the same type made within the same
	 * second are identical.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_AUDIO_AMR = 2;
	public static final int MEDIA_TYPE_AUDIO_AAC = 3;

	public static void initDir()
	{
		// Each folder is rebuilt and recreated on first use and also whenever it has been deleted
		// since.
		if (mUploadDir == null || !mUploadDir.exists())
		{
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
			mUploadDir = new File(path);
			if (mUploadDir != null && !mUploadDir.exists())
				mUploadDir.mkdirs();
		}

		if (mWallPaperDir == null || !mWallPaperDir.exists())
		{
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yinyuetai/wallpaper/";
			mWallPaperDir = new File(path);
			if (mWallPaperDir != null && !mWallPaperDir.exists())
				mWallPaperDir.mkdirs();
		}

		if (mSaveDir == null || !mSaveDir.exists())
		{
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yinyuetai/save/";
			mSaveDir = new File(path);
			if (mSaveDir != null && !mSaveDir.exists())
				mSaveDir.mkdirs();
		}
	}

	public static File createSavePath(String pPath)
	{
		initDir();
		File mFile = null;
		if (mSaveDir != null && !Utils.isEmpty(pPath))
		{
			// Only the part after the last '/' is kept, so "a/b/pic.jpg" becomes pic.jpg in the
			// save folder; a path with no '/' yields null.
			int index = pPath.lastIndexOf("/");
			if (index != -1)
				mFile = new File(mSaveDir, pPath.substring(index + 1, pPath.length()));

		}
		return mFile;
	}

	public static File createWallPaperPath(String pPath)
	{
		initDir();
		File mFile = null;
		if (mWallPaperDir != null && !Utils.isEmpty(pPath))
		{
			int index = pPath.lastIndexOf("/");
			if (index != -1)
				mFile = new File(mWallPaperDir, pPath.substring(index + 1, pPath.length()));

		}
		return mFile;
	}

	/**
	 * 保存目录下新的jpg图片路径
	 */
	public static String createSaveCPPath()
	{
		// Returns an absolute path made of the save folder, img_, the yyyyMMdd_HHmmss timestamp
		// and .jpg; no file is created.
		initDir();
		if (mSaveDir == null)
			return null;
		StringBuffer path = new StringBuffer();
		path.append(mSaveDir.getAbsolutePath());
		path.append(File.separatorChar);
		path.append(JPEG_FILE_PREFIX);
		path.append(format.format(new Date()));
		path.append(".jpg");
		return path.toString();
	}

	public static String createMediaPath(int pType)
	{
		initDir();
		String path = null;
		if (mUploadDir != null)
		{
			StringBuffer mStrFile = new StringBuffer();
			mStrFile.append(mUploadDir.getAbsolutePath());
			mStrFile.append(File.separatorChar);
			// Images get .png here, unlike the .jpg of createSaveCPPath; an unknown type leaves
			// only the folder and separator in the path.
			if (pType == MEDIA_TYPE_IMAGE)
			{
				mStrFile.append(JPEG_FILE_PREFIX);
				mStrFile.append(format.format(new Date()));
				mStrFile.append(".png");
			}
			else if (pType == MEDIA_TYPE_AUDIO_AMR)
			{
				mStrFile.append(MP_FILE_PREFIX);
				mStrFile.append(format.format(new Date()));
				mStrFile.append(".amr");
			}
			else if (pType == MEDIA_TYPE_AUDIO_AAC)
			{
				mStrFile.append(MP_FILE_PREFIX_AAC);
				mStrFile.append(format.format(new Date()));
				mStrFile.append(".aac");
			}

			path = mStrFile.toString();
		}

		return path;
	}

	public static File createMediaFile(int pType)
	{
		String path = createMediaPath(pType);
		File mFile = null;
		if (path != null)
		{
			mFile = new File(path);
			try
			{
				LogUtil.i("createMediaFile:" + mFile.getAbsolutePath());
				// If the file already exists, createNewFile leaves it in place and that file is
				// returned; only an IOException makes the result null.
				mFile.createNewFile();
			}
			catch (IOException e)
			{
				LogUtil.e("createMediaFile failed:" + e.getMessage());
				mFile = null;
			}
		}
		return mFile;
	}

	public static void deleteFile(String path)
	{
		// Null, empty or blank paths are ignored, and a missing file is not an error.
		if (path == null || path.trim().equals(""))
			return;
		LogUtil.i("deleteFile:" + path);
		File file = new File(path);
		if (file.exists())
			file.delete();
	}
}
