/*
 * Groups the three control bar views that MusicControl updates and resets; any of them may stay
 * null and is then skipped.
 */
package com.quaviro.fangarden.multimedia;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.fangarden.common.R;

/**
 * 播放控制条的控件：时间、播放按钮、缓冲进度
 */
public class MediaControlHolder {

    /**
     * Assigned by the owner after construction; this class never looks the views up itself.
     */
    public TextView mCurrentTime;

    public ImageView mStartBtn;

    public ProgressBar mLoadingBar;

    /**
     * 恢复未播放的样子：时间归零、显示播放图标、隐藏缓冲进度
     */
    public void reset() {
        if (mCurrentTime != null) {
            mCurrentTime.setText(MyAudioControl.stringForTime(0));
        }
        if (mStartBtn != null) {
            mStartBtn.setImageResource(R.drawable.tool_mr_radio_play_start);
        }
        if (mLoadingBar != null) {
            mLoadingBar.setVisibility(View.GONE);
        }
    }
}
