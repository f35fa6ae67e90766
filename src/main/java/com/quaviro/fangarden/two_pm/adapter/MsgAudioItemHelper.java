/*
 * Plays one message audio clip at a time inside list rows, on top of the controller, path and
 * view-holder state inherited from BaseAudioHelper. ctrlPlayState is the tap entry point: it
 * either toggles the clip already held in mAudioInfo or binds a new row and starts that row's URL.
 * The URL is prepared directly when the network is up, or, with needDownload, fetched through
 * FileController and prepared from the local file in onTaskFinish. updateView rebinds the active
 * clip to recycled rows, a call-state listener pauses and resumes around phone calls, play state
 * is broadcast via ViewHelper, and release ends the call-state listening that the constructors
 * start.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.fangarden.multimedia.BaseAudioHelper;
import com.quaviro.fangarden.multimedia.MediaControlHolder;
import com.quaviro.fangarden.multimedia.MyAudioControl;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.view.ViewHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.AudioInfo;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * desc 音频处理Helper
 * 
 */
public class MsgAudioItemHelper extends BaseAudioHelper implements ITaskListener {
	/**
	 * True from the start of a download until its task result or the media finish; updatePausePlay
	 * shows the playing animation meanwhile.
	 */
	private boolean downloading = false;
	private boolean mNeedDownload = false;
	/**
	 * Set only when a call paused playback, so going idle resumes just that playback.
	 */
	private boolean mInPhone = false;

	private Context mContext;
	private TelephonyManager mTelephony;
	private OnPhoneStateListener mPhoneListener;

	private AudioInfo mAudioInfo;
	private Handler mHandler;

