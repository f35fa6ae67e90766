/*
 * Plays one video from the URL in the intent, full screen and in landscape, with a MediaController
 * and the title bar attached to the video view. initialize sets up the view, hands it a statistics
 * helper built from an MVInfo, starts playback and shows the loading dialog, which onPrepared
 * dismisses. Playback ending closes the screen. onPause saves the position, and onResume sets the
 * URI again, seeks back and restarts, unless the lock screen is blocking input. onDestroy stops
 * playback and drops the views.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.view.MyVideoView;
import com.quaviro.starapp.acthelper.MVStatisticsHelper;
import com.quaviro.starapp.entity.MVInfo;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
                                                                    MediaPlayer.OnPreparedListener {

    private MyVideoView mVideoView = null;

    private MediaController mMediaController = null;

    // 记录视频播放暂停时间
    private int mPositionWhenPaused;
    private String mPath;
    public static final String VIDEO_URL = "video_url";
    public static final String VIDEO_TITLE = "video_title";
    private View mTitleView = null;
    private MVStatisticsHelper mHelper = null;

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end of the video closes the player.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the loading dialog before clearing it, so it cannot stay on screen after the
        // activity is gone.
        mLoadingDialog.dismiss();
        mLoadingDialog = null;

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView.clear();
        }
        mVideoView = null;

        if (mMediaController != null) {
            mMediaController.removeAllViews();
            mMediaController = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mLoadingDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Stays unchanged when no URL was given, because the video view is then never created.
            mPositionWhenPaused = mVideoView.getCurrentPosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null) {
            KeyguardManager km = (KeyguardManager)this
                   .getSystemService(Context.KEYGUARD_SERVICE);
            // While the lock screen restricts input, the screen neither goes full screen nor
            // resumes playback.
            if (!km.inKeyguardRestrictedInputMode()) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // For example, paused at 42000 ms: the URI is set again, playback seeks to 42000
                // and the field becomes -1.
                if (mPositionWhenPaused >= 0) {
                    if (!Utils.isEmpty(mPath)) {
                        mVideoView.setVideoURI(Uri.parse(mPath));
                    }
                    mVideoView.seekTo(mPositionWhenPaused);
                    // Reset so a later onResume without a new onPause does not seek again.
                    mPositionWhenPaused = -1;
                    mVideoView.start();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_title_left:
            finish();
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stopped here is restarted by onResume, which sets the URI again before seeking.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_video_player);
        if (getIntent() != null) {
            mTitleView = findViewById(R.id.rl_title_bar);
            mPath = getIntent().getStringExtra(VIDEO_URL);
            LogUtil.i("VIDEO_URL:" + mPath);
            MVInfo mv = new MVInfo();
            // The title is optional, and the app name is added to the MVInfo only when a title is
            // given.
            if (getIntent().hasExtra(VIDEO_TITLE)) {
                String title = getIntent().getStringExtra(VIDEO_TITLE);
                LogUtil.i("title:" + title);
                mv.setTitle(title);
                mv.setAppName(getString(R.string.app_name));
                ViewUtils.setTextView(findViewById(R.id.tv_title_mid), title);
            }
            // Without a URL no video view or controller is set up, and the lifecycle methods skip
            // playback because mVideoView stays null.
            if (!Utils.isEmpty(mPath)) {
                mv.setUrl(mPath);
                mVideoView = (MyVideoView) findViewById(R.id.videoView);
                mHelper = new MVStatisticsHelper(mv);
                mVideoView.setStatisticsHelper(mHelper);
                mMediaController = new MediaController(this);
                mVideoView.setAttachView(mTitleView);
                mVideoView.setMediaController(mMediaController);
                mVideoView.setOnCompletionListener(this);
                mVideoView.setOnPreparedListener(this);
                mVideoView.setVideoURI(Uri.parse(mPath));
                mVideoView.start();
                // Stays visible until onPrepared dismisses it.
                mLoadingDialog.showDialog();
            }
        }
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
    }

}
