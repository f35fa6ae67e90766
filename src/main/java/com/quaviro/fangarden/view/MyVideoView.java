/*
 * Creates a MediaPlayer only once both a URI and a surface exist, and drives an optional
 * MediaController through the MediaPlayerControl methods. mState follows the player from idle
 * through preparing to prepared, playing, paused, completed or error. isInPlaybackState guards
 * every call into the player, so no call reaches one that is still preparing. A request made too
 * early is remembered instead: mWantPlaying starts playback and mSeekWhenPrepared seeks once
 * onPrepared fires. The surface callback opens the player when the surface appears and releases it
 * when the surface goes, and clear drops the collaborators that were handed in.
 */
package com.quaviro.fangarden.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import com.quaviro.fangarden.common.R;
import com.quaviro.starapp.acthelper.MVStatisticsHelper;
import com.quaviro.tools.utils.LogUtil;

import java.io.IOException;

/**
 * Plays one video on a MediaPlayer drawn into this surface. A tap shows or hides the media
 * controller and the attached title bar together. Playback events go to the statistics helper:
 * start on the first start, end on pause or stop (again after each new start), a buffering
 * change when the player stalls, finish on completion.
 */
public class MyVideoView extends SurfaceView implements MediaController.MediaPlayerControl
{
    /**
     * Only PREPARED, PLAYING, PAUSED and COMPLETED count as playback states, in which calls into
     * the player go through.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    /** How long the controller and the attached view stay up after a tap, as MediaController's default. */
    private static final int SHOW_TIME = 3000;

    private Uri mUri;
    private MediaPlayer mPlayer;
    private SurfaceHolder mHolder;
    private int mState = STATE_IDLE;
    /**
     * Whether playback has been asked for. This lets a start() made before preparation take effect
     * in onPrepared. Pause, stop, completion and error clear it.
     */
    private boolean mWantPlaying = false;
    /**
     * A seek in ms that was asked for before the player could seek. 0 means none, so an early seek
     * to 0 is not replayed.
     */
    private int mSeekWhenPrepared = 0;
    /**
     * The last percentage from the buffering listener, reset to 0 for every new player.
     */
    private int mBufferPercent = 0;
    /**
     * The video size in pixels, 0 until the player reports it. onMeasure uses it for the aspect
     * ratio.
     */
    private int mVideoWidth, mVideoHeight;

    private MediaController mMediaController;
    private View mAttachView;
    private MVStatisticsHelper mHelper;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    /**
     * Posted with a delay after the attached view is shown, and run at once when a tap hides the
     * controls.
     */
    private final Runnable mHideAttach = new Runnable()
    {
        @Override
        public void run()
        {
            if (mAttachView != null)
            {
                mAttachView.setVisibility(View.GONE);
            }
        }
    };

