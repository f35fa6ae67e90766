/*
 * A RelativeLayout that shows one voice recording: a volume bar, a seconds counter, and mic, play
 * and delete views. ctrlRecord creates the Handler and the RecordAudioHelper on first use and
 * hands off to onRecord. onRecord starts or finishes the recording and schedules two
 * self-reposting runnables. mPollTask feeds the volume bar every 100 ms, and mUpdateTimer
 * refreshes the counter every second. A play-button click plays the file through MyAudioControl,
 * which calls back into this view; the recorder and the length are also shared through the static
 * fields RecordAudioHelper.RECORD_AUDIO_HELPER and UploadMsgHelper.AUDIO_TIME.
 */
package com.quaviro.fangarden.multimedia;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.fangarden.common.R;
import com.quaviro.starapp.acthelper.UploadMsgHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 
 * @ClassName: RecordAudioView.java
 * @Description: 录音页面
 */
class RecordAudioView extends RelativeLayout implements View.OnClickListener, MyAudioControl.AudioListener {

    /**
     * Counter formats filled with a number of seconds, so 5 shows as 5/60" or 5/120". TIME_CM is
     * chosen only when ctrlRecord creates the recorder with cMnew true.
     */
    private static final String TIME_CM    = "%d/60\"";
    private static final String TIME_MSG   = "%d/120\"";

    private ProgressBar         mProgressBar;
    private ImageView           mPlayBtn;
    private TextView            mTimeView;
    private Handler             mHandler;
    private View                mMicView, mDeleteView, mCancelView;

    /**
     * Switched at most once, when the first recorder is created; later recorders never switch it
     * back.
     */
    private String              mTimerFormat=TIME_MSG;
    private RecordAudioHelper   mRecorder;
    private MyAudioControl      mAudioPlayer;
    private AudioHelper         mAudioHelper;
    /**
     * In upload mode the view stays visible after a stop and offers play and delete. Otherwise
     * updateView hides the whole view.
     */
    private boolean             mIsUpload;

    /**
     * updateTimerView reposts this same runnable, so one post starts a loop that runs until
     * updateTimerView stops posting or the callbacks are removed.
     */
    private Runnable            mUpdateTimer = new Runnable() {

                                                 @Override
                                                 public void run() {
                                                     updateTimerView();
                                                 }
                                             };
    // 轮询声音变化
    private Runnable            mPollTask = new Runnable() {

                                                 @Override
                                                 public void run() {
                                                     // The amplitude goes straight into the bar, whose
                                                     // maximum is set to 330 in initView. The task
                                                     // reposts only while recording, so the loop ends on
                                                     // its own after a stop.
                                                     if (null != mRecorder) {
                                                         int volume = mRecorder.getAmplitude();
                                                         mProgressBar.setProgress(volume);
                                                         if (mRecorder.inRecording() && mHandler != null) {
                                                             mHandler.postDelayed(mPollTask, 100);
                                                         }
                                                     }
                                                 }
                                             };

    public RecordAudioView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    private void initView() {
        // The null check on mTimeView makes the view lookups run once, whether setAudioHelper or
        // ctrlRecord calls this first. showCancel and updateView depend on the views found here.
        if (null == mTimeView) {
            mTimeView = (TextView)findViewById(R.id.tv_record_time);
            mTimeView.setText(String.format(mTimerFormat, UploadMsgHelper.AUDIO_TIME));
            LogUtil.i("========UploadMsgHelper.AUDIO_TIME======"+UploadMsgHelper.AUDIO_TIME);
            mProgressBar = (ProgressBar)findViewById(R.id.pb_audio_record);
            mProgressBar.setMax(330);
            mMicView = findViewById(R.id.rl_mic_down);
            mDeleteView = findViewById(R.id.iv_record_delete);
            mPlayBtn = (ImageView)findViewById(R.id.iv_record_play);
            ViewUtils.setClickListener(mPlayBtn, this);
            // A nonzero shared AUDIO_TIME means an earlier recording exists, so play and delete
            // are shown in place of the mic.
            if (UploadMsgHelper.AUDIO_TIME != 0) {
            	mMicView.setVisibility(View.GONE);
                mPlayBtn.setVisibility(View.VISIBLE);
                mDeleteView.setVisibility(View.VISIBLE);
			}
        }
    }

    public void setAudioHelper(AudioHelper mAudioHelper, boolean isUpload) {
        this.mAudioHelper = mAudioHelper;
        this.mIsUpload = isUpload;
        initView();
    }

