/*
 * Each public method forwards to one native method. Play and stop take the handle returned by
 * initVideo, and a negative handle means init failed. Events flow the other way: native code calls
 * postEventFromNative, which queues a Runnable on the main looper. So onPrepare and onError always
 * run on the main thread, in the order the events were posted.
 */
package com.quaviro.tools.live;

import android.os.Handler;
import android.os.Looper;

/**
 * Java wrapper over the native live video player ("xplayer" library). loadOk tells whether the
 * library could be loaded; without it the caller shows "live not supported" and uses no other
 * member. The native player reports its events through postEventFromNative, from its own thread;
 * they reach the CallBackFun on the main thread.
 */
public class XPlayer {

	public static boolean loadOk = false;

	static {
		// Runs once, when the class is first used. Catching Throwable covers UnsatisfiedLinkError,
		// so a missing library leaves loadOk false instead of failing the class load.
		try {
			System.loadLibrary("xplayer");
			loadOk = true;
		} catch (Throwable e) {
			loadOk = false;
		}
	}

	/**
	 * 播放器事件回调
	 */
	public interface CallBackFun {
		void onPrepare();

		void onError(int errorCode);
	}

	private static final int EVENT_PREPARED = 1;
	private static final int EVENT_ERROR = 2;

	private CallBackFun mCallBack;

	/**
	 * Bound to the main looper explicitly, so the player can be created on any thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void initCall(CallBackFun callBack) {
		mCallBack = callBack;
	}

	/**
	 * @param file
	 *            - 直播源地址
	 * @return 播放句柄，负数为失败
	 */
	public int initVideo(String file) {
		return nativeInitVideo(file);
	}

	/**
	 * Decodes and plays until the stream ends or is stopped, so it runs on its own thread.
	 */
	public void xplayerPlay(int handle) {
		nativePlay(handle);
	}

	public void xplayerStop(int handle) {
		nativeStop(handle);
	}

	public void openglResize(int w, int h, int displayWidth, int displayHeight) {
		nativeResize(w, h, displayWidth, displayHeight);
	}

	public void openglRend() {
		nativeRender();
	}

	/**
	 * Called by the native player: what 1 = prepared, 2 = error with code arg.
	 */
	private void postEventFromNative(final int what, final int arg) {
		// Has no Java caller; the native side invokes it by name and signature, so renaming it or
		// changing its parameters stops event delivery.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The callback is read when the Runnable runs, so a callback set by initCall after
				// the event was posted still receives it. Codes other than 1 and 2 are ignored.
				if (mCallBack == null) {
					return;
				}
				if (what == EVENT_PREPARED) {
					mCallBack.onPrepare();
				} else if (what == EVENT_ERROR) {
					mCallBack.onError(arg);
				}
			}
		});
	}

	/**
	 * native声明各种方法
	 */
	private native int nativeInitVideo(String file);

	private native void nativePlay(int handle);

	private native void nativeStop(int handle);

	private native void nativeResize(int w, int h, int displayWidth, int displayHeight);

	private native void nativeRender();
}