    public MyVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // No player exists until surfaceCreated supplies a holder.
        getHolder().addCallback(mSurfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setStatisticsHelper(MVStatisticsHelper helper)
    {
        mHelper = helper;
    }

    /** A view (the title bar) shown and hidden together with the media controller. */
    public void setAttachView(View view)
    {
        mAttachView = view;
    }

    public void setMediaController(MediaController controller)
    {
        if (mMediaController != null)
        {
            mMediaController.hide();
        }
        mMediaController = controller;
        if (mMediaController != null)
        {
            mMediaController.setMediaPlayer(this);
            // Anchoring to the parent lets the controller lie over the whole video area. Without a
            // View parent it anchors to this view.
            mMediaController.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
            // Stays disabled until preparation finishes, when mPreparedListener enables it.
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
        mOnPreparedListener = listener;
    }

    public void setVideoURI(Uri uri)
    {
        mUri = uri;
        // A new source discards any seek still pending from the old one.
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void stopPlayback()
    {
        // release sends an end to the statistics helper when playback had started, so stopping
        // counts as ending.
        release();
        mWantPlaying = false;
    }

    /** Drops the listeners and views handed in, once the screen is done with the player. */
    public void clear()
    {
        // Removes the delayed hide so that none stays queued after the views are dropped.
        removeCallbacks(mHideAttach);
        if (mMediaController != null)
        {
            mMediaController.hide();
        }
        mMediaController = null;
        mAttachView = null;
        mHelper = null;
        mOnCompletionListener = null;
        mOnPreparedListener = null;
    }

    private void openVideo()
    {
        if (mUri == null || mHolder == null)
        {
            // Opens once the surface is there.
            return;
        }
        // Any earlier player is released first, which may send an end for it.
        release();
        try
        {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(mPreparedListener);
            mPlayer.setOnVideoSizeChangedListener(mSizeListener);
            mPlayer.setOnCompletionListener(mCompletionListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setOnInfoListener(mInfoListener);
            mPlayer.setOnBufferingUpdateListener(mBufferingListener);
            mBufferPercent = 0;
            mPlayer.setDataSource(getContext(), mUri);
            // The early return guarantees mHolder is set here.
            mPlayer.setDisplay(mHolder);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setScreenOnWhilePlaying(true);
            // Preparation runs asynchronously. mPreparedListener continues the setup when it is
            // done, or mErrorListener runs if it fails.
            mPlayer.prepareAsync();
            mState = STATE_PREPARING;
        }
        catch (IOException e)
        {
            LogUtil.e("openVideo: " + e.getMessage());
            // A source that can't be set takes the same path as a player error: STATE_ERROR and
            // the error dialog.
            mErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        catch (IllegalArgumentException e)
        {
            LogUtil.e("openVideo: " + e.getMessage());
            mErrorListener.onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /** Ends the player; a playback that had started counts as ended. */
    private void release()
    {
        if (mPlayer != null)
        {
            // An end is sent only for a playing or paused player, which had already sent a start.
            // A completed one has already sent finish.
            if (mHelper != null && (mState == STATE_PLAYING || mState == STATE_PAUSED))
            {
                mHelper.sendOnEnd();
            }
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
            mState = STATE_IDLE;
        }
    }

    private boolean isInPlaybackState()
    {
        // COMPLETED counts, so start() after completion plays the video again.
        return mPlayer != null && mState != STATE_ERROR && mState != STATE_IDLE && mState != STATE_PREPARING;
    }

    @Override
    public void start()
    {
        if (isInPlaybackState())
        {
            mPlayer.start();
            mState = STATE_PLAYING;
            if (mHelper != null)
            {
                // Every start resets the helper's end state and sends a start, so a later pause or
                // stop can send an end again.
                mHelper.resetEndState();
                mHelper.sendOnStart();
            }
        }
        // Set even when the player isn't ready, so onPrepared starts it later.
        mWantPlaying = true;
    }

    @Override
    public void pause()
    {
        // A player that isn't playing sends no end, so the same playback is never ended twice.
        if (isInPlaybackState() && mPlayer.isPlaying())
        {
            mPlayer.pause();
            mState = STATE_PAUSED;
            if (mHelper != null)
            {
                mHelper.sendOnEnd();
            }
        }
        mWantPlaying = false;
    }

    @Override
    public int getDuration()
    {
        return isInPlaybackState() ? mPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition()
    {
        return isInPlaybackState() ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec)
    {
        if (isInPlaybackState())
        {
            mPlayer.seekTo(msec);
            // The seek went through, so nothing is left pending.
            mSeekWhenPrepared = 0;
        }
        else
        {
            // Kept until onPrepared, which replays it. A later call overwrites it.
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying()
    {
        return isInPlaybackState() && mPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage()
    {
        // 0 without a player. Otherwise the last reported percentage, even before preparation
        // finishes.
        return mPlayer != null ? mBufferPercent : 0;
    }

    @Override
    public boolean canPause()
    {
        return true;
    }

    @Override
    public boolean canSeekBackward()
    {
        return true;
    }

    @Override
    public boolean canSeekForward()
    {
        return true;
    }

    @Override
    public int getAudioSessionId()
    {
        return mPlayer != null ? mPlayer.getAudioSessionId() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Only the down event toggles, and only once the player is prepared and a controller is
        // set.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mMediaController != null)
        {
            toggleControls();
        }
        // Every event is consumed, so the rest of a gesture keeps coming to this view.
        return true;
    }

    private void toggleControls()
    {
        // Cancels an earlier tap's timer, so a view shown again isn't hidden early.
        removeCallbacks(mHideAttach);
        if (mMediaController.isShowing())
        {
            mMediaController.hide();
            mHideAttach.run();
        }
        else
        {
            // The controller hides itself after SHOW_TIME. The attached view hides through its own
            // posted runnable after the same delay.
            mMediaController.show(SHOW_TIME);
            if (mAttachView != null)
            {
                mAttachView.setVisibility(View.VISIBLE);
                postDelayed(mHideAttach, SHOW_TIME);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Keeps the video's aspect inside the room given.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        // getDefaultSize takes the video size as the suggestion, so an unconstrained spec yields
        // the video's own size.
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0)
        {
            // Example: a 1280x720 video given 1080x1920. Since 1280*1920 > 1080*720, height
            // becomes 1080*720/1280 = 607, which gives 1080x607.
            if (mVideoWidth * height > width * mVideoHeight)
            {
                height = width * mVideoHeight / mVideoWidth;
            }
            else if (mVideoWidth * height < width * mVideoHeight)
            {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            // The client's onPrepared runs before the pending seek and start. A seekTo it makes
            // goes straight to the player and clears the pending value.
            mState = STATE_PREPARED;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            if (mMediaController != null)
            {
                mMediaController.setEnabled(true);
            }
            if (mOnPreparedListener != null)
            {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mSeekWhenPrepared != 0)
            {
                // The state is PREPARED now, so this seeks directly and clears mSeekWhenPrepared.
                seekTo(mSeekWhenPrepared);
            }
            if (mVideoWidth > 0 && mVideoHeight > 0)
            {
                // Sizes the surface buffer to the video's pixels.
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
            }
            if (mWantPlaying)
            {
                // The state is PREPARED, so start() goes through and sends the helper its start.
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener mSizeListener = new MediaPlayer.OnVideoSizeChangedListener()
    {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
        {
            mVideoWidth = width;
            mVideoHeight = height;
            // A zero size is stored, but it neither resizes the surface nor triggers a relayout.
            if (width > 0 && height > 0)
            {
                getHolder().setFixedSize(width, height);
                requestLayout();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer mp)
        {
            mState = STATE_COMPLETED;
            // Cleared so that reopening on a new surface doesn't start playing on its own.
            mWantPlaying = false;
            if (mMediaController != null)
            {
                mMediaController.hide();
            }
            if (mHelper != null)
            {
                // A finish is sent in place of an end, and release sends no end in COMPLETED.
                mHelper.sendOnFinish();
            }
            if (mOnCompletionListener != null)
            {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener()
    {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra)
        {
            // Only the start of buffering is reported.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && mHelper != null)
            {
                mHelper.sendOnChange();
            }
            // Returning false marks the info as not handled.
            return false;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener mBufferingListener = new MediaPlayer.OnBufferingUpdateListener()
    {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent)
        {
            mBufferPercent = percent;
        }
    };

    /** Tells the user the video can't be played; the button ends playback as completion does. */
    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(final MediaPlayer mp, int what, int extra)
        {
            LogUtil.e("video error: " + what + "," + extra);
            // STATE_ERROR takes the player out of the playback states, so the control methods stop
            // reaching it.
            mState = STATE_ERROR;
            mWantPlaying = false;
            if (mMediaController != null)
            {
                mMediaController.hide();
            }
            // A dialog needs a window, so without a window token the error is only recorded.
            if (getWindowToken() != null)
            {
                int message = what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                        ? R.string.VideoView_error_text_invalid_progressive_playback
                        : R.string.VideoView_error_text_unknown;
                new AlertDialog.Builder(getContext()).setTitle(R.string.VideoView_error_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.VideoView_error_button, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (mOnCompletionListener != null)
                                {
                                    // The button reports completion to the client with the failed
                                    // player. The helper gets no finish here.
                                    mOnCompletionListener.onCompletion(mp);
                                }
                            }
                        }).setCancelable(false).show();
            }
            // Returning true tells MediaPlayer the error was handled, so it does not go on to call
            // the completion listener.
            return true;
        }
    };

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            mHolder = holder;
            // Opens a URI that was set before the surface existed, and reopens after the surface
            // was destroyed. It plays again only if mWantPlaying is still set.
            openVideo();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
        {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // Cleared so that openVideo returns early until the next surfaceCreated.
            mHolder = null;
            if (mMediaController != null)
            {
                mMediaController.hide();
            }
            release();
        }
    };
}