	public MsgAudioItemHelper() {
		mNeedDownload = false;
		// new Handler() binds to the constructing thread's Looper, and onTaskFinish posts its
		// error handling there.
		mHandler = new Handler();
		mTelephony = (TelephonyManager) StarApp.getMyApplication().getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneListener = new OnPhoneStateListener();
		// Call-state listening starts here and stays on until release.
		mTelephony.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public MsgAudioItemHelper(boolean needDownload) {
		mNeedDownload = needDownload;
		mHandler = new Handler();
		mTelephony = (TelephonyManager) StarApp.getMyApplication().getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneListener = new OnPhoneStateListener();
		mTelephony.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void doStartPause() {
		if (!Utils.isEmpty(mAudioPath) && mController != null) {
			// An uninitialized controller needs a source first, either a download or a direct
			// prepare after the network check; an initialized one is simply toggled.
			if (!mController.isInitialized()) {
				if (mNeedDownload) {
					downloading = true;
					FileController.getInstance().downloadFile(mAudioPath, this, false);
				} else {
					if (!UtilsHelper.isNetValid()) {
						StarApp.getMyApplication().showNetNoneToast();
						return;
					}
					mController.prepare(mAudioPath);
				}
				updatePausePlay();
			} else {
				doPauseResume();
			}
		} else {
			LogUtil.e("not initalized");
		}
	}

	/**
	 * 判断播放状态
	 */
	public void ctrlPlayState(Context context, AudioInfo audioInfo, View itemview) {
		LogUtil.i("ctrlPlayState:" + mController);
		if (audioInfo == null || itemview == null) {
			return;
		}

		if (mController == null) {
			init();
		}
		LogUtil.i("ctrlPlayState:" + mAudioPath);
		// Tapping the active clip toggles it; tapping another row rebinds the helper to that row
		// and starts its URL.
		if (isPlayingUrl(audioInfo)) {
			if (!mController.isInitialized()) {
				if (mNeedDownload) {
					downloading = true;
					FileController.getInstance().downloadFile(mAudioPath, this, false);
					updatePausePlay();
					return;
				} else {
					if (!UtilsHelper.isNetValid()) {
						StarApp.getMyApplication().showNetNoneToast();
						return;
					}
				}
			}
			doPauseResume();
		} else {
			MediaControlHolder holder = getHolder(itemview);
			init(holder, audioInfo.getAudioUrl());
			doStartPause();
			// Set after doStartPause, so the new clip counts as active for later taps even when
			// the network check returned early.
			mAudioInfo = audioInfo;
		}
		// The early returns above leave mContext unchanged, so broadcasts keep using the previous
		// context.
		mContext = context;

		if (mController != null) {
			ViewHelper.sendAudioBroadCast(mContext, mController.isInPlay());
		}
	}

	public void onStop() {
		if (mController != null && mController.isPlaying()) {
			doPauseResume();
			cancelHandler(true);
		}
	}

	public void onDelete(AudioInfo info) {
		// release also stops call-state listening, so after the active clip is deleted this helper
		// no longer pauses for calls.
		if (isPlayingUrl(info)) {
			release();
		}
	}

	private boolean isPlayingUrl(AudioInfo audio) {
		// Null on either side means not active; otherwise AudioInfo.equals decides.
		return mAudioInfo != null && audio != null ? mAudioInfo.equals(audio) : false;
	}

	public void updateView(AudioInfo audioInfo, View mLinearView) {
		if (isPlayingUrl(audioInfo)) {
			LogUtil.i("isPlayingUrl true");
			mViewHolder = getHolder(mLinearView);
			cancelHandler(false);
			setProgress();
			updatePausePlay();
		} else {
			LogUtil.i("isPlayingUrl false");
			if (mLinearView != null) {
				MediaControlHolder viewHolder = getHolder(mLinearView);
				// Compares TextView references: when this recycled row is the view the active
				// holder still writes to, its progress updates are cancelled before the row shows
				// another clip.
				if (mViewHolder != null && viewHolder.mCurrentTime == mViewHolder.mCurrentTime) {
					cancelHandler(true);
				}
				viewHolder.mStartBtn.setBackgroundResource(R.drawable.audioshow4);
				displayFullTime(viewHolder, audioInfo);
			}
		}
	}

	@Override
	public void onMediaStartPlay() {
		super.onMediaStartPlay();
		ViewUtils.setViewState(mViewHolder.mLoadingBar, View.GONE);
		updatePausePlay();
		ViewHelper.sendAudioBroadCast(mContext, true);
	}

	@Override
	public void onMediaFinish() {
		super.onMediaFinish();
		downloading = false;
		if (mViewHolder != null) {
			ViewUtils.setViewState(mViewHolder.mLoadingBar, View.GONE);
		}
		reset();
		ViewHelper.sendAudioBroadCast(mContext, false);
		// Clearing the active clip sends the next tap on it through init, so it starts over.
		mAudioInfo = null;
	}

	public void refresh() {
		refresh(null);
	}

	public void refresh(AudioInfo audio) {
		LogUtil.e("--refresh---" + mAudioPath);
		// refresh() passes null, which is never active, so that overload always resets and clears
		// the path.
		if (!isPlayingUrl(audio)) {
			reset();
			if (mViewHolder != null) {
				ViewUtils.setViewState(mViewHolder.mLoadingBar, View.GONE);
				mViewHolder.mStartBtn.setBackgroundResource(R.drawable.audioshow4);
				mViewHolder = null;
			}
			ViewHelper.sendAudioBroadCast(mContext, false);
			mAudioInfo = null;
			mAudioPath = null;
		}
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void restView() {
		if (mViewHolder != null) {
			displayFullTime(mViewHolder, mAudioInfo);
			mViewHolder.mStartBtn.setBackgroundResource(R.drawable.audioshow4);
		}
	}

	@Override
	public void onTaskFinish(int result, final int request, final Object entity) {
		// 45: file download task, 0: success
		if (request == 45) {
			downloading = false;
			// On success the downloaded local file, not the remote URL, is prepared; downloading
			// is cleared first so the failure path's updatePausePlay drops the download animation.
			if (result == 0) {
				String descriptor = FileController.getInstance().getDownloadFile(mAudioPath, false);
				LogUtil.i("descriptor:" + descriptor);
				if (descriptor != null) {
					mController.prepare(descriptor);
				}
			} else {
				if (mHandler != null) {
					// Posted so the toast and button update run on the thread that created the
					// helper.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							StarApp.getMyApplication().showErrorToast(entity);
							updatePausePlay();
						}
					});
				}
			}
		}
	}

