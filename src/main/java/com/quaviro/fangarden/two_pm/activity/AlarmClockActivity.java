/*
 * Edits one alarm: its time, repeat days and a nap flag. The screen opens with an empty ID for a
 * new alarm or with the ID of a stored one. The screen state lives in its text views, not in a
 * model. The title's save button reads hour, minute, AM/PM and week text back out of them, writes
 * a record through AlarmClockHelper and schedules AlarmClockReciever by the record id. The delete
 * button cancels that schedule and deletes the record. The time picker and the week multi-choice
 * dialog update those text views. A receiver registered in initialize and removed in onDestroy
 * shows an error toast when the helper's broadcast arrives.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.reciever.AlarmClockReciever;
import com.quaviro.starapp.acthelper.AlarmClockHelper;
import com.quaviro.starapp.database.AlarmClockModel;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareBigAlertDialog;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity: AlarmClockActivity
 * <p>
 * Description: 闹钟设置界面
 * </p>
 */
public class AlarmClockActivity extends BaseFragmentActivity {

    /** 传递闹钟对象数据ID */
    public static final String ALARM_ITEM_ID = "alarm_item_id";

    /** 闹钟的拟合信息 */
    private AlarmClockModel mAlarmModel;

    /** 是否开启iao觉 */
    private boolean mNapFlag  = true;

    /** 时间上下午 */
    private TextView        mAPText;
    /** 时间小时 */
    private TextView        mHourText;
    /** 时间分钟 */
    private TextView        mMinuteText;
    /** 周几 */
    private TextView        mWeekText;
    /** 是否打开iao觉 */
    private ImageButton     mNapBtn;

    /** 闹钟的的帮助类 */
    private AlarmClockHelper mAlarmHelper;

    /** 广播 */
    private GetAlarmClockReceiver mAlarmClockReceiver;            // 广播接收器
    /** 初始化当前闹钟时间 小时 */
    private int mHour = -1;
    /** 初始化当前闹钟时间 分钟 */
    private int mMinute = -1;

