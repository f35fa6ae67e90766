/*
 * Base fragment for press-and-hold voice recording. A touch listener on the record button starts
 * recording on press and, on lift, either sends or cancels depending on whether the finger ended
 * above the view. While recording, requestLock holds a screen-bright wake lock, which is dropped
 * when the fragment is hidden or when the screen turns off; screen-off reaches the fragment
 * through a receiver registered in onCreate and unregistered in onDestroy. Subclasses implement
 * startRecord and stopRecord and report outcomes through RecordListner, using the prompt strings
 * that initString loads.
 */
package com.quaviro.fangarden.multimedia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.quaviro.fangarden.common.R;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

public abstract class BaseAudioFragment extends Fragment implements View.OnClickListener {

    public interface AlertSendListener {
        void onSelectAtUser();
    }

    /**
     * These action strings are sent exactly as written by sendAudioBroadCast, so a receiver must
     * filter on this same string.
     */
    public static String ACTION_PLAY = ".musicradio.play_radio";
    public static String ACTION_PAUSE = ".musicradio.pause_radio";
    /**
     * True from requestLock until releaseLock; inRecording reads it.
     */
    protected boolean mInRecording;
    protected String record_null_content;
    protected String record_over_content_cm;
    protected String record_over_content_chat;
    protected String record_short;

    protected String record_live_chat_too_long;
    protected String record_live_chat_too_short;

    /**
     * Must be assigned before the first touch, because the touch listener uses it on every press
     * and lift without a null check.
     */
    protected ImageView mRecordBtn;
    /**
     * recording modules
     */
    protected RecordListner mListner;

    protected View mParentView;
    private ScreenBroadcastReceiver mReceiver;
    private PowerManager.WakeLock m_wklk;
    private PowerManager mPowerManager;

    protected abstract void startRecord();

    protected abstract void stopRecord(boolean isSend);

    public boolean inRecording() {
        return mInRecording;
    }

    /**
     * 释放屏幕唤醒锁
     */
    protected void releaseLock() {
        // The flag is cleared even when no lock is held, so hiding the fragment or turning the
        // screen off always ends the recording state that inRecording reports.
        mInRecording = false;

        if (m_wklk != null) {
            m_wklk.release();
            // Nulled so that the next requestLock creates and acquires a fresh lock.
            m_wklk = null;
        }
    }

    protected void requestLock() {
        mInRecording = true;
        if (mPowerManager == null) {
            // getActivity is used without a check, so this must run only while the fragment is
            // attached.
            mPowerManager = ((PowerManager)getActivity().getSystemService(Context.POWER_SERVICE));
        }
        // Prevents a second acquire: calling requestLock again while locked only sets the flag.
        if (m_wklk == null) {
            m_wklk = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "yyt");
            m_wklk.acquire();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i("onHiddenChanged:" + hidden);
        if (hidden) {
            releaseLock();
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onCreate holds only ACTION_SCREEN_OFF, and that is the only
            // action acted on here.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // release lock
                LogUtil.i("Intent.ACTION_SCREEN_OFF");
                releaseLock();
            }
        }
    }

    protected void showErrorToast(String msg) {
        if (mListner != null) {
            mListner.onError(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // 注册广播
        mReceiver = new ScreenBroadcastReceiver();
        // The receiver is registered on the activity, so onDestroy unregisters it through the
        // activity and then nulls the field, which stops a second unregister.
        getActivity().registerReceiver(mReceiver, intentFilter);
        Utils.initDip2px(getActivity());
        // initDip2px must run first; after that, 51 dp is converted to pixels against the
        // activity's density.
        mAvaliableAudioH = Utils.dip2px(null, 51);
    }

    protected void setViewListner(int viewId) {
        if (mParentView != null) {
            View tempView = mParentView.findViewById(viewId);
            if (tempView != null) {
                tempView.setOnClickListener(this);
            }
        }
    }

    private int mAvaliableAudioH = 0;

    protected void setRecordListner(View tempView) {
        if (tempView != null) {
            tempView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // DOWN shows the pressed image and starts recording. UP and MOVE compare the
                    // finger's y with the top edge of the touched view.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mRecordBtn.setImageResource(R.drawable.record_bar_bg_p);
                        startRecord();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mRecordBtn.setImageResource(R.drawable.record_bar_bg);
                        LogUtil.i("event.getY():" + event.getY());
                        // getY is relative to the touched view, so a negative value means the
                        // finger was lifted above it. For example, y = -20 cancels with
                        // stopRecord(false), and y = 5 sends with stopRecord(true).
                        if (event.getY() < 0) {
                            // cancel
                            stopRecord(false);
                        } else {
                            // send
                            stopRecord(true);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        LogUtil.i("event.getY():" + event.getY() + "," + mAvaliableAudioH);
                        if (event.getY() < 0) {
                            // show cancel tips
                            showCancel(true);
                        } else {
                            showCancel(false);
                        }
                    }

                    // Returning true consumes the whole gesture, so MOVE and UP events keep
                    // arriving and the view's own click handling never runs.
                    return true;
                }
            });
        }
    }

    /**
     * Empty hook called on every MOVE event; true means the finger is above the button.
     */
    protected void showCancel(boolean isShow) {

    }

    @Override
    public void onClick(View v) {

    }

    protected void initString() {
        record_null_content = getString(R.string.record_null_content);
        record_over_content_cm = getString(R.string.record_over_content_cm);
        record_over_content_chat = getString(R.string.record_over_content_chat);
        record_short = getString(R.string.record_short);
        record_live_chat_too_short = getString(R.string.live_chat_min);
        record_live_chat_too_long = getString(R.string.live_chat_max);
    }

    /**
     * 发送暂停或播放广播
     */
    public static void sendAudioBroadCast(Activity context, boolean pause) {
        Intent intent = new Intent();
        // pause picks ACTION_PAUSE and anything else picks ACTION_PLAY; if the activity is null,
        // the intent is built but not sent.
        if (pause) {
            intent.setAction(ACTION_PAUSE);
        } else {
            intent.setAction(ACTION_PLAY);
        }
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        super.onDestroy();
    }

    public interface RecordListner {

        void onStartRecord();

        void onError(String msg);

        void setRecordResult(String audioPath);

        void setRecordResult(String audioPath, int type);

        void editChanged(int contentLen, boolean isAt);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each statistics call is wrapped so that an exception from the library is logged
            // instead of breaking onResume or onPause.
            StatService.onResume(this);
        } catch (Exception e) {
            LogUtil.i("baidu mobstat exception.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            StatService.onPause(this);
        } catch (Exception e) {
            LogUtil.i("baidu mobstat exception.");
        }
    }

}
