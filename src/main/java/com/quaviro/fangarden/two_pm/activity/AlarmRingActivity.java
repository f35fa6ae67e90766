/*
 * Rings an alarm. It looks up the alarm model by the id in the launching intent, shows its picture
 * and time, and plays its song in a loop while keeping the screen on and the keyguard disabled.
 * The song plays from a downloaded local file when one exists; otherwise it is downloaded and
 * playback starts in processTaskFinish. Either way a 60-second timer then calls repeatAlarm, as
 * the nap button does, which hands the alarm to AlarmClockHelper and closes the screen. onDestroy
 * undoes the setup: it stops the audio, cancels the timer, recycles the picture and re-enables the
 * keyguard.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.multimedia.MyAudioControl;
import com.quaviro.fangarden.multimedia.MyAudioControl.AudioListener;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.reciever.AlarmClockReciever;
import com.quaviro.fangarden.two_pm.view.ViewHelper;
import com.quaviro.starapp.acthelper.AlarmClockHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.AlarmClockModel;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.StringUtils;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class AlarmRingActivity extends BaseActivity implements AudioListener {
    private static final String TAG = "AlarmRingActivity";
    private TextView mHourText, mMinuteText;
    /**
     * Path given to playAudio. It stays null until a local file or an mp3 URL is found, and
     * playAudio does nothing while it is empty.
     */
    private String mAudioPath;
    private AlarmClockModel model;
    private AlarmClockHelper mAlarmHelper;
    /**
     * Non-null exactly while a wake lock is held: onPause releases and clears it, and onResume
     * creates a new one only when it is null.
     */
    private WakeLock m_wklk;
    private MyAudioControl audioControl;
    private Bitmap mPicBitmap = null;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        // Without a yytToken the screen closes before any layout, audio or lock is set up, so
        // onDestroy still finds audioControl, mPicBitmap and mKeyguardLock null.
        if (StringUtils.isEmpty(UserDataController.getInstance().getYytToken().yytToken)) {
            finish();
            return;
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.act_alarm_ring);

        mAlarmHelper = new AlarmClockHelper(this);
        audioControl = new MyAudioControl(this);

        String id = getIntent().getStringExtra("alarm_reciever_id");
        LogUtil.i("ring  id=" + id);
        model = mAlarmHelper.getAlarmModelById(id);

        if (model != null) {
            Log.i(TAG, "alarm clock   model.id=" + model.getId());
        } else {
            Log.i(TAG, "alarm clock   model=null");
            finish();
            return;
        }

        // The model is non-null from here on; a missing alarm closes the screen above.
        String picUrl = (model.getSongpic());
        // If getDownloadFile returns a path, the picture is decoded from that file directly.
        // Otherwise the URL is handed to FileController.loadImage to fill the same ImageView.
        if (!Utils.isEmpty(picUrl)) {
            Log.i(TAG, "alarm clock   picUrl=" + picUrl);
            String picPath = FileController.getInstance().getDownloadFile(picUrl, true);

            if (!Utils.isEmpty(picPath)) {
                mPicBitmap = BitmapFactory.decodeFile(picPath);
                ((ImageView) findViewById(R.id.alarm_ring_imageview)).setImageBitmap(mPicBitmap);
            } else {
                Log.i(TAG, "alarm clock   picDescriptor=null");
                FileController.getInstance().loadImage((ImageView) findViewById(R.id.alarm_ring_imageview),
                        picUrl, 12);
            }

        } else {
            Log.i(TAG, "alarm clock   picUrl=null");
        }

        final String songUrl = (model.getSongurl());
        if (!Utils.isEmpty(songUrl)) {
            Log.i(TAG, "alarm clock   songUrl=" + songUrl);
            String audioPath = FileController.getInstance().getDownloadFile(songUrl, true);
            // A local copy plays at once and starts the 60 000 ms timer. Without one, the download
            // reports through mListener, and processTaskFinish does the play-and-timer step
            // instead.
            if (!Utils.isEmpty(audioPath)) {
                mAudioPath = audioPath;
                playAudio();
                mHandler.postDelayed(runable, 60000);
            } else {
                FileController.getInstance().downloadFile(songUrl, mListener, true);
                if (Utils.isEmpty(audioPath)) {
                    Log.i(TAG, "alarm clock descriptor = null");
                } else {
                    Log.i(TAG, "alarm clock audio=" + audioPath);
                }
            }
        } else {
            Log.i(TAG, "alarm clock   songUrl=null");
        }
        // initView must run before the hour and minute are set, because that is where mHourText
        // and mMinuteText are looked up.
        initView(model.getNap());
        String hour = model.getHour();
        if (!Utils.isEmpty(hour)) {
            mHourText.setText(hour);
        }

        String minute = model.getMinute();
        if (!Utils.isEmpty(minute)) {
            mMinuteText.setText(minute);
        }

        // initView has already set the nap button's visibility; this step only attaches its click
        // listener when the model allows a nap.
        if (!model.getNap()) {
            ViewUtils.setViewState(findViewById(R.id.iv_alarmring_nap), View.GONE);
        } else {
            ViewUtils.setClickListener(findViewById(R.id.iv_alarmring_nap), this);
        }

        Log.i(TAG, "alarm clock   start start start");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when
        // acquired and keeps it bright until onPause releases it.
        m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "yyt");
        m_wklk.acquire();
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = km.newKeyguardLock("");
        mKeyguardLock.disableKeyguard();
    }

    private void initView(boolean isNap) {
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.clock_title);

        ViewUtils.setClickListener(findViewById(R.id.iv_alarmring_gotoclient), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_alarmring_cancel), this);

        mHourText = ((TextView) findViewById(R.id.alarm_clock_ring_hour));
        mMinuteText = ((TextView) findViewById(R.id.alarm_clock_ring_minute));
        Utils.initDip2px(this);
        if (isNap) {
            findViewById(R.id.iv_alarmring_nap).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_alarmring_nap).setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-acquires the lock after an onPause release. When initialize already holds a lock,
        // m_wklk is non-null and no second lock is taken.
        if (m_wklk == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            m_wklk = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "yyt");
            m_wklk.acquire();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (m_wklk != null) {
            m_wklk.release();
            m_wklk = null;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_alarmring_gotoclient:
                PackageManager pm = getPackageManager();
                Intent i2 = new Intent();
                i2 = pm.getLaunchIntentForPackage("com.quaviro.fangarden.two_pm");
                startActivity(i2);
                finish();
                break;
            case R.id.iv_alarmring_nap:
                repeatAlarm();
                break;
            case R.id.iv_alarmring_cancel:
                Toast.makeText(this, "已经停止", Toast.LENGTH_LONG).show();
                audioControl.doStartPause();
                // Stopping only ends this ringing: the receiver has already set the next one.
                // No break here, so control falls into default, which only breaks.
                finish();
            default:
                break;
        }
    }

    /**
     * Shared by the nap button and the 60-second runnable. It passes the model id as a string,
     * together with AlarmClockReciever as the receiver class, then finishes; through onDestroy
     * this stops the audio and removes any pending runnable.
     */
    private void repeatAlarm() {
        mAlarmHelper.repeatAlarm(String.valueOf(model.getId()), AlarmClockReciever.class);

        finish();
    }

    @Override
    public void onMediaStartPlay() {
        ViewHelper.sendAudioBroadCast(this, true);
    }

    /**
     * When the song ends, it is stopped, released and prepared again from mAudioPath, so it
     * repeats until the screen closes or the timer fires.
     */
    @Override
    public void onMediaFinish() {
        LogUtil.i("onMediaFinish");
        releaseAudio();
        playAudio();
    }

    @Override
    protected void processTaskFinish(int whichTask, int taskCode, Object taskResult) {
        // 45: song audio download finished
        if (whichTask == 0 && taskCode == 45) {
            String songUrl = (String) taskResult;
            Log.i(TAG, "processTaskFinish:" + taskResult);

            // The path is chosen in order. A downloaded local path containing "mp3" wins; failing
            // that, the URL itself is used if it contains "mp3"; otherwise mAudioPath keeps its
            // old value. If that value is still empty, playAudio skips playback, but the timer is
            // posted either way.
            String audioPath = FileController.getInstance().getDownloadFile(songUrl, true);
            if (!Utils.isEmpty(audioPath) && audioPath.contains("mp3")) {
                mAudioPath = audioPath;
            } else if (!Utils.isEmpty(songUrl) && songUrl.contains("mp3")) {
                mAudioPath = songUrl;
            }

            playAudio();
            mHandler.postDelayed(runable, 60000);
        }
    }

    public Runnable runable = new Runnable() {

        public void run() {
            repeatAlarm();
        }
    };

    @Override
    protected void onDestroy() {
        releaseAudio();
        ViewHelper.sendAudioBroadCast(this, false);

        // The isRecycled check keeps the decoded picture from being recycled twice.
        if (mPicBitmap != null && !mPicBitmap.isRecycled()) {
            mPicBitmap.recycle();
        }

        // Removing the runnable stops a pending 60-second timer from calling repeatAlarm after the
        // screen is gone.
        if (mHandler != null) {
            mHandler.removeCallbacks(runable);
        }
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
        super.onDestroy();
    }

    private void releaseAudio() {
        // Stops and releases the player only while it is actually playing; a control that never
        // started is left as it is.
        if (audioControl != null && audioControl.isPlaying()) {
            audioControl.doStop();
            audioControl.release();
        }
    }

    private void playAudio() {
        LogUtil.i("playAudio:" + audioControl + "," + mAudioPath);
        // Starts playback with doStartPause only when prepare on mAudioPath returns true; a failed
        // prepare is only logged.
        if (audioControl != null && !Utils.isEmpty(mAudioPath)) {
            boolean isPrepare = audioControl.prepare(mAudioPath);
            Log.i(TAG, "alarm clock prepare:" + isPrepare + "," + mAudioPath);

            if (isPrepare) {
                Log.i(TAG, "doStartPause doStartPause");

                audioControl.doStartPause();
            } else {
                Log.i(TAG, "start false false failed");

            }
        }
    }

}
