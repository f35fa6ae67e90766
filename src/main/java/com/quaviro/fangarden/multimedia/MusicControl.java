/*
 * Keeps one shared MediaPlayer behind a singleton and tracks it with two flags: mPrepared for
 * finished async preparation and mPausedByOther for a pause held on behalf of other audio. play
 * replaces any current player and prepares asynchronously; onPrepared starts playback unless
 * requestMedia came in while buffering, and onCompletion or onError tear the player down through
 * stop. updateView redraws the holder from this state after every change and, while playing,
 * reschedules itself on the main-thread handler to tick the time display.
 */
package com.quaviro.fangarden.multimedia;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.quaviro.fangarden.common.R;
import com.quaviro.tools.utils.LogUtil;

/**
 * 音乐(电台)播放控制，同一时间只播放一个地址或文件：播放新的会先停掉正在播放的。
 * 其他音频(语音条、录音、直播)要用声音时调用 requestMedia() 暂停音乐，用完调用 releaseMedia() 恢复。
 * 播放状态显示在 setControlView 给的控制条上，开始、结束、出错通知 MusicListener。
 */
public class MusicControl implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    private static final int SHOW_PROGRESS = 1;

    /**
     * Created lazily in getInstance; every caller shares this one player state.
     */
    private static MusicControl mInstance;

    private MediaPlayer mPlayer;

    /**
     * False while prepareAsync is running; pause, start, isPlaying and getCurrentPosition are
     * called only once it is true.
     */
    private boolean mPrepared;

    /** 被其他音频暂停(或准备好后不要开始)，releaseMedia 时恢复 */
    private boolean mPausedByOther;

    private MediaControlHolder mHolder;

    private MusicListener mListener;

    /**
     * Bound to the main looper, so progress updates run on the UI thread wherever they were
     * scheduled from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SHOW_PROGRESS) {
                updateView();
            }
        }
    };

    public interface MusicListener {

        void onMusicStart();

        void onMusicFinish();

        void onMusicError();
    }

    public static synchronized MusicControl getInstance() {
        if (mInstance == null) {
            mInstance = new MusicControl();
        }
        return mInstance;
    }

    /**
     * Passing nulls detaches the view; the immediate redraw makes a new holder show the current
     * state.
     */
    public void setControlView(MediaControlHolder holder, MusicListener listener) {
        mHolder = holder;
        mListener = listener;
        updateView();
    }

    /**
     * 播放一个网络地址或本地文件
     */
    public boolean play(String path) {
        LogUtil.i("MusicControl play:" + path);
        // Releasing the previous player first keeps only one in existence.
        stop();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setDataSource(path);
            // Returns at once; onPrepared is called later when buffering ends.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e("MusicControl play error:" + e);
            // A failure during setup releases the new player, so isLoaded is false afterwards.
            stop();
            return false;
        }
        updateView();
        return true;
    }

    /**
     * 暂停或继续；还在缓冲时取消播放
     */
    public void doStartPause() {
        if (mPlayer == null) {
            return;
        }
        // Tapping while still buffering cancels the load rather than queuing a pause.
        if (!mPrepared) {
            stop();
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            // A manual resume ends any pause held for other audio, so a later releaseMedia does
            // nothing.
            mPausedByOther = false;
            mPlayer.start();
        }
        updateView();
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPausedByOther = false;
        // Cancels any pending time tick, since no player is left to show.
        mHandler.removeMessages(SHOW_PROGRESS);
        if (mHolder != null) {
            mHolder.reset();
        }
    }

    /** 已载入(缓冲中或已准备好)一个音源 */
    public boolean isLoaded() {
        return mPlayer != null;
    }

    /** 正在播放，或缓冲完就会播放 */
    public boolean isInPlay() {
        if (mPlayer == null) {
            return false;
        }
        // While buffering, the player counts as playing unless other audio holds it paused,
        // because onPrepared will start it.
        return mPrepared ? mPlayer.isPlaying() : !mPausedByOther;
    }

    /**
     * 其他音频要用声音：暂停正在播放的音乐
     */
    public void requestMedia() {
        LogUtil.i("MusicControl requestMedia");
        if (isInPlay()) {
            // Before preparation there is nothing to pause; the flag alone stops onPrepared from
            // starting playback.
            if (mPrepared) {
                mPlayer.pause();
            }
            mPausedByOther = true;
            updateView();
        }
    }

    /**
     * 其他音频用完：恢复被 requestMedia 暂停的音乐
     */
    public void releaseMedia() {
        LogUtil.i("MusicControl releaseMedia");
        if (mPausedByOther) {
            mPausedByOther = false;
            // While still buffering, clearing the flag is enough for onPrepared to start playback.
            if (mPlayer != null && mPrepared) {
                mPlayer.start();
            }
            updateView();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // onMusicStart fires even when playback stays paused for other audio.
        if (!mPausedByOther) {
            mp.start();
        }
        updateView();
        if (mListener != null) {
            mListener.onMusicStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // stop runs before the listener, so a listener that plays the next item starts from a
        // fresh state.
        stop();
        if (mListener != null) {
            mListener.onMusicFinish();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.e("MusicControl onError:" + what + "," + extra);
        stop();
        if (mListener != null) {
            mListener.onMusicError();
        }
        // Returning true marks the error handled, so MediaPlayer won't also call onCompletion.
        return true;
    }

    private void updateView() {
        // Any pending tick is cancelled first, so at most one is ever queued.
        mHandler.removeMessages(SHOW_PROGRESS);
        if (mHolder == null) {
            return;
        }
        if (mPlayer == null) {
            mHolder.reset();
            return;
        }
        boolean inPlay = isInPlay();
        if (mHolder.mStartBtn != null) {
            mHolder.mStartBtn.setImageResource(inPlay ? R.drawable.tool_mr_radio_play_stop
                    : R.drawable.tool_mr_radio_play_start);
        }
        if (mHolder.mLoadingBar != null) {
            mHolder.mLoadingBar.setVisibility(mPrepared ? View.GONE : View.VISIBLE);
        }
        if (mPrepared) {
            int pos = mPlayer.getCurrentPosition();
            if (mHolder.mCurrentTime != null) {
                mHolder.mCurrentTime.setText(MyAudioControl.stringForTime(pos));
            }
            // 播放中每到整秒刷新一次时间
            if (mPlayer.isPlaying()) {
                // Waits until the next whole second, e.g. at 12,340 ms it waits 660 ms.
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
            }
        }
    }
}