    private void updateTimerView() {
        int time;
        // Playback takes priority over recording. The position in milliseconds is shown in whole
        // seconds, so 2500 shows as 2.
        if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
            time = mAudioPlayer.getCurrentPosition() / 1000;
            mTimeView.setText(String.format(mTimerFormat, time));
            mHandler.postDelayed(mUpdateTimer, 1000);
        } else if (null != mRecorder) {
            time = mRecorder.getRecordTime();
            // Once the recorded time passes getMaxTime, the text is not updated and the task is
            // not reposted, which ends the loop. The recorder is also published to the static
            // field that onClick reads.
            if (time <= mRecorder.getMaxTime()) {
                mTimeView.setText(String.format(mTimerFormat, time));
                if (mRecorder.inRecording() && null != mHandler) {
                    mHandler.postDelayed(mUpdateTimer, 1000);
                }
                RecordAudioHelper.RECORD_AUDIO_HELPER=mRecorder;
            }
        }
    }

    /**
     * Called only from ctrlRecord, after mRecorder exists. A failed start returns its nonzero code
     * at once, before the media request and any UI change. The UI branch below follows
     * inRecording() rather than the start flag.
     */
    private int onRecord(boolean start) {
        LogUtil.i("onRecord:" + start);
        int code = 0;
        if (start) {

            code = mRecorder.startRecord();
            if (0 != code) {
                return code;
            }
            if (mAudioHelper != null) {
                mAudioHelper.requestMedia();
            }
        } else {
            if (mAudioHelper != null) {
                mAudioHelper.releaseMedia();
            }
            code = mRecorder.finishRecorder();
        }
        if (null != mRecorder && mRecorder.inRecording()) {
            LogUtil.i("mHandler.postDelayed(mUpdateTimer, 100)");
            updateView(true, false);
            // Both loops get their first run 100 ms from now and then keep their own intervals of
            // 100 ms and 1000 ms.
            mHandler.postDelayed(mPollTask, 100);
            mHandler.postDelayed(mUpdateTimer, 100);
        } else {
            updateView(false, false);
            LogUtil.i("mHandler.removeCallbacks(mUpdateTimer)");
            mHandler.removeCallbacks(mPollTask);
            mHandler.removeCallbacks(mUpdateTimer);
        }
        LogUtil.i("onRecord:" + start);
        return code;
    }

    /**
     * Three layouts: recording started, recording deleted, and stopped or playback finished. The
     * literals 0 and 8 are View.VISIBLE and View.GONE.
     */
    private void updateView(boolean isStart, boolean isDelete) {
        LogUtil.i("updateView:" + isStart + "," + isDelete);
        if (isStart) {// 可以录音
            ViewUtils.setViewState(this, 0);
            mProgressBar.setProgress(0);
            mTimeView.setText(String.format(mTimerFormat, 0));
            ViewUtils.setViewState(mPlayBtn, 8);
            ViewUtils.setViewState(mDeleteView, 8);
            mTimeView.setVisibility(0);
            mMicView.setVisibility(0);
        } else if (isDelete) {
            mProgressBar.setProgress(0);
            mTimeView.setVisibility(0);
            mTimeView.setText(String.format(mTimerFormat, 0));
            mMicView.setVisibility(0);
            ViewUtils.setViewState(mPlayBtn, View.GONE);
        } else {
            if (mIsUpload) {
                if (null == mRecorder || Utils.isEmpty(mRecorder.getAudioPath())) {
                    mProgressBar.setProgress(0);
                    mPlayBtn.setVisibility(View.GONE);
                    mTimeView.setText(String.format(mTimerFormat, 0));
                    ViewUtils.setViewState(mDeleteView, View.GONE);
                    // Resets the play button from the animated background set in onClick back to
                    // the static selector.
                    mPlayBtn.setBackgroundResource(R.drawable.record_play_bg_selector);
                    mMicView.setVisibility(0);
                } else {
                    mProgressBar.setProgress(0);
                    mPlayBtn.setBackgroundResource(R.drawable.record_play_bg_selector);
                    mTimeView.setText(String.format(mTimerFormat, mRecorder.getRecordTime()));
                    mPlayBtn.setVisibility(View.VISIBLE);
                    ViewUtils.setViewState(mDeleteView, View.VISIBLE);
                    mMicView.setVisibility(View.GONE);
                }
            } else {
                // Outside upload mode, a stop hides the whole view.
                ViewUtils.setViewState(this, 8);
            }
        }
    }

    /**
     * Clears the Handler, so a later ctrlRecord builds a new one. The recorder is also cleared, so
     * the next start creates a fresh one.
     */
    public void onDestroy() {
        if (null != mRecorder) {
            mRecorder.reset();
            mRecorder = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mPollTask);
            mHandler.removeCallbacks(mUpdateTimer);
            Message msg = mHandler.obtainMessage();
            msg.recycle();
            mHandler = null;
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
    }

    /**
     * 清空录音
     */
    public void deleteRecord() {
        // Clears the shared length that initView reads, so the next initialised view shows the mic
        // instead of play and delete.
        UploadMsgHelper.AUDIO_TIME=0;
        updateView(false, true);
        if (null != mRecorder) {
            mRecorder.reset();
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }

        if (mHandler != null) {
            mHandler.removeCallbacks(mPollTask);
            mHandler.removeCallbacks(mUpdateTimer);
        }
    }

    public RecordAudioHelper getRecorder() {
        return this.mRecorder;
    }

    /**
     * 录音控制
     * @param isStart
     * @param cMnew
     * @return int
     */
    synchronized public int ctrlRecord(boolean isStart,boolean cMnew) {
        LogUtil.i("ctrlRecord is start:" + isStart);
        int code = 0;
        if (mHandler == null) {
            LogUtil.i("ctrlRecord new Handler");
            mHandler = new Handler();
        }
        // A recorder is made only on the first start, and later starts reuse it with its original
        // cMnew. A stop with no recorder returns 2.
        if (isStart && mRecorder == null) {
            // 录音开始
            mRecorder = new RecordAudioHelper(cMnew);
            if(cMnew){
            	mTimerFormat = TIME_CM;
            }
        } else if (!isStart && mRecorder == null){  
            return 2;
        }
        // 播放时候禁止录音
        if (mAudioPlayer != null && mAudioPlayer.isInPlay()) {
            return 3;
        }
        initView();
        code = onRecord(isStart);
        return code;
    }

    @Override
    public void onClick(View v) {
    	// Takes the recorder published by updateTimerView, which may replace or null the field.
    	// Playback starts only for a visible, clicked play button with a recorded path, and a
    	// click during playback does nothing.
    	mRecorder = RecordAudioHelper.RECORD_AUDIO_HELPER;
    	LogUtil.i("----------RecordAudioHelper.RECORD_AUDIO_HELPER-------------");
        if (null != mPlayBtn && mPlayBtn.getVisibility() == View.VISIBLE && mPlayBtn == v
                && mRecorder != null && !Utils.isEmpty(mRecorder.getAudioPath())) {
            if (mAudioPlayer == null) {
                mAudioPlayer = new MyAudioControl(this);
            }
            if (!mAudioPlayer.isPlaying()) {
                boolean isSuccess = mAudioPlayer.prepare(mRecorder.getAudioPath());
                if (isSuccess&& mHandler != null) {
                    mHandler.postDelayed(mUpdateTimer, 100);
                    mPlayBtn.setBackgroundResource(R.drawable.record_audio_play_anim);
                    AnimationDrawable animDrawable = (AnimationDrawable)mPlayBtn.getBackground();
                    if (null != animDrawable) {
                        if (!animDrawable.isRunning()) {
                            animDrawable.start();
                        }
                    }
                }else{
                    mPlayBtn.setBackgroundResource(R.drawable.record_audio_play_anim);
                    AnimationDrawable animDrawable = (AnimationDrawable)mPlayBtn.getBackground();
                    if (null != animDrawable) {
                        if (!animDrawable.isRunning()) {
                            animDrawable.start();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMediaStartPlay() {

    }

    @Override
    public void onMediaFinish() {
        // Uses the stopped layout to put back play, delete and the recorded time, and stops the
        // counter loop that playback started.
        updateView(false, false);
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateTimer);
        }
    }

    /**
     * 设置下滑取消的效果
     * @param isShowCancel
     */
    public void showCancel(boolean isShowCancel) {
        // Looked up on first use. mMicView and mTimeView must already be set by initView.
        if (mCancelView == null) {
            mCancelView = findViewById(R.id.tv_record_cancel);
        }
        if (isShowCancel) {
            mCancelView.setVisibility(View.VISIBLE);
            mMicView.setVisibility(View.GONE);
            mTimeView.setVisibility(View.GONE);
        }else {
            mCancelView.setVisibility(View.GONE);
            mMicView.setVisibility(View.VISIBLE);
            mTimeView.setVisibility(View.VISIBLE);
        }
    }
}
