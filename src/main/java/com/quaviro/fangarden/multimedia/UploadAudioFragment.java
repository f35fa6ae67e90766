/*
 * A fragment that hosts RecordAudioView in upload mode and drives it from the record button.
 * startRecord and stopRecord control recording, a lock and a broadcast. The outcome goes to the
 * attached activity as a RecordListner through setRecordResult. A path and a length above zero
 * report a recording, while null with 0 or DEL_FLAG reports dismissal or deletion.
 */
package com.quaviro.fangarden.multimedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaviro.fangarden.common.R;
import com.quaviro.starapp.utils.SaveUtils;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 录音界面
 *
 */
public class UploadAudioFragment extends BaseAudioFragment {

    /**
     * Passed as the length, with a null path, to tell the listener the recording was deleted.
     */
    public static final int DEL_FLAG=-1;
    private RecordAudioView  mRecordingView;
    private View             mDeleteView;
    private AudioHelper  mAudiohHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.frag_upload_audio, container, false);
        return mParentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initString();

        mAudiohHelper = new AudioHelper(getActivity());

        mRecordingView = (RecordAudioView)mParentView.findViewById(R.id.in_recording);
        mRecordingView.setAudioHelper(mAudiohHelper, true);

        mDeleteView = mParentView.findViewById(R.id.iv_record_delete);
        mRecordBtn =(ImageView) mParentView.findViewById(R.id.iv_discuss_record);

        setRecordListner(mRecordBtn);
        setViewListner(R.id.ll_hide_view);
        setViewListner(R.id.iv_record_delete);
        SaveUtils.initDir();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement RecordListner, or this cast throws ClassCastException.
        mListner =(RecordListner) activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        if (null != v && v.getId() == R.id.ll_hide_view) {// 点击录音框外，隐藏录音框
            // Taps outside the box and delete taps are both ignored while recording, so an active
            // recording is never discarded.
            if(mInRecording){
                return;
            }
            mListner.setRecordResult(null,0);
        }

        if (null != v && v.getId() == R.id.iv_record_delete) {// 清除录音数据

            if(mInRecording){
                return;
            }
            mListner.setRecordResult(null,DEL_FLAG);
            resetAudio();
        }

    }

    public void resetAudio() {
        if (null != mRecordingView) {
            mRecordingView.deleteRecord();
        }
        if (mDeleteView != null) {
            mDeleteView.setVisibility(View.GONE);
        }
    }

    /**
     *  //发送录音
     * @return 是否存在录音
     */
    private boolean sendComment() {
        // Returns true whenever a recorder exists, even one shorter than a second. A 0-second
        // result is not reported to the listener, yet the delete view is still shown.
        if (getActivity() == null || mListner == null || !isVisible()) {
            return false;
        }
        boolean isSuccess = false;
        int length = 0;
        if (null != mRecordingView.getRecorder()) {
            isSuccess = true;
            length = mRecordingView.getRecorder().getRecordTime();
            if (length >= 1) {
                mListner.setRecordResult(mRecordingView.getRecorder().getAudioPath(),length);
            }

        }
        return isSuccess;
    }

    @Override
    protected void stopRecord(boolean isCancel) {
        LogUtil.i("stopRecord");
        // Code 1 from a stop means the recording was too short. Codes 2 (no recorder) and 3
        // (playback in progress) fall through to sendComment.
        if (mRecordingView.ctrlRecord(false,false) == 1) {
            showErrorToast(record_short);
        } else if (sendComment()) {

            mDeleteView.setVisibility(View.VISIBLE);
        }
        // The broadcast and the lock release run whatever the stop outcome.
        sendAudioBroadCast(getActivity(), false);
        releaseLock();
    }

    @Override
    protected void startRecord() {
        LogUtil.i("startRecord");
        if (!ViewUtils.checkHasSpace()) {
            showErrorToast(getString(R.string.no_space));
        } else if (0 == mRecordingView.ctrlRecord(true,false)) {
            requestLock();
            sendAudioBroadCast(getActivity(), true);
        }

    }


    @Override
    public void onDestroy() {
        if (null != mRecordingView) {
            mRecordingView.onDestroy();
        }
        super.onDestroy();
    }

}
