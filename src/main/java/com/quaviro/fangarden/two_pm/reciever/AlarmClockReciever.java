/*
 * When an alarm broadcast arrives, this receiver looks up the alarm by the id in the intent and
 * decides from today's weekday and the alarm's week setting whether to open AlarmRingActivity. It
 * then schedules the alarm again with its stored hour and minute and this receiver as target. All
 * of this happens only when a token is present and the id matches a stored alarm.
 */
package com.quaviro.fangarden.two_pm.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.AlarmRingActivity;
import com.quaviro.starapp.acthelper.AlarmClockHelper;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.AlarmClockModel;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.StringUtils;

//定时启动广播接收器
public class AlarmClockReciever extends BroadcastReceiver
{
    private AlarmClockModel mAlarmClockModel;

    private String[]        weekDayItems;

    private AlarmClockHelper mAlarmHelper;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        mAlarmHelper = new AlarmClockHelper(context);
        String id = intent.getStringExtra("alarm_reciever_id");

        // With an empty token the broadcast is ignored entirely, including the rescheduling below.
        if (!StringUtils.isEmpty(UserDataController.getInstance().getYytToken().yytToken))
        {
            mAlarmClockModel = mAlarmHelper.getAlarmModelById(id);
            // An unknown id yields null here, so the alarm is neither rung nor rescheduled.
            if (mAlarmClockModel != null)
            {
                weekDayItems = context.getResources().getStringArray(R.array.alarmclock_week);

                Time t = new Time();
                t.setToNow();
                // Time.weekDay runs from 0 for Sunday to 6 for Saturday.
                int weekday = t.weekDay;
                LogUtil.e("AlarmClockReciever onReceive:" + weekday);

                // The alarm's week text is checked against this weekday together with the resource
                // weekday names and the three resource labels passed after them.
                if (mAlarmHelper.isNeedAlarm(context,mAlarmClockModel.getWeek(),weekday,weekDayItems,
                    context.getResources().getString(R.string.alarm_clock_all_day),context.getResources().getString(R.string.alarm_clock_weekday),
                context.getResources().getString(R.string.alarm_clock_weekend)))
                {
                    // The on/off flag is checked only after the day matches, so a disabled alarm
                    // stays silent but is still rescheduled.
                    if (mAlarmClockModel.getOnoff())
                    {
                        Intent mIntent = new Intent(context, AlarmRingActivity.class);
                        // A receiver context is not an activity, so starting an activity from it
                        // needs FLAG_ACTIVITY_NEW_TASK.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra("alarm_reciever_id", id);
                        context.startActivity(mIntent);
                    }
                }

                // Integer.parseInt throws NumberFormatException if the stored hour or minute is
                // not numeric text.
                mAlarmHelper.startAlarm(id,Integer.parseInt(mAlarmClockModel.getHour()),Integer.parseInt(mAlarmClockModel.getMinute()),AlarmClockReciever.class);

            }

        }
    }

}
