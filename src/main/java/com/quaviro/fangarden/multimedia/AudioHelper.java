/*
 * Requests and gives up audio focus for the music stream through the system AudioManager, and
 * registers itself as the focus listener. requestMedia sets the flag that releaseMedia checks, so
 * a release does nothing until at least one request has been made.
 */
package com.quaviro.fangarden.multimedia;

import android.content.Context;
import android.media.AudioManager;

import com.quaviro.tools.utils.LogUtil;

/**
 * Requests and releases audio focus.
 */
public class AudioHelper implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager mAudioManager = null;

    /**
     * Set only by requestMedia and never cleared here, so after the first request every later
     * releaseMedia call abandons focus.
     */
    private boolean mRequest = false;

    public AudioHelper(Context mContext) {
        super();
        this.mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestMedia() {
        LogUtil.i("requestMedia");
        mRequest = true;
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // Only an immediate grant counts as success; any other result returns false.
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    public void releaseMedia() {
        if (mRequest) {
            LogUtil.i("releaseMedia");
            mAudioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtil.i("onAudioFocusChange:" + focusChange);

        // Every case is empty, so focus changes are logged and nothing else happens; playback is
        // not paused, ducked or resumed.
        switch (focusChange) {
        // 你已经得到了音频焦点
        case AudioManager.AUDIOFOCUS_GAIN:
            break;
        // 你已经失去了音频焦点很长一段时间。
        case AudioManager.AUDIOFOCUS_LOSS:
            break;
        // 暂时失去焦点
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            break;
        // 暂时失去音频焦点，但是你被允许在低音量中持续播放但不是完全失去焦点。
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            break;
        case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
            // 焦点请求失败。
            break;
        }
    }

}
