/*
 * Reports playback events for one video through TaskHelper, and every report carries one session
 * key built from the device id, the video id and the creation time. Start, end and finish are each
 * sent once per instance, end again after resetEndState, and change events up to ten times.
 * Results of the reports are discarded.
 */
package com.quaviro.starapp.acthelper;

import com.quaviro.starapp.entity.MVInfo;
import com.quaviro.starapp.httputils.DeviceInfoUtils;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;

public class MVStatisticsHelper implements ITaskListener {

    private boolean mHasStart = false;
    private boolean mHasEnd = false;
    private boolean mHasFinish = false;
    private MVInfo mInfo;
    private String mUUID;
    /**
     * Counts every sendOnChange call; the first ten are reported with their count.
     */
    private int bufNum = 0;

    public MVStatisticsHelper(MVInfo info) {
        this.mInfo = info;
        mUUID = DeviceInfoUtils.getDeviceId() + info.getVid() + System.currentTimeMillis();
    }

    public void sendOnStart() {
        if (!mHasStart) {
            LogUtil.i("sendOnStart");
            mHasStart = true;
            TaskHelper.sendMVStatistics(this, mUUID, "1", mInfo.getVid(), mInfo.getTitle(),
                    mInfo.getUrl(), mInfo.getAppName(), mInfo.getBitrate(), "");
        }
    }

    /**
     * Lets the next sendOnEnd call report again.
     */
    public void resetEndState() {
        LogUtil.i("resetEndState");
        this.mHasEnd = false;
    }

    public void sendOnEnd() {
        if (!mHasEnd) {
            LogUtil.i("sendOnEnd");
            mHasEnd = true;
            TaskHelper.sendMVStatistics(this, mUUID, "2", mInfo.getVid(), mInfo.getTitle(),
                    mInfo.getUrl(), mInfo.getAppName(), mInfo.getBitrate(), "");
        }
    }

    public void sendOnFinish() {
        if (!mHasFinish) {
            LogUtil.i("sendOnFinish");
            mHasFinish = true;
            TaskHelper.sendMVStatistics(this, mUUID, "4", mInfo.getVid(), mInfo.getTitle(),
                    mInfo.getUrl(), mInfo.getAppName(), mInfo.getBitrate(), "");
        }
    }

    public void sendOnChange() {
        // Example: 12 calls send "1" through "10" and nothing for the last two; the counter keeps
        // growing past 10.
        bufNum++;
        if (bufNum <= 10) {
            LogUtil.i("sendOnChange");
            TaskHelper.sendMVStatistics(this, mUUID, "3", mInfo.getVid(), mInfo.getTitle(),
                    mInfo.getUrl(), mInfo.getAppName(), mInfo.getBitrate(), String.valueOf(bufNum));
        }
    }

    @Override
    public void onTaskFinish(int code, int actionId, Object data) {

    }
}