    /**
     * Rebuilt each time chooseTime runs, starting from the last time chosen.
     */
    private TimePickerDialog mPickerDialog;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_alarm_clock);
        mAlarmHelper = new AlarmClockHelper(this);
        Utils.initDip2px(this);
        final String alarmId = getIntent().getStringExtra(ALARM_ITEM_ID);
        // No ID means a new alarm: the picker starts at 8:00 and the delete bar is hidden.
        if (Utils.isEmpty(alarmId)) {
            mAlarmModel = null;
            mHour = 8;
            mMinute = 0;
            ViewUtils.setViewState(findViewById(R.id.fl_delete_bar), View.GONE);
        } else {
            mAlarmModel = mAlarmHelper.getAlarmModelById(alarmId);
            // An unknown ID closes the screen before any views or the receiver are set up.
            // onDestroy's null check covers that case.
            if (mAlarmModel == null) {
                finish();
                return;
            }
            // The stored hour and minute are strings such as "07", parsed here so the time picker
            // can start from them.
            mHour = Integer.parseInt(mAlarmModel.getHour());// 时间小时
            mMinute = Integer.parseInt(mAlarmModel.getMinute());
            ViewUtils.setViewState(findViewById(R.id.fl_delete_bar), View.VISIBLE);
        }

        initView();
        mHandler = new Handler();
        // Day labels in dialog order. The week-parsing and getWeekStr logic index into them as
        // positions 0 to 6.
        weekDayItems = getResources().getStringArray(R.array.alarmclock_week);
        mAlarmHelper.loadAlarmSonglist();

        initAlarmClockBroadCast();
        // The hint dialog is offered only for new alarms while the helper still reports it is
        // needed, posted 200 ms later.
        if (mAlarmHelper.isNeedRemind() && Utils.isEmpty(alarmId)) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    showRemindDialog();
                }
            }, 200);
        }
    }

    private void initView() {
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.clock_set_title);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_right), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setClickListener(findViewById(R.id.alarm_clock_time_layout), this);
        ViewUtils.setClickListener(findViewById(R.id.alarm_clock_week_set_layout), this);
        ViewUtils.setClickListener(findViewById(R.id.alarmclock_item_delete_btn), this);

        mAPText = (TextView) findViewById(R.id.alarm_clock_time_ampm);
        mHourText = (TextView) findViewById(R.id.alarm_clock_time_hour);
        mMinuteText = (TextView) findViewById(R.id.alarm_clock_time_minute);
        mWeekText = (TextView) findViewById(R.id.alarm_clock_week_set_text);

        mNapBtn = (ImageButton) findViewById(R.id.alarm_clock_sleep_btn);
        mNapBtn.setOnClickListener(this);

        if (mAlarmModel == null) {
            mWeekText.setText(getResources().getString(R.string.alarm_clock_weekday));
            mHourText.setText(getResources().getString(R.string.alarm_clock_default_time_hour));
            mMinuteText.setText(getResources().getString(R.string.alarm_clock_default_time_minute));
            mNapBtn.setBackgroundResource(R.drawable.push_set_on_btn);
        } else {
            mWeekText.setText(mAlarmModel.getWeek());
            mHourText.setText(mAlarmModel.getHour());
            mMinuteText.setText(mAlarmModel.getMinute());

            if (mAlarmModel.getNap()) {
                mNapFlag = true;
                mNapBtn.setBackgroundResource(R.drawable.push_set_on_btn);
            } else {
                mNapFlag = false;
                mNapBtn.setBackgroundResource(R.drawable.push_set_off_btn);
            }
        }
        // 根据设置的时间判断上下午
        int hour = Integer.parseInt(mHourText.getText().toString().trim());
        if (hour < 12) {
            mAPText.setText(getResources().getString(R.string.alarm_clock_am));
        } else {
            mAPText.setText(getResources().getString(R.string.alarm_clock_pm));
        }
        initViewSize();
    }

    private void initViewSize() {
        Utils.initDip2px(this);
        // Keeps a 640:417 width-to-height ratio using integer math. For a 1080-pixel screen width,
        // 1080 * 417 / 640 = 703 pixels.
        int height = Utils.getScreenWidth() * 417 / 640;
        RelativeLayout.LayoutParams llP = new RelativeLayout.LayoutParams(Utils.getScreenWidth(), height);
        llP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.iv_alarm_bg).setLayoutParams(llP);
        findViewById(R.id.iv_alarm_bg).setBackgroundResource(R.drawable.clock_list_bg);
    }

    /** 初始化广播 */
    private void initAlarmClockBroadCast() {
        IntentFilter i = new IntentFilter();
        i.addAction(AlarmClockHelper.ALARMCLOCK_BROADCAST);
        mAlarmClockReceiver = new GetAlarmClockReceiver();
        registerReceiver(mAlarmClockReceiver, i);
    }

    /** 显示提醒的对话框 */
    private void showRemindDialog() {
        String btnAlert = getResources().getString(R.string.alarm_clock_tip_content);
        ShareBigAlertDialog alertDialog = new ShareBigAlertDialog(this, new RemindDialogListener(), btnAlert);
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /** 提醒对话框的点击监听 */
    class RemindDialogListener implements BaseDialog.MyDialogListener {

        @Override
        public boolean onResult(boolean isLeftBtn) {
            // The left button turns the hint off for good; either button closes the dialog, since
            // true is always returned.
            if (isLeftBtn) {
                mAlarmHelper.setNeedRemind(false);
            }
            return true;
        }

    }

    /**
     * 广播接收器
     */
    class GetAlarmClockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("onReceive:" + intent.getAction());
            // Only the helper's alarm broadcast shows the error toast; other actions are just
            // logged.
            if (intent.getAction().equals(AlarmClockHelper.ALARMCLOCK_BROADCAST)) {
                StarApp.getMyApplication().showErrorToast(getString(R.string.alarm_clock_error_text));
            }
        }

    }

    @Override
    protected void onDestroy() {
        if (mAlarmClockReceiver != null) {
            unregisterReceiver(mAlarmClockReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // iv_title_right保存
            case R.id.iv_title_right:
                // Saving is blocked until the helper reports that its download succeeded, so no
                // record or schedule is made before that.
                if (!mAlarmHelper.isSuccessDown()) {
                    StarApp.getMyApplication().showErrorToast(getString(R.string.alarm_clock_down_error_text));
                    return;
                }
                String hour = mHourText.getText().toString().trim();
                String minute = mMinuteText.getText().toString().trim();
                String apm = mAPText.getText().toString().trim();
                String week = mWeekText.getText().toString().trim();

                AlarmClockModel model = new AlarmClockModel();
                model.setOnoff(true);
                // The record name joins the hour, week and minute text. For example, "07", a week
                // label and "30" give "07" + label + "30".
                model.setName(hour + week + minute);
                model.setHour(hour);
                model.setMinute(minute);
                model.setAmpm(apm);
                model.setWeek(week);
                model.setNap(mNapFlag);
                Long id = 0l;
                if (mAlarmModel == null) {
                    // A new alarm is scheduled under the id the insert returns. An edited alarm
                    // keeps its existing id, so startAlarm reuses the same key for the schedule.
                    id = mAlarmHelper.insertAlarmClock(model);// 将闹钟信息入库
                    // The hour and minute come from the text views. For example, "07" parses to 7,
                    // matching what the time picker wrote.
                    mAlarmHelper.startAlarm(String.valueOf(id), Integer.parseInt(hour), Integer.parseInt(minute),
                            AlarmClockReciever.class);// 开启闹钟

                } else {
                    model.setId(mAlarmModel.getId());
                    id = mAlarmModel.getId();
                    mAlarmHelper.updateAlarmClock(model);// 更新闹钟信息入库
                    mAlarmHelper.startAlarm(String.valueOf(id), Integer.parseInt(hour), Integer.parseInt(minute),
                            AlarmClockReciever.class);// 开启闹钟
                }
                finish();
                break;
            case R.id.iv_title_left:
                finish();
                break;
            // 选择小时回调
            case R.id.alarm_clock_time_layout:
                chooseTime();
                break;
            // 设置周
            case R.id.alarm_clock_week_set_layout:
                // Converts the week text back into seven checkbox states for the dialog. Each
                // summary label maps to a fixed range of positions, and any other text is split on
                // spaces and matched against the day labels.
                String weekStr = mWeekText.getText().toString().trim();

                boolean[] weekSelectedBooleans = new boolean[7];
                if (weekStr.equals(getResources().getString(R.string.alarm_clock_all_day))) {

                    for (int i = 0; i < weekSelectedBooleans.length; i++) {
                        weekSelectedBooleans[i] = true;
                    }

                } else if (weekStr.equals(getResources().getString(R.string.alarm_clock_weekday))) {

                    // The weekday label checks positions 0 to 4 (length - 2 = 5 is the bound). The
                    // weekend branch below checks positions 5 and 6.
                    for (int i = 0; i < weekSelectedBooleans.length - 2; i++) {
                        weekSelectedBooleans[i] = true;
                    }

                } else if (weekStr.equals(getResources().getString(R.string.alarm_clock_weekend))) {

                    for (int i = 5; i < weekSelectedBooleans.length; i++) {
                        weekSelectedBooleans[i] = true;
                    }

                } else {
                    final String[] weekItems = weekStr.split(" ");
                    List<String> list = new ArrayList<String>();

                    for (int i = 0; i < weekItems.length; i++) {
                        list.add(weekItems[i]);
                    }

                    for (int i = 0; i < weekDayItems.length; i++) {
                        if (list.contains(weekDayItems[i])) {
                            weekSelectedBooleans[i] = true;
                        }
                    }
                }
                showWeekSelectDialog(weekSelectedBooleans);
                break;
            // 设置iao觉
            case R.id.alarm_clock_sleep_btn:
                // The nap flag only changes the button image here; it is stored when the alarm is
                // saved.
                if (mNapFlag) {
                    mNapBtn.setBackgroundResource(R.drawable.push_set_off_btn);
                    mNapFlag = false;
                } else {
                    mNapBtn.setBackgroundResource(R.drawable.push_set_on_btn);
                    mNapFlag = true;
                }
                break;
            // 删除
            case R.id.alarmclock_item_delete_btn:
                // For a new alarm there is no record or schedule yet, so the button only closes
                // the screen.
                if (mAlarmModel != null) {
                    mAlarmHelper.cancelAlarm(String.valueOf(mAlarmModel.getId()), AlarmClockReciever.class);
                    mAlarmHelper.deleteAlarmClock(mAlarmModel);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /** 周几该的拟合信息 */
    private String[] weekDayItems;

    /**
     * Description: 显示选择星期对话框
     * 
     * @param weekSelectedBooleans
     */
    private void showWeekSelectDialog(final boolean[] weekSelectedBooleans) {
        // Created once per dialog. It is filled only on a confirm that has at least one day
        // checked.
        final StringBuilder stringBuilder = new StringBuilder();
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.alarm_clock_repeat))
                .setPositiveButton(getResources().getString(R.string.alarm_clock_commit_btn),
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // At least one day must be checked. Otherwise a toast is shown and
                        // keepDialog is called instead of storing anything.
                        if (weekSelectedBooleans[0] || weekSelectedBooleans[1] || weekSelectedBooleans[2]
                                || weekSelectedBooleans[3] || weekSelectedBooleans[4] || weekSelectedBooleans[5]
                                || weekSelectedBooleans[6]) {

                            // Checked days are joined in label order with single spaces. For
                            // example, positions 1 and 3 give "label1 label3 " before trimming.
                            for (int i = 0; i < weekSelectedBooleans.length; i++) {
                                // 是选择就添加到集合中
                                if (weekSelectedBooleans[i]) {
                                    stringBuilder.append(weekDayItems[i]);
                                    stringBuilder.append(" ");
                                }
                            }
                            String weekStr = getWeekStr(stringBuilder.toString().trim());
                            mWeekText.setText(weekStr);
                            distoryDialog(dialog);
                        } else {
                            Toast.makeText(AlarmClockActivity.this,
                                    getResources().getString(R.string.alarm_clock_error), Toast.LENGTH_LONG).show();
                            keepDialog(dialog);
                        }
                    }
                })
                .setMultiChoiceItems(getResources().getStringArray(R.array.alarmclock_week), weekSelectedBooleans,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if (isChecked) {
                                    // Writes into the same array the dialog was built with, so the
                                    // confirm handler reads the live selection.
                                    weekSelectedBooleans[which] = true;
                                } else {
                                    weekSelectedBooleans[which] = false;
                                }
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.alarm_clock_cancel_btn),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                distoryDialog(dialog);
                            }
                        }).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Uses reflection to set the "mShowing" field of the dialog's superclass to false. It is
     * called when confirm is pressed with no day checked. A missing field or access error is
     * logged and ignored.
     */
    private void keepDialog(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
            LogUtil.e("" + e);
        }
    }

    /**
     * Sets the same reflected "mShowing" field back to true after a valid confirm or a cancel.
     * Errors are logged and ignored.
     */
    private void distoryDialog(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            LogUtil.e("" + e);
        }

    }

    /**
     * Description: 获得拼接后的字符串
     * 
     * @param weekStr
     * @return
     */
    private String getWeekStr(String weekStr) {
        String weekString;

        // Collapses a day list into a summary label. All seven labels give the all-day text. Only
        // positions 5 and 6 give the weekend text. Exactly positions 0 to 4 give the weekday text.
        // Any other mix is returned as the space-joined list itself. Matching uses substring
        // containment.
        if (weekStr.contains(weekDayItems[0]) && weekStr.contains(weekDayItems[1])
                && weekStr.contains(weekDayItems[2]) && weekStr.contains(weekDayItems[3])
                && weekStr.contains(weekDayItems[4]) && weekStr.contains(weekDayItems[5])
                && weekStr.contains(weekDayItems[6])) {
            weekString = getString(R.string.alarm_clock_all_day);
        } else if (!weekStr.contains(weekDayItems[0]) && !weekStr.contains(weekDayItems[1])
                && !weekStr.contains(weekDayItems[2]) && !weekStr.contains(weekDayItems[3])
                && !weekStr.contains(weekDayItems[4]) && weekStr.contains(weekDayItems[5])
                && weekStr.contains(weekDayItems[6])) {

            weekString = getString(R.string.alarm_clock_weekend);
        } else if (weekStr.contains(weekDayItems[0]) && weekStr.contains(weekDayItems[1])
                && weekStr.contains(weekDayItems[2]) && weekStr.contains(weekDayItems[3])
                && weekStr.contains(weekDayItems[4]) && !weekStr.contains(weekDayItems[5])
                && !weekStr.contains(weekDayItems[6])) {
            weekString = getString(R.string.alarm_clock_weekday);
        } else {
            weekString = weekStr;
        }

        return weekString;
    }

    @Override
    protected void processTaskFinish(int what, int status, Object obj) {

    }

    private void chooseTime() {
        // Opens a 24-hour picker preset to the last chosen or loaded time.
        mPickerDialog = new TimePickerDialog(this, onDateSetListener, mHour, mMinute, true);
        if (!mPickerDialog.isShowing()) {
            mPickerDialog.show();
        }
    }

    /**
     * Applies the chosen time to the screen and to mHour/mMinute, so the next picker opens at it.
     */
    TimePickerDialog.OnTimeSetListener onDateSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Hours 0 to 11 are AM and 12 to 23 are PM, so 12 shows PM.
            if (hourOfDay < 12) {
                mAPText.setText(getResources().getString(R.string.alarm_clock_am));
            } else {
                mAPText.setText(getResources().getString(R.string.alarm_clock_pm));
            }

            // Hour and minute are zero-padded to two digits. For example, 7:05 shows "07" and
            // "05", and 13:30 shows "13" and "30".
            if (hourOfDay < 10) {
                mHourText.setText("0" + hourOfDay);
            } else {
                mHourText.setText(hourOfDay + "");
            }

            if (minute < 10) {
                mMinuteText.setText("0" + minute);
            } else {
                mMinuteText.setText(minute + "");
            }
            mHour = hourOfDay;
            mMinute = minute;
        }
    };
}