	@Override
	protected void processClick(View v) {

	}

	@Override
	protected void updatePausePlay() {
		LogUtil.i("updatePausePlay:" + mViewHolder);
		if (mViewHolder == null) {
			return;
		}
		if (mController == null) {
			if (mViewHolder.mStartBtn != null) {
				mViewHolder.mStartBtn.setBackgroundResource(R.drawable.audioshow4);
			}
			return;
		}
		LogUtil.i("updatePausePlay:" + mController.isInPlay());
		// The animation also runs while downloading, giving feedback before the controller plays.
		if (mController.isInPlay() || downloading) {
			mViewHolder.mStartBtn.setBackgroundResource(R.drawable.audio_play_anim);
			AnimationDrawable mAnimationDraw = (AnimationDrawable) mViewHolder.mStartBtn.getBackground();
			// Only a stopped animation is started, so repeated calls do not restart it.
			if (mAnimationDraw != null && !mAnimationDraw.isRunning()) {
				mAnimationDraw.start();
			}
		} else {
			mViewHolder.mStartBtn.setBackgroundResource(R.drawable.audioshow4);
		}
	}

	@Override
	protected void updateProgress(int position, int duration) {
		//是否更新进度
		if (mViewHolder != null) {
			String currentTime = MyAudioControl.stringForTime(position);
			ViewUtils.setTextView(mViewHolder.mCurrentTime, currentTime);
		}
	}

	/**
	 * 显示全部时间
	 * 
	 * @param audioInfo
	 */
	private void displayFullTime(MediaControlHolder holder, AudioInfo audioInfo) {
		if (holder == null || audioInfo == null) {
			return;
		}
		LogUtil.i(audioInfo.toString());
		// The length is treated as seconds and scaled to milliseconds, e.g. 5 becomes 5000.
		String duration = MyAudioControl.stringForTime(audioInfo.getAudioLength() * 1000);
		ViewUtils.setTextView(holder.mCurrentTime, duration);
	}

	/**
	 * 初始化播放控制View
	 * 
	 * @param itemview
	 * @return
	 */
	private MediaControlHolder getHolder(View itemview) {
		// Builds a new holder on every call; nothing is cached on the row view.
		MediaControlHolder holder = new MediaControlHolder();
		holder.mCurrentTime = (TextView) itemview.findViewById(R.id.tv_radio_time);
		holder.mStartBtn = (ImageView) itemview.findViewById(R.id.iv_item_audio_play);
		holder.mLoadingBar = (ProgressBar) itemview.findViewById(R.id.pb_item_audio_buffer);
		return holder;
	}

	@Override
	public void release() {
		super.release();
		ViewHelper.sendAudioBroadCast(mContext, false);
		if (mTelephony != null) {
			mTelephony.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
			// Nulling the manager makes a second release skip the unregister.
			mTelephony = null;
		}
	}

	class OnPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				LogUtil.i("[Listener]等待接电话:" + incomingNumber);
				// Ringing followed by off-hook toggles again only if playback is still playing;
				// mInPhone makes the idle state resume just once.
				if (mController != null && mController.isPlaying()) {
					doStartPause();
					mInPhone = true;
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				LogUtil.i("[Listener]电话挂断:" + incomingNumber);
				if (mInPhone) {
					doStartPause();
					mInPhone = false;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				LogUtil.i("[Listener]通话中:" + incomingNumber);
				if (mController != null && mController.isPlaying()) {
					doStartPause();
					mInPhone = true;
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
}
