/*
 * Plays one audio path through MyAudioControl and keeps a progress display in step with it. A
 * Handler re-posts a progress message, timed to the next whole second, for as long as the
 * controller is playing. init binds a view holder and a path after clearing any previous state;
 * switchUrl swaps the path and keeps playing if playback was running; release drops the
 * controller, handler and holder. Subclasses draw the view through initView, updateProgress and
 * updatePausePlay, and route clicks through processClick. The controller's start and finish
 * callbacks start and stop the progress loop.
 */
package com.quaviro.fangarden.multimedia;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

/**
 * play, pause audio, control progress
 */
public abstract class BaseAudioHelper implements View.OnClickListener, MyAudioControl.AudioListener {
    /**
     * The only message code the progress handler uses; removing it stops the loop.
     */
    private final int SHOW_PROGRESS = 1;
    protected Handler mHandler = null;
    protected MyAudioControl mController;
    protected MediaControlHolder mViewHolder;
    protected String mAudioPath;

    public BaseAudioHelper() {
        init();
    }

    /**
     * Creates the controller and handler only when they are missing, so this can run again after
     * release has nulled them.
     */
    protected void init() {
        if (mController == null) {
            mController = new MyAudioControl(this);
        }
        if (mHandler == null) {
            mHandler = new TimeHandle();
        }
    }

    public void init(MediaControlHolder holder, String path) {
        LogUtil.i("init:" + path);
        if (Utils.isEmpty(path)) {
            return;
        }
        // reset runs before binding, so the old controller is released and the old view is reset
        // before the new path and holder take over.
        reset();
        init();
        mAudioPath = path;
        mViewHolder = holder;
        initView();
    }

    public void switchUrl(String url) {
        LogUtil.i("switchNext:" + url);
        if (Utils.isEmpty(url)) {
            return;
        }
        mAudioPath = url;
        initView();
        if (mController != null) {
            boolean playStatus = mController.isInPlay();
            // The play state is read before reset releases the controller; if it was playing,
            // doPauseResume starts the new path.
            reset();
            if (playStatus) {
                doPauseResume();
            }
        }
    }

    public void release() {
        LogUtil.i("release：" + mAudioPath);
        reset();
        mViewHolder = null;
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.recycle();
        }
        // A later init(holder, path) recreates the controller and handler through init().
        mHandler = null;
        mAudioPath = null;
        mController = null;
    }

    protected abstract void initView();

    protected void restView() {
        if (mViewHolder != null) {
            mViewHolder.reset();
            updatePausePlay();
        }
    }

    protected void reset() {
        LogUtil.i("reset:" + mAudioPath);
        if (mController != null) {
            mController.release();
        }
        cancelHandler(true);
        restView();
    }

    protected void cancelHandler(boolean isRemove) {
        LogUtil.i("cancelHandler:" + isRemove + "," + mAudioPath);
        if (mHandler != null) {
            if (isRemove) {
                mHandler.removeMessages(SHOW_PROGRESS);
            } else {
                // Posts one immediate tick; the handler then re-posts itself while playback
                // continues.
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
            }
        }
    }

    class TimeHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    int pos = setProgress();

                    // Once playback stops, setProgress returns 0 without updating the view and no
                    // further message is posted, so the loop ends by itself.
                    if (mController != null && mController.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The delay lines the next update up with the next whole second. For
                        // example, at position 2350 ms the next tick comes after 1000 - 350 = 650
                        // ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null || mViewHolder == null) {
            return;
        }
        processClick(v);
    }

    protected abstract void processClick(View v);

    protected void doPauseResume() {
        LogUtil.i("doPauseResume:" + mAudioPath);
        if (mController == null) {
            return;
        }
        // The first call prepares the stored path; later calls toggle between start and pause on
        // the prepared controller.
        if (!mController.isInitialized()) {
            mController.prepare(mAudioPath);
        } else {
            mController.doStartPause();
        }
        updatePausePlay();

        // Progress ticks run only while playing and only when the holder's current-time view is
        // visible; otherwise any pending tick is removed.
        if (mController.isPlaying() && mViewHolder!= null && mViewHolder.mCurrentTime.getVisibility() == View.VISIBLE) {
            cancelHandler(false);
        } else {
            // stop progress
            cancelHandler(true);
        }
    }

    protected int setProgress() {
        // Returns 0 and leaves the view unchanged when there is no controller or it is not
        // playing.
        if (mController == null || !mController.isPlaying()) {
            return 0;
        }
        int position = mController.getCurrentPosition();
        int duration = mController.getDuration();
        updateProgress(position, duration);
        return position;
    }

    protected abstract void updateProgress(int pos, int duration);

    protected abstract void updatePausePlay();

    @Override
    public void onMediaStartPlay() {
        LogUtil.i("onMediaStartPlay:" + mAudioPath);
        cancelHandler(false);
    }

    @Override
    public void onMediaFinish() {
        LogUtil.i("onMediaFinish:" + mAudioPath);
        cancelHandler(true);
    }
}
