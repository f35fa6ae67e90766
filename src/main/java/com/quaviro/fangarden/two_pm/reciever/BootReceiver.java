/*
 * After the device finishes booting, every stored alarm is registered again with
 * AlarmClockReciever as its target, using each alarm's id, hour and minute.
 */
package com.quaviro.fangarden.two_pm.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quaviro.starapp.acthelper.AlarmClockHelper;
import com.quaviro.starapp.database.AlarmClockModel;

import java.util.List;

public class BootReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
        {
            AlarmClockHelper mAlarmHelper = new AlarmClockHelper(context);
            int alarmSize = mAlarmHelper.getAlarmListSize();
            // With no stored alarms the list is not loaded at all.
            if (alarmSize != 0)
            {
                List<AlarmClockModel> alarmList = mAlarmHelper.getAlarmClockList();
                for (AlarmClockModel item: alarmList)
                {
                    Log.e("test","clock id = " + item.getId());
                    // Each alarm is scheduled whatever its on/off flag or week setting.
                    // AlarmClockReciever applies those checks when it fires.
                    mAlarmHelper.startAlarm(String.valueOf(item.getId()),Integer.parseInt(item.getHour()),Integer.parseInt(item.getMinute()),AlarmClockReciever.class);
                }
             }
        }
    }
}
