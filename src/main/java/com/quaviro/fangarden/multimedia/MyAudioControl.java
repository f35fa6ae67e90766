/*
 * Plays one audio source at a time through a single Android MediaPlayer, loaded from a path or a
 * file descriptor, and reports start and finish to an AudioListener. Each prepare call releases
 * any earlier player, builds a new one and starts asynchronous preparation, and the prepared
 * callback starts playback itself. Three flags follow the lifecycle: isInit once a data source is
 * accepted, inPreparing until the prepared callback, and isPrepared until completion, stop or
 * release. Start, pause and stop do nothing until preparation has finished.
 */
package com.quaviro.fangarden.multimedia;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

import com.quaviro.tools.utils.LogUtil;

import java.io.FileDescriptor;

public class MyAudioControl {

	private static final String TAG = "MyAudioControl";

	private MediaPlayer mPlayer;

	/**
	 * Last percentage from the buffering callback; release does not reset it, so it keeps the
	 * previous source's value until new updates arrive.
	 */
	private int mBufPercent;

	private AudioListener mListener;

	private boolean isInit;

	private boolean isPrepared;

	private boolean inPreparing;

	public MyAudioControl(AudioListener listener) {
		mListener = listener;
	}

	public interface AudioListener {

		public void onMediaStartPlay();

		public void onMediaFinish();
	}

	private OnInfoListener mInfoListener = new OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			LogUtil.i("OnInfoListener：" + what + "," + extra);
			return false;
		}
	};

	private OnErrorListener mErrorListener = new OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtil.i("OnErrorListener：" + what + "," + extra);
			MusicControl.getInstance().releaseMedia();
			// Returning false makes MediaPlayer call the completion listener next, which clears
			// the flags and reports onMediaFinish.
			return false;
		}
	};

	private OnBufferingUpdateListener mBufferingUpdateListener = new OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mBufPercent = percent;
		}
	};

	private OnPreparedListener mPreparedListener = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			LogUtil.i("onPrepared");
			// Playback begins here automatically, so callers need not call start after prepare.
			mp.start();
			isPrepared = true;
			inPreparing = false;
			if (mListener != null) {
				mListener.onMediaStartPlay();
			}
		}
	};

	private OnCompletionListener mCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtil.i("onCompletion");
			// mPlayer is kept after completion, so duration and position queries still reach it.
			isInit = false;
			isPrepared = false;
			inPreparing = false;
			if (mListener != null) {
				mListener.onMediaFinish();
			}
		}
	};

	public boolean prepare(String path) {
		// Releasing first ensures the previous player is freed before a new one replaces the
		// field.
		release();
		MusicControl.getInstance().requestMedia();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
		} catch (Exception e) {
			Log.e(TAG, "setDataSource error:" + e.getMessage());
			// The new player stays in mPlayer with all flags false, so later calls treat it as not
			// ready.
			return false;
		}

		isInit = true;
		inPreparing = true;
		mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mPlayer.setOnPreparedListener(mPreparedListener);
		mPlayer.setOnCompletionListener(mCompletionListener);
		try {
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "setDataSource error:" + e);
			return false;
		}
		return true;
	}

	public boolean prepare(FileDescriptor fd) {
		release();
		MusicControl.getInstance().requestMedia();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(fd);
		} catch (Exception e) {
			Log.e(TAG, "setDataSource error:" + e.getMessage());
			return false;
		}
		isInit = true;
		inPreparing = true;
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mPlayer.setOnPreparedListener(mPreparedListener);
		mPlayer.setOnCompletionListener(mCompletionListener);
		// Only this overload installs the info and error listeners and sets the music stream type.
		mPlayer.setOnInfoListener(mInfoListener);
		mPlayer.setOnErrorListener(mErrorListener);
		// Unlike the path overload, exceptions from prepareAsync propagate to the caller here.
		mPlayer.prepareAsync();
		return true;
	}

	public void release() {
		if (mPlayer != null) {
			// The player is reset before release, and the field is nulled so later calls see no
			// player.
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		isInit = false;
		isPrepared = false;
		inPreparing = false;
		MusicControl.getInstance().releaseMedia();
	}

	public boolean isInitialized() {
		return isInit;
	}

	public void doStartPause() {
		LogUtil.i("doStartPause");
		// Calls made while preparation is still running are ignored.
		if (mPlayer != null && isPrepared) {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			} else {
				mPlayer.start();
			}
		}
	}

	public void doStop() {
		LogUtil.i("doStop");
		if (mPlayer != null && isPrepared && mPlayer.isPlaying()) {
			mPlayer.stop();
			// A stopped player needs preparing again; clearing isPrepared blocks doStartPause,
			// while isInit stays true.
			isPrepared = false;
		}
	}

	public boolean isInPlay() {
		boolean result = false;
		if (mPlayer != null) {
			// A source still preparing counts as playing, so callers treat pending playback as
			// active.
			if (inPreparing || mPlayer.isPlaying()) {
				result = true;
			} else {
				result = false;
			}
		}
		LogUtil.i("isInPlay:" + result);
		return result;
	}

	public boolean isPrepared() {
		return isPrepared;
	}

	public boolean isPreparing() {
		return inPreparing;
	}

	public static String stringForTime(int timeMs) {
		// For 3725000 ms: 3725 seconds gives seconds 5, minutes 2, hours 1, so "1:02:05"; 65000 ms
		// gives "01:05".
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes, seconds).toString() : String.format(
				"%02d:%02d", minutes, seconds).toString();
	}

	public int getDuration() {
		// Returns 0 when no player exists.
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	public boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}

	public void seekTo(int pos) {
		if (mPlayer != null) {
			mPlayer.seekTo(pos);
		}
	}

	public int getBufferPercentage() {
		return mBufPercent;
	}
}
