/*
 * Collects app-wide helpers that work against the application context. These cover toasts, network
 * checks, dp conversion, phone and topic checks, and lazily compiled link, topic and @-mention
 * patterns. They also include one shared MediaPlayer for short audio clips, opening URLs in a
 * browser and copying a bundled share image out of the assets. The player and patterns live in
 * static fields shared by every caller, and releaseMedia frees the player.
 */
package com.quaviro.starapp.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.quaviro.starapp.StarAppMain;
import com.quaviro.tools.imagecache.ImageCacheUtils;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilsHelper
{

	private static MediaPlayer gMediaPlayer = null;
	private static Pattern linkpattern;
	private static Pattern topicpattern;
	private static Pattern atpattern = null;
	private static final String TOPIC_VALID = "[0-9a-zA-Z\u4e00-\u9fff]";
	private static final String PATTERN_HTTP = "(http[s]{0,1})://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!$%^&*+?:_/=<>]*)?";
	private static final String PATTERN_AT = "@[\\u4e00-\\u9fa5\\w\\-]+";

	public static final int THUMB_SIZE_UPLOAD = 40;
	public static final int	LOGIN_MAX_REQUEST				= 5;
	
	public static Context getContext()
	{
		return StarAppMain.mContext;
	}

	public static boolean isNetValid()
	{
		return Utils.isNetValid(getContext());
	}

	public static void showToast(String msg)
	{
		if (msg != null)
			Utils.showToast(getContext(), msg);
	}
	
    public static boolean phoneCheck(String phone)
    {
    	boolean check = false; 
        // Requires a non-null phone, and only 11-character strings are tested, so the trailing
        // \d{4,8} must match exactly 8 digits. For example, "13812345678" passes as 1, 3, 8 and
        // then 12345678.
        if (phone.length() == 11) {   
           String exp = "^1[3|4|5|8][0-9]\\d{4,8}$";   
           Pattern p = Pattern.compile(exp);   
           Matcher m = p.matcher(phone);
           check = m.matches();   
        }
        return check;
    }

	public static void showToast(Object msg, String netError)
	{
		String msgStr = "";
		// Non-String messages and empty strings are replaced by the netError text.
		if (msg != null && msg instanceof String)
			msgStr = (String) msg;
		if (Utils.isEmpty(msgStr))
			msgStr = netError;
		Utils.showToast(getContext(), msgStr);
	}

	public static int dip2px(float dpValue)
	{
		return Utils.dip2px(getContext(), dpValue);
	}

	public static String getSchemeData(String pDataString, String pCheckString)
	{
		String mResult = null;
		if (!Utils.isEmpty(pDataString) && !Utils.isEmpty(pCheckString) && pDataString.startsWith(pCheckString))
			mResult = pDataString.replace(pCheckString, "").trim();
		return mResult;
	}

	public static boolean playAudio(Context pContext, Uri pUri, MediaPlayer.OnCompletionListener pListener)
	{
		AudioManager audioManager = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		boolean mResult = false;
		// A muted music stream skips playback entirely and returns false without touching the
		// player.
		if (volume != 0)
		{
			if (gMediaPlayer == null)
				gMediaPlayer = new MediaPlayer();
			if (gMediaPlayer.isLooping() || gMediaPlayer.isPlaying())
				gMediaPlayer.stop();

			try
			{
				// reset returns the shared player to its idle state so a new data source can
				// follow any earlier clip; prepare runs synchronously on the calling thread.
				gMediaPlayer.reset();
				gMediaPlayer.setDataSource(pContext, pUri);
				gMediaPlayer.setOnCompletionListener(pListener);
				gMediaPlayer.prepare();
				gMediaPlayer.start();
				mResult = true;

			}
			catch (Exception e)
			{
				LogUtil.e(e.getMessage());
				// On failure the player is released and replaced, so the next call starts from a
				// fresh instance.
				gMediaPlayer.release();
				gMediaPlayer = null;
				gMediaPlayer = new MediaPlayer();
			}
		}
		return mResult;
	}

	public static void releaseMedia()
	{
		if (gMediaPlayer != null)
		{
			// The completion listener is detached before release and the static field cleared, so
			// the next playAudio builds a new player.
			gMediaPlayer.setOnCompletionListener(null);
			gMediaPlayer.release();
			gMediaPlayer = null;
		}
	}

	public static Pattern getLinkPattern()
	{
		if (linkpattern == null)
			linkpattern = Pattern.compile(PATTERN_HTTP);
		return linkpattern;
	}

	public static Pattern getTopicPattern()
	{
		if (topicpattern == null)
			topicpattern = Pattern.compile("\\#(\\S+?)\\#");
		return topicpattern;
	}

	public static boolean checkTopic(String topic)
	{
		if (Utils.isEmpty(topic))
			return false;

		// A topic must start and end with '#' and contain at least one letter, digit or CJK
		// character from TOPIC_VALID. For example, "#abc#" matches and "#!#" does not.
		String chinese = "^\\#.*" + TOPIC_VALID + "+.*\\#$";
		Pattern cc = Pattern.compile(chinese);
		Matcher cm = cc.matcher(topic);
		return cm.matches();
	}

	public static Pattern getAtPattern()
	{
		if (atpattern == null)
			atpattern = Pattern.compile(PATTERN_AT);
		return atpattern;
	}
	
	/**
	 * 使用默认浏览器打开url
	 */
	public static boolean openUrlByDefaultBrowser(Context ctx, String url)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url != null && (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url);
			intent.setData(uri);
			ctx.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			LogUtil.e("" + e);
			return false;
		}
	}
	
	public static final String SINA_SHARE_FILENAME = "sina_sharepic.jpg";
	
	public static String loadFileFromAssets(Context ctx)
	{
		File file = null;
		try
		{
			InputStream input = ctx.getAssets().open(SINA_SHARE_FILENAME);
			boolean isSDcardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			String uniqueName = ctx.getPackageName().replace("com.quaviro.fangarden.", "default_") + "_" + SINA_SHARE_FILENAME;
			String path;
			
			// The cache directory is used only when external storage is not mounted and is
			// removable. Otherwise the file goes to a fixed external-storage folder, created if
			// absent.
			if(!isSDcardAvailable && ImageCacheUtils.isExternalStorageRemovable())
			{
				path = ctx.getCacheDir().getPath() + "/" + uniqueName;
			}
			else
			{
				path = Environment.getExternalStorageDirectory() + "/yinyuetai/starapp";
				File cache = new File(path);
				if (!cache.exists())
					cache.mkdirs();
				path += "/" + uniqueName;
			}
			LogUtil.i("share_pic_Path:" + path);
			file = new File(path);
			// Any earlier copy is deleted first, so the asset is written fresh on each call. The
			// copy runs in 1024-byte chunks until read returns -1, and an IOException yields ""
			// instead of a path.
			if (file.exists())
				file.delete();
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int offset = 0;
			while ((offset = input.read(temp)) > 0)
			{
				fos.write(temp, 0, offset);
			}
			fos.close();
			input.close();
		}
		catch (IOException e)
		{
			LogUtil.e(e.getMessage());
			return "";
		}
		return file.getAbsolutePath();
	}

}
