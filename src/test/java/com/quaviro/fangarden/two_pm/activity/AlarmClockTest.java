/*
 * Covers the alarm clock from the editor to ringing, using Robolectric's shadow AlarmManager and
 * MediaPlayer, a pinned clock, and the local StubServer for the voice list and downloads. setUp
 * must run first: it starts the server, calls newProcess, pins the clock to the thursday midnight
 * and signs in through the splash screen. Alarms are either set through the screens or stored
 * directly and set with AlarmClockHelper. fire then moves the clock, delivers the next set alarm
 * and returns whatever screen the receiver started. Players are collected in creation order, and
 * player() is the newest.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.reciever.AlarmClockReciever;
import com.quaviro.starapp.acthelper.AlarmClockHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.database.AlarmClockModel;
import com.quaviro.starapp.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The alarm clock: set one with a star voice, it rings, snooze and stop; switch off, delete; after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest
{
    /**
     * DAY is 86,400,000 ms, so thursday + 2 * DAY is the Saturday midnight and + 3 * DAY the
     * Sunday one used below.
     */
    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    /** A seeded voice of the stand-in's audio/record/list. */
    private static final String VOICE = "http://sapi.musicsite.example/files/voice_morning.mp3";

    /** Midnight starting a Thursday (8 January 1970, local time): the device's clock in these tests. */
    private long thursday;

    private Application app;

    /**
     * Shadow of the app's AlarmManager: it keeps the set alarms in a list instead of scheduling
     * them.
     */
    private ShadowAlarmManager alarms;

    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp() throws Exception
    {
        StubServer.start();
        newProcess();
        Calendar midnight = Calendar.getInstance();
        // clear() drops every time field, so only the date remains: midnight in the default time
        // zone, with zero milliseconds.
        midnight.clear();
        midnight.set(1970, Calendar.JANUARY, 8);
        thursday = midnight.getTimeInMillis();
        // Pins the clock the scheduling code reads, so every alarm time is an offset from
        // thursday.
        SystemClock.setCurrentTimeMillis(thursday);
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        signIn();
    }

    @Test
    public void setAnAlarmWithAStarVoiceAndItRings() throws Exception
    {
        // the cabinet's clock tile opens the list; no alarm yet
        AlarmClockListActivity list = Robolectric.buildActivity(AlarmClockListActivity.class,
                new Intent(app, AlarmClockListActivity.class)).setup().get();
        // An empty database shows the empty-state view, whose add button opens the editor.
        assertTrue(list.findViewById(R.id.ll_alarmclock_none).isShown());
        list.findViewById(R.id.iv_alarm_none_add).performClick();
        // Only create() runs at first, so the voice list request is still pending when save is
        // clicked.
        ActivityController<AlarmClockActivity> editor = Robolectric.buildActivity(AlarmClockActivity.class,
                shadowOf(list).getNextStartedActivity()).create();
        AlarmClockActivity screen = editor.get();

        // saving before the voice is in (the voice list is still on its way) is refused
        screen.findViewById(R.id.iv_title_right).performClick();
        assertEquals(screen.getString(R.string.alarm_clock_down_error_text), toast());
        assertFalse(screen.isFinishing());
        // The rest of the lifecycle runs only after the refused save has been checked.
        editor.start().postCreate(null).resume().visible();

        // 07:30 every day
        screen.findViewById(R.id.alarm_clock_time_layout).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets 7:30 on the dialog, and the positive button hands it to the editor.
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.alarm_clock_week_set_layout).performClick();
        AlertDialog week = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking items 5 and 6 of the week list is what turns the summary into the all-days
        // string asserted below.
        week.getListView().performItemClick(null, 5, 5);
        week.getListView().performItemClick(null, 6, 6);
        week.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialogs' results reach the screen before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Hour, minute and the AM/PM label are separate views; 07:30 shows as 07, 30 and the
        // morning label.
        assertEquals("07:30" + screen.getString(R.string.alarm_clock_am), text(screen, R.id.alarm_clock_time_hour)
                + ":" + text(screen, R.id.alarm_clock_time_minute) + text(screen, R.id.alarm_clock_time_ampm));
        assertEquals(screen.getString(R.string.alarm_clock_all_day), text(screen, R.id.alarm_clock_week_set_text));

        // once a star voice (audio/record/list) is downloaded, saving stores the alarm and sets it
        waitFor(() -> {
            screen.findViewById(R.id.iv_title_right).performClick();
            return screen.isFinishing();
        });
        List<AlarmClockModel> saved = DatabaseManager.getInstance().getAlarmList();
        assertEquals(1, saved.size());
        AlarmClockModel alarm = saved.get(0);
        assertTrue(alarm.getOnoff());
        assertTrue(alarm.getSongurl(), alarm.getSongurl().startsWith("http://sapi.musicsite.example/files/voice_"));
        // Saving sets the alarm at once: 07:30 the same day, since the clock is at midnight.
        assertAlarmAt(thursday + 7 * HOUR + 30 * MINUTE);

        // at 07:30 it rings: the ring screen plays the downloaded voice; tomorrow's is set
        String voice = FileController.getInstance().getDownloadFile(alarm.getSongurl(), true);
        assertNotNull(voice);
        // 1000 ms long with no preparation delay, so it plays as soon as the ring screen starts
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Firing at 07:30 both starts the ring screen and sets the next occurrence, 07:30 one day
        // later.
        Intent ring = fire(thursday + 7 * HOUR + 30 * MINUTE);
        assertEquals(AlarmRingActivity.class.getName(), ring.getComponent().getClassName());
        assertAlarmAt(thursday + DAY + 7 * HOUR + 30 * MINUTE);
        AlarmRingActivity ringing = Robolectric.buildActivity(AlarmRingActivity.class, ring).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07", text(ringing, R.id.alarm_clock_ring_hour));
        // Only the presence of the ring image is checked, not which one.
        assertNotNull(((ImageView) ringing.findViewById(R.id.alarm_ring_imageview)).getDrawable());
        assertTrue(player().isPlaying());

        // snooze: again in five minutes (by the app's own clock, System.currentTimeMillis)
        long now = System.currentTimeMillis();
        ringing.findViewById(R.id.iv_alarmring_nap).performClick();
        assertTrue(ringing.isFinishing());
        // One alarm, not two: the snooze replaced the next day's alarm set at ringing.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The snooze time is compared with 5000 ms of slack against the time read just before the
        // click.
        assertEquals(now + 5 * MINUTE, alarms.getScheduledAlarms().get(0).triggerAtTime, 5000);
    }

    @Test
    public void stopEndsTheRingingAndTheAlarmRingsOnlyOnItsDays() throws Exception
    {
        // weekdays at 07:30, no snooze; the voice isn't downloaded yet, so the ring screen fetches it
        long id = store("工作日");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmRingActivity ringing = Robolectric.buildActivity(AlarmRingActivity.class,
                fire(thursday + 7 * HOUR + 30 * MINUTE)).setup().get();
        // This alarm has its snooze flag off, so the snooze button is hidden.
        assertFalse(ringing.findViewById(R.id.iv_alarmring_nap).isShown());
        // The player appears only after the ring screen has the voice, so this polls for a playing
        // player.
        waitFor(() -> !players.isEmpty() && player().isPlaying());

        // stop: the voice stops and the screen closes; tomorrow's alarm stays
        ringing.findViewById(R.id.iv_alarmring_cancel).performClick();
        assertFalse(player().isPlaying());
        assertTrue(ringing.isFinishing());
        // Thursday + DAY is the Friday, which still rings under this week setting.
        assertAlarmAt(thursday + DAY + 7 * HOUR + 30 * MINUTE);

        // on a Saturday it doesn't ring, and is set for Sunday
        assertNull(fire(thursday + 2 * DAY + 7 * HOUR + 30 * MINUTE));
        assertAlarmAt(thursday + 3 * DAY + 7 * HOUR + 30 * MINUTE);
        // Rescheduling keeps the same stored row and id.
        assertEquals(id, (long) DatabaseManager.getInstance().getAlarmList().get(0).getId());

        // the ring screen for an alarm deleted meanwhile closes at once
        DatabaseManager.getInstance().deleteAlarmClockById(String.valueOf(id));
        // The ring screen takes the alarm id as a string under alarm_reciever_id; with no such row
        // it finishes during setup.
        AlarmRingActivity gone = Robolectric.buildActivity(AlarmRingActivity.class, new Intent(app, AlarmRingActivity.class)
                .putExtra("alarm_reciever_id", String.valueOf(id))).setup().get();
        assertTrue(gone.isFinishing());
    }

    @Test
    public void switchingOffOrDeletingCancelsTheAlarm() throws Exception
    {
        long id = store("每天");
        AlarmClockListActivity list = Robolectric.buildActivity(AlarmClockListActivity.class,
                new Intent(app, AlarmClockListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.lv_alarmclock_list);
        // populateItems makes the ListView build its rows so getChildAt(0) exists; it is repeated
        // before each row lookup so the row shows the latest data.
        shadowOf(rows).populateItems();
        assertEquals("07", ((TextView) rows.getChildAt(0).findViewById(R.id.alarmclock_item_time_hour)).getText().toString());

        // off: stored so, and nothing is left set; on again: set again
        rows.getChildAt(0).findViewById(R.id.alarmclock_item_onoff_btn).performClick();
        assertFalse(DatabaseManager.getInstance().getAlarmClockModel(String.valueOf(id)).getOnoff());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.alarmclock_item_onoff_btn).performClick();
        assertTrue(DatabaseManager.getInstance().getAlarmClockModel(String.valueOf(id)).getOnoff());
        // Switched back on, it is set again for 07:30 today, the clock still being midnight.
        assertAlarmAt(thursday + 7 * HOUR + 30 * MINUTE);

        // the row opens the editor; deleted there, nothing is left set for it
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.alarmclock_item_layout).performClick();
        AlarmClockActivity screen = Robolectric.buildActivity(AlarmClockActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Deleting in the editor removes the row and cancels its alarm.
        screen.findViewById(R.id.alarmclock_item_delete_btn).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, DatabaseManager.getInstance().getAlarmListSize());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void afterARebootEveryAlarmIsSetAgainAndRings() throws Exception
    {
        // stored alarms; after a reboot the alarm service holds none, and the app's process starts anew
        DatabaseManager.getInstance().insertAlarmClock(new AlarmClockModel(null, "0730", true, "上午", "07", "30",
                "每天", true, null, VOICE, null));
        DatabaseManager.getInstance().insertAlarmClock(new AlarmClockModel(null, "2115", true, "下午", "21", "15",
                "每天", true, null, VOICE, null));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        newProcess();
        // The application's onCreate runs again after newProcess, as at a process start.
        app.onCreate();

        // The boot broadcast reaches the app's receiver, which sets every stored alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<Long> set = new ArrayList<Long>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            set.add(alarm.triggerAtTime / 1000);
        assertEquals(2, set.size());
        assertTrue(set.contains((thursday + 7 * HOUR + 30 * MINUTE) / 1000));
        // 21:15 is also set for the same day, as midnight is before both times.
        assertTrue(set.contains((thursday + 21 * HOUR + 15 * MINUTE) / 1000));
        // the saved login is read back as the process starts, so the first one rings
        Intent ring = fire(thursday + 7 * HOUR + 30 * MINUTE);
        assertEquals(AlarmRingActivity.class.getName(), ring.getComponent().getClassName());
    }

    /** Signs in as the launcher does with user 1001's saved login. */
    private void signIn() throws Exception
    {
        // Marks the guide as shown; the splash is then expected to go to HomeActivity, as asserted
        // below.
        FileController.getInstance().guideShown();
        // Saves user 1001's login before the splash screen is built.
        saveLogin(1001, "seedtoken1001");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash moves on after a background step, so this polls until it has started
        // something.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** An alarm at 07:30 on the WEEK days with the seeded voice, stored and set as the editor saves it. */
    private long store(String week)
    {
        // The row is inserted first so that its id can name the alarm set on the next line.
        long id = DatabaseManager.getInstance().insertAlarmClock(new AlarmClockModel(null, "0730", true, "上午", "07",
                "30", week, false, "早安", VOICE, null));
        // startAlarm works out the next 07:30 from the current clock and sets it for
        // AlarmClockReciever under this id.
        new AlarmClockHelper(app).startAlarm(String.valueOf(id), 7, 30, AlarmClockReciever.class);
        return id;
    }

    /** The only alarm set is an RTC_WAKEUP broadcast at AT (to the second: startAlarm keeps the clock's milliseconds). */
    private void assertAlarmAt(long at)
    {
        // Exactly one alarm must be set, so a leftover alarm fails this as well.
        List<ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        assertEquals(AlarmManager.RTC_WAKEUP, set.get(0).type);
        assertEquals(at / 1000, set.get(0).triggerAtTime / 1000);
    }

    /** Moves the clock to AT and delivers the alarm set; returns the screen that started, or null. */
    private Intent fire(long at)
    {
        SystemClock.setCurrentTimeMillis(at);
        // peekNextScheduledAlarm takes the earliest set alarm; idling afterwards lets the receiver
        // run and start its screen.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each fire sees only its own
        // start.
        return shadowOf(app).getNextStartedActivity();
    }

    private MediaPlayer player()
    {
        // The newest player; callers that may run before any player exists check players.isEmpty()
        // first.
        return players.get(players.size() - 1);
    }

    /** Idles the main looper until the condition holds (replies come from background threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 200 rounds 50 ms apart, about 10 seconds of real time; the looper is drained
        // before each check so posted replies are delivered.
        for (int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        // Ends the test when the condition never held within those rounds.
        fail("timed out");
    }
}
