/*
 * Schedules one-shot wake-up alarms that broadcast to a caller-given receiver class, fetches an
 * alarm song list and picks one song at random to download, and stores alarm records through
 * DatabaseManager. The picked song's name, picture and audio URL are kept in mAlarmModel and
 * copied into records by insertAlarmClock and updateAlarmClock, so the asynchronous result of
 * loadAlarmSonglist must arrive before those calls for the song to be saved. onTaskFinish drives
 * the flow: request 68 delivers the list, and request 45 reports each file download, setting
 * successDown when the audio arrives. The remind flag lives in private SharedPreferences.
 */
package com.quaviro.starapp.acthelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.database.AlarmClockModel;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.entity.AlarmClockItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class AlarmClockHelper implements ITaskListener
{
    private Context mContext;
    private AlarmManager alarmManager;
    private SharedPreferences mAlarmClockSP;

    private static final String PREFS_ALARM = "prefs_alarm";

    private static final String PREFS_KEY_REMIND = "key_remind";

    /**
     * Default action, used until StarAppMain.init replaces it with the package name plus
     * ".activity.alarmclock".
     */
    public static String ALARMCLOCK_BROADCAST = "com.quaviro.fangarden.app.activity.alarmclock";

    private AlarmClockItem mAlarmClock;
    /**
     * Holds only the picked song's fields, not a stored alarm. It starts empty until
     * loadRandomAlarmClock picks a song that has an audio URL.
     */
    private AlarmClockModel mAlarmModel = new AlarmClockModel();

    public AlarmClockHelper(Context context)
    {
        mContext = context;
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mAlarmClockSP = context.getSharedPreferences(PREFS_ALARM, Context.MODE_PRIVATE);
        successDown = false;
    }

    /**
     * Finds the next time setHour:setMinute occurs. If that time has already passed today, or
     * falls in the current minute, it moves to tomorrow. At 08:30, a setting of 08:30 or 07:00
     * fires tomorrow, and 08:31 fires today.
     */
    public void startAlarm(String id, int setHour, int setMinute, Class reciever)
    {
        LogUtil.e("startAlarm");
        Time t = new Time();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        t.setToNow();
        // A day of monthDay + 1 at the end of a month rolls over because Calendar is lenient by
        // default. Time.month and Calendar months both count from 0.
        if (setHour < t.hour)
            c.set(t.year, t.month, t.monthDay + 1, setHour, setMinute, 0);
        else if (setHour == t.hour && setMinute <= t.minute)
            c.set(t.year, t.month, t.monthDay + 1, setHour, setMinute, 0);
        else
            c.set(t.year, t.month, t.monthDay, setHour, setMinute, 0);

        // c.set does not clear milliseconds, so the fire time carries the current millisecond
        // remainder, up to 999 ms past the minute.
        LogUtil.e("startAlarm:" + c.getTimeInMillis() + "," + c.get(Calendar.HOUR_OF_DAY) + "," + c.get(Calendar.MINUTE));

        Intent intent = new Intent(mContext, reciever);
        intent.putExtra(ALARM_RECIEVER_ID, id);
        // The id must parse as an int or this throws NumberFormatException. It serves as the
        // request code, so each id gets its own PendingIntent, and scheduling an id again replaces
        // its earlier alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP uses wall-clock time and wakes the device. The alarm fires once and is not
        // re-armed here.
        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pIntent);
    }

    //单位=毫秒
    public static final long REPEAT_TIME = 1000*60*5;//5分钟
    /**
     * Extra key that carries the alarm id to the receiver.
     */
    public static final String ALARM_RECIEVER_ID = "alarm_reciever_id";
    public static final String ALARM_RECIEVER_NAP = "alarm_reciever_nap";

    /**
     * Snooze: re-arms the alarm for this id 5 minutes (300000 ms) from now, replacing any pending
     * alarm for the same id.
     */
    public void repeatAlarm(String id, Class reciever)
    {
        LogUtil.e("repeatAlarm:" + id);

        Intent intent = new Intent(mContext, reciever);
        intent.putExtra(ALARM_RECIEVER_ID, id);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REPEAT_TIME, pIntent);
    }

    public void cancelAlarm(String id, Class reciever)
    {
        LogUtil.e("cancelAlarm:" + id);
        Intent intent = new Intent(mContext, reciever);
        intent.putExtra(ALARM_RECIEVER_ID, id);
        // Same request code (the id) as startAlarm and repeatAlarm, so this matches what they set.
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pIntent != null)
            alarmManager.cancel(pIntent);
        else
            LogUtil.i("~~~~~~~~~~alarm cancel = null");
    }

    public void loadAlarmSonglist()
    {
        LogUtil.e("loadAlarmSonglist");
        // The result returns through onTaskFinish as request 68.
        TaskHelper.loadAlarmSonglist(mContext, this, "0", "15");
    }

    /**
     * Null or empty input does nothing and keeps the previous pick. Otherwise one item is chosen
     * uniformly. An item without an audio URL still becomes mAlarmClock, but it leaves mAlarmModel
     * unchanged and starts no download.
     */
    public void loadRandomAlarmClock(List<AlarmClockItem> mAlarmItems)
    {
        LogUtil.e("loadRandomAlarmClock");
        if (mAlarmItems != null && mAlarmItems.size() > 0)
        {
            LogUtil.e("mAlarmItems.size():" + mAlarmItems.size());
            Random ran = new Random();
            AlarmClockItem item;
            if (mAlarmItems.size() == 1)
                item = mAlarmItems.get(0);
            else
            {
                int randomIndex = ran.nextInt(mAlarmItems.size());
                LogUtil.e("randomIndex:" + randomIndex);
                item = mAlarmItems.get(randomIndex);
            }
            mAlarmClock = item;
            if (!Utils.isEmpty(mAlarmClock.getAudioUrl()))
            {
                mAlarmModel.setSongname(mAlarmClock.getName());
                mAlarmModel.setSongpic(mAlarmClock.getPicUrl());
                mAlarmModel.setSongurl(mAlarmClock.getAudioUrl());
                // Both downloads report back to onTaskFinish as request 45.
                FileController.getInstance().downloadFile(item.getAudioUrl(), this, true);
                FileController.getInstance().downloadFile(item.getPicUrl(), this, true);
            }
            LogUtil.e("loadRandomAlarmClock finish");
        }
    }

    public List<AlarmClockModel> getAlarmClockList()
    {
        return DatabaseManager.getInstance().getAlarmList();
    }

    public int getAlarmListSize()
    {
        return DatabaseManager.getInstance().getAlarmListSize();
    }

    public AlarmClockModel getAlarmModelById(String id)
    {
        return DatabaseManager.getInstance().getAlarmClockModel(id);
    }

    /**
     * Overwrites the record's song fields with mAlarmModel even when those are empty, unlike
     * updateAlarmClock. Returns whatever DatabaseManager.insertAlarmClock returns.
     */
    public long insertAlarmClock(AlarmClockModel alarmClockModel)
    {
        LogUtil.e("insertAlarmClock");
        alarmClockModel.setSongname(mAlarmModel.getSongname());
        alarmClockModel.setSongpic(mAlarmModel.getSongpic());
        alarmClockModel.setSongurl(mAlarmModel.getSongurl());
        return DatabaseManager.getInstance().insertAlarmClock(alarmClockModel);
    }

    public void updateAlarmClock(AlarmClockModel alarmClockModel)
    {
        LogUtil.e("updateAlarmClock");
        // Only non-empty song fields overwrite, so an update made without a newly picked song
        // keeps the song already stored in the record.
        if(!Utils.isEmpty(mAlarmModel.getSongname()))
            alarmClockModel.setSongname(mAlarmModel.getSongname());
        if(!Utils.isEmpty(mAlarmModel.getSongpic()))
            alarmClockModel.setSongpic(mAlarmModel.getSongpic());
        if(!Utils.isEmpty(mAlarmModel.getSongurl()))
            alarmClockModel.setSongurl(mAlarmModel.getSongurl());
        DatabaseManager.getInstance().updateAlarmClock(alarmClockModel);
    }

    public void deleteAlarmClock(AlarmClockModel alarmClockModel)
    {
        LogUtil.e("deleteAlarmClock");
        DatabaseManager.getInstance().deleteAlarmClockById(String.valueOf(alarmClockModel.getId()));
    }

    /**
     * commit() writes synchronously before returning. Preferences are re-fetched if the field was
     * cleared.
     */
    public void setNeedRemind(boolean needRemind)
    {
        if (mAlarmClockSP == null)
            mAlarmClockSP = mContext.getSharedPreferences(PREFS_ALARM, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mAlarmClockSP.edit();
        editor.putBoolean(PREFS_KEY_REMIND, needRemind);
        editor.commit();
    }

    public boolean isNeedRemind()
    {
        if (mAlarmClockSP == null)
            mAlarmClockSP = mContext.getSharedPreferences(PREFS_ALARM, Context.MODE_PRIVATE);
        // The default is true, so reminders are on until setNeedRemind(false) is called.
        return mAlarmClockSP.getBoolean(PREFS_KEY_REMIND, true);
    }

    /**
     * True once the audio file of the current pick has downloaded. It is reset by the constructor
     * and by failed downloads.
     */
    private boolean successDown = false;

    public boolean isSuccessDown()
    {
        return successDown;
    }

    /**
     * week runs 0 = Sunday to 6 = Saturday, and DayItems is ordered Monday first. The three preset
     * labels are checked before the custom day list.
     */
    public boolean isNeedAlarm(Context mContext, String mAlarmRepeat, int week, String[] DayItems, String mAllString, String mMondayString, String mSaturdayString)
    {
        LogUtil.e("isNeedAlarm:" + mAlarmRepeat + "," + week);
        boolean result;
        if (mAlarmRepeat.equals(mAllString))
        {
            // 全部周期都要
            result = true;
        }
        else if (mAlarmRepeat.equals(mMondayString))
        {
            // 周一到周五
            if ((week < 1 || week > 5))
                result = false;
            else
                result = true;
        }
        else if (mAlarmRepeat.equals(mSaturdayString))
        {
            // 周六周日
            if (week == 0 || week == 6)
                result = true;
            else
                result = false;
        }
        else
        {
            // 自己设定了闹铃周期
            String weekStr = "";
            // Sunday (0) maps to DayItems[6], and every other day maps to DayItems[week - 1]. For
            // example, week 3 maps to DayItems[2].
            switch (week)
            {
                case 0:
                    weekStr = DayItems[6];
                    break;
                case 1:
                    weekStr = DayItems[0];
                    break;
                case 2:
                    weekStr = DayItems[1];
                    break;
                case 3:
                    weekStr = DayItems[2];
                    break;
                case 4:
                    weekStr = DayItems[3];
                    break;
                case 5:
                    weekStr = DayItems[4];
                    break;
                case 6:
                    weekStr = DayItems[5];
                    break;
            }
            // This is a substring match, so the day's label counts if it appears anywhere in the
            // repeat text.
            if (mAlarmRepeat.contains(weekStr))
                result = true;
            else
                result = false;
        }
        return result;
    }


    /**
     * Handles both the song-list result (68) and the file download results (45).
     */
    @Override
    public void onTaskFinish(int errorcode, int requestCode, Object entity)
    {
        // 68: alarm song list request
        if (requestCode == 68)
        {
            if (errorcode == 0 && entity != null)
            {
                // entity is cast unchecked to a list of AlarmClockItem.
                loadRandomAlarmClock((ArrayList<AlarmClockItem>) entity);
            }
            else
            {
                // On an error or a null list, broadcasts ALARMCLOCK_BROADCAST so its receiver can
                // go on without a new song.
                Intent intent = new Intent(ALARMCLOCK_BROADCAST);
                LogUtil.i("ALARMCLOCK_BROADCAST:"+ALARMCLOCK_BROADCAST);
                mContext.sendBroadcast(intent);
            }

        }
        // 45: file download request
        else if (requestCode == 45)
        {
            if (errorcode == 0)
            {
                if (entity != null)
                {
                    String url = (String) entity;
                    // mAlarmClock is set before any download starts in loadRandomAlarmClock. The
                    // picture is checked first, so if the picture and audio URLs are equal, a
                    // success counts as the picture and successDown stays false.
                    if (url.equals(mAlarmClock.getPicUrl()))
                    {
                        LogUtil.i("download songpic success:" + url);
                    }
                    else if (url.equals(mAlarmClock.getAudioUrl()))
                    {
                        successDown = true;
                        LogUtil.i("download songurl success:" + url);
                    }
                }
            }
            else
            {
                if (entity != null)
                {
                    String url = (String) entity;
                    // A failed download is retried at once with the same URL and listener.
                    FileController.getInstance().downloadFile(url, this, true);
                }
                // A failed picture download leaves successDown unchanged. Any other failure,
                // including one with no URL, clears it.
                if (entity == null || !entity.equals(mAlarmClock.getPicUrl()))
                    successDown = false;
            }
        }
    }

}
