/*
 * Records microphone audio with MediaRecorder into a temp media file and keeps the last good clip.
 * startRecord creates the file and starts recording. finishRecorder stops it and either deletes a
 * clip shorter than one second or makes it the current clip, replacing the previous one.
 * getRecordTime gives live elapsed seconds while recording and the kept clip's length afterwards,
 * capped at the maximum set by the constructor. startRecord and finishRecorder are synchronized;
 * the getters are not. reset deletes both files.
 */
package com.quaviro.fangarden.multimedia;

import android.media.MediaRecorder;
import android.os.Build;

import com.quaviro.starapp.utils.SaveUtils;
import com.quaviro.tools.utils.LogUtil;

import java.io.File;
import java.io.Serializable;

public class RecordAudioHelper implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener, Serializable {
    public static final int RECORD_OK = 0;
    public static final int RECORD_ERROR_SHORT = 1;
    public static final int RECORD_ERROR_FAILED = 2;
    public static final int RECORD_ERROR_CONFLICT = 3;
    /**
     * Limit in seconds when the helper is built with isCM true; MAX_SEC applies otherwise.
     */
    public static final int MAX_SEC_D = 60;
    public static final int MAX_SEC = 120;
    private MediaRecorder mRecorder = null;
    private long mRecordStart;
    private boolean mInRecording;
    private String mAudioPath;
    private String mTempPath;
    private int mRecordTime;
    private int mTempTime;
    private int mMaxTime = MAX_SEC;
    public static RecordAudioHelper RECORD_AUDIO_HELPER = null;

    public int getMaxTime() {// 得到最大录音时间 单为秒
        return mMaxTime;
    }

    public RecordAudioHelper(boolean isCM) {
        if (isCM) {
            mMaxTime = MAX_SEC_D;
        } else {
            mMaxTime = MAX_SEC;
        }
    }

    public boolean inRecording() {// 是否在录音中
        // Reports false whenever there is no recorder, even if the flag is still set.
        return mRecorder == null ? false : mInRecording;
    }

    public long getStartTime() {// 获取录音启动时间
        return mRecordStart;
    }

    public int getRecordTime() {// 获取录音时间
        // Elapsed time is counted in whole seconds, truncated. For example, a start 75.4 s ago
        // gives 75, which a 60 s maximum caps to 60. finishRecorder calls this to fix mTempTime
        // before deciding.
        if (mInRecording) {
            mTempTime = (int) ((System.currentTimeMillis() - mRecordStart) / 1000);
        }
        if (mTempTime > mMaxTime) {
            mTempTime = mMaxTime;
        }
        return mInRecording ? mTempTime : mRecordTime;
    }

    public String getAudioPath() {// 获取音频录音的路径
        return mAudioPath;
    }

    public void reset() {// 将录音文件路径 录音启动时间清空
        LogUtil.i("reset");
        // Deletes both files but does not stop a recording in progress.
        SaveUtils.deleteFile(mAudioPath);
        SaveUtils.deleteFile(mTempPath);
        mAudioPath = "";
        mTempPath = "";
        mTempTime = 0;
        mRecordTime = 0;
        mRecordStart = 0;
    }

    public synchronized int startRecord() {// 开始录音
        // A second start while recording is refused without touching the current recorder.
        if (mInRecording)
            return RECORD_ERROR_CONFLICT;//RECORD_ERROR_CONFLICT录音冲突
        int ret = RECORD_OK;

        // API 11 and above record AAC at 16 kbit/s and 44.1 kHz, and older devices fall back to
        // AMR-NB at 8 kHz; both use the 3GPP container.
        boolean canAAC = Build.VERSION.SDK_INT >= 11 ? true : false;
        mTempTime = 0;
        File tempFile;
        if (canAAC) {
            tempFile = SaveUtils.createMediaFile(3);
        } else {
            tempFile = SaveUtils.createMediaFile(2);
        }
        if (tempFile == null) {
            return RECORD_ERROR_FAILED;

        }
        mTempPath = tempFile.getAbsolutePath();
        LogUtil.i("mTempPath:" + mTempPath);
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        {
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            if (canAAC) {
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mRecorder.setAudioEncodingBitRate(16000);
                mRecorder.setAudioSamplingRate(44100);
            } else {
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setAudioEncodingBitRate(8000);
                mRecorder.setAudioSamplingRate(8000);// 8K
            }
        }
        // MediaRecorder stops on its own at this limit and reports through onInfo, which here only
        // logs.
        mRecorder.setMaxDuration(mMaxTime * 1000);
        mRecorder.setOnInfoListener(this);
        mRecorder.setOnErrorListener(this);
        mRecorder.setOutputFile(tempFile.getAbsolutePath());
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            LogUtil.e("mRecorder.prepare error:" + e.getMessage());
            return RECORD_ERROR_FAILED;
        }
        // The flag and start time are set only after prepare and start succeed, so a failed start
        // stays "not recording".
        mInRecording = true;
        mRecordStart = System.currentTimeMillis();
        return ret;
    }

    public synchronized int finishRecorder() {//停止录音
        // When nothing is recording, any leftover recorder is released and the call reports a
        // conflict.
        if (!mInRecording) {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            return RECORD_ERROR_CONFLICT;
        }
        getRecordTime();
        if (mRecorder != null) {
            try {
                // MediaRecorder.stop throws if no valid audio was captured; the error is logged
                // and the recorder is still released.
                mRecorder.stop();
            } catch (Exception e) {
                LogUtil.e("mRecorder.stop error:" + e.getMessage());
            }
            mRecorder.release();
            mRecorder = null;
        }
        mInRecording = false;
        // A clip under one second is deleted and reported as too short. Otherwise the previous
        // clip's file is deleted and the new clip takes its path and length.
        if (mTempTime < 1) {
            SaveUtils.deleteFile(mTempPath);
            return RECORD_ERROR_SHORT;
        } else {
            SaveUtils.deleteFile(mAudioPath);
            mAudioPath = mTempPath;
            mRecordTime = mTempTime;
            LogUtil.i(mAudioPath + "");
            return RECORD_OK;
        }
    }

    public int getAmplitude() {// 获取录音响亮
        try {
            if (mRecorder != null && mInRecording) {
                // 拿到最大音量
                int db = mRecorder.getMaxAmplitude();
                // getMaxAmplitude returns the peak since the last call, up to 32767, so this
                // yields 0 to 327. It returns 0 when not recording or on error.
                return db / 100;
            }
        } catch (Exception e) {
            if (e != null) {
                LogUtil.e(e.getMessage());
            }
        }
        return 0;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        LogUtil.i("onInfo:" + what + "," + extra);
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        LogUtil.i("onError:" + what + "," + extra);
    }

}
