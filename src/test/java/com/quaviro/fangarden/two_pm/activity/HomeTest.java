/*
 * Exercises Home as a signed-in user against a StubServer started for each test: daily check-in,
 * the daily announcement, the radio, the push badges and the fans' ranking. The server's store
 * holds the seeded data and is read back directly by the assertions. Positive results are awaited
 * with waitFor; where a test must show that nothing happens, it sleeps, idles the main looper for
 * a fixed span and then checks that the state is unchanged. The radio test registers media for the
 * track addresses and a create listener before Home opens, so every MediaPlayer the app makes is
 * known to the shadow.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.tools.elderen.client.XmppConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Home with user 1001's saved login: check-in, the daily announcement (a user in its trial), the radio, badges, the fans' ranking. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = StubServer.start();
        // a new process: the app's singletons start again over this test's prefs and database
        newProcess();
        FileController.getInstance().guideShown();
        // Stored before any Home is built; the announcement test signs in as 1003 instead through
        // openHome with its own token.
        saveLogin(1001, "seedtoken1001");
    }

    @Test
    public void dailyCheckInAddsPointsOnceADay() throws Exception
    {
        HomeActivity home = openHome();
        View sign = home.findViewById(R.id.fl_home_sign);
        // The check-in button appears only after Home has loaded, so the click waits for it.
        waitFor(sign::isShown);
        // performClick returns true only if a click listener ran.
        assertTrue(sign.performClick());
        View root = home.getWindow().getDecorView();
        waitFor(() -> home.findViewById(R.id.fl_home_sign_layout).isShown());

        // the streak that ran to yesterday goes on: 6 days, 6 points, the first check-in today
        assertEquals("+6", text(root, R.id.tv_home_sign_add));
        assertEquals("你是今天第  1  个签到的", text(root, R.id.tv_home_sign_rank));
        assertEquals("6", text(root, R.id.tv_home_sign_num));
        JSONObject user = server.store.user(1001);
        assertEquals(126, user.getInt("credit"));
        assertEquals(6, user.getInt("continueSignDays"));

        // done for today: another tap sends nothing, here or on the next start
        assertFalse(sign.performClick());
        // A second Home in the same process, standing for the next start.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.fl_home_sign).isShown());
        assertFalse(again.findViewById(R.id.fl_home_sign).hasOnClickListeners());
        // Sleep and idle give any request time to arrive; user is the store's own object, so a
        // second check-in would show up here as a higher credit.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(126, user.getInt("credit"));
    }

    @Test
    public void dailyAnnouncementShowsOnceForItsDateCode() throws Exception
    {
        // Switched on in the store before Home opens, so the announcement is part of what Home
        // loads.
        server.store.seedObject("announce").put("show", 1);
        // user 1003 signed up two days ago: within the daily show's trial
        HomeActivity home = openHome(1003, server.store.newToken(1003));
        // The view exists only while the daily fragment is attached, so the null check comes
        // first.
        waitFor(() -> home.findViewById(R.id.tv_audio_text) != null
                && "今天也要开心哦".equals(text(home.getWindow().getDecorView(), R.id.tv_audio_text)));
        assertEquals("03/01", text(home.getWindow().getDecorView(), R.id.tv_daily_day));
        assertEquals("2014  星期六", text(home.getWindow().getDecorView(), R.id.tv_daily_year));
        assertTrue(home.findViewById(R.id.iv_info_image).isShown());
        assertTrue(home.findViewById(R.id.rl_item_audio_play).isShown());
        // The clip's length as mm:ss.
        assertEquals("00:42", text(home.getWindow().getDecorView(), R.id.tv_radio_time));

        // back hides it and leaves Home open
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("daily"));
        assertNull(home.findViewById(R.id.tv_audio_text));
        assertFalse(home.isFinishing());

        // the same date code again: not shown
        StarDataController.getInstance().setLastItem(null);
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> StarDataController.getInstance().getLastItem() != null);
        // After the reload, sleep and idle give the fragment time to appear; a null lookup then
        // means the date code stopped it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("daily"));
    }

    @Test
    public void radioPlaysPausesAndSkips() throws Exception
    {
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Each of the three tracks is given a 60000 ms length and a 100 ms preparation delay, so
        // players for them prepare and start.
        for (int i = 1; i <= 3; i++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://sapi.musicsite.example/files/radio" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000, 100));
        // Collects every MediaPlayer in creation order, so index 1 is the one made for the next
        // track.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        HomeActivity home = openHome();
        View root = home.getWindow().getDecorView();
        waitFor(() -> home.findViewById(R.id.tool_mr_tv_music_name) != null
                && "晴天".equals(text(root, R.id.tool_mr_tv_music_name)));

        View play = home.findViewById(R.id.tool_mr_rl_radio_play);
        play.performClick();
        waitFor(() -> players.size() == 1 && shadowOf(players.get(0)).getState() == State.STARTED);
        // The second tap pauses at once, with no wait needed.
        play.performClick();
        assertEquals(State.PAUSED, shadowOf(players.get(0)).getState());

        home.findViewById(R.id.tool_mr_iv_radio_next).performClick();
        // Skipping creates a new player instead of reusing the first, hence the count of 2.
        waitFor(() -> players.size() == 2 && shadowOf(players.get(1)).getState() == State.STARTED);
        assertEquals("夜曲", text(root, R.id.tool_mr_tv_music_name));
    }

    /** What the push channel hands on for one notification. */
    private static void push(HomeActivity home, String data)
    {
        Intent intent = new Intent(XmppConstants.ACTION_SHOW_NOTIFICATION);
        // Limits the broadcast to this app's receivers.
        intent.setPackage(home.getPackageName());
        // data is placed into the JSON as raw text, so it must itself be valid JSON.
        intent.putExtra(XmppConstants.NOTIFICATION_DATA, "{\"aps\":{\"alert\":\"新消息\"},\"data\":" + data + "}");
        home.sendBroadcast(intent);
        // Idling runs the receiver, so each push is handled before the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void badgesShowUnreadMessagesAndANewVersion() throws Exception
    {
        HomeActivity home = openHome();
        View count = home.findViewById(R.id.tv_home_go_msg_num);
        assertFalse(count.isShown());
        assertFalse(home.findViewById(R.id.iv_home_new_version).isShown());

        push(home, "{\"type\":\"chat\",\"fromUid\":\"1002\"}");
        push(home, "{\"type\":\"chat\",\"fromUid\":\"1002\"}");
        assertTrue(count.isShown());
        // Two chat pushes from the same sender count as 2.
        assertEquals("2", ((TextView) count).getText().toString());

        push(home, "{\"type\":\"update\",\"version\":\"2.0\",\"url\":\"http://sapi.musicsite.example/app.apk\"}");
        assertTrue(home.findViewById(R.id.iv_home_new_version).isShown());
        home.findViewById(R.id.iv_home_go_setting).performClick();
        // Settings is opened with the unread-update flag set by the update push.
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("unread_update", false));

        // the wall's unread count: the private message not yet read and the box's two entries not yet seen
        home.findViewById(R.id.iv_home_to_wall).performClick();
        MsgWallActivity wall = Robolectric.buildActivity(MsgWallActivity.class, nextStarted(home)).setup().get();
        waitFor(() -> "1".equals(text(wall, R.id.tv_wall_onlineuser_count)));
        // A fresh Home, so the badge shows what it loads on setup rather than the two pushes
        // counted by the first Home.
        HomeActivity back = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("3", text(back, R.id.tv_home_go_msg_num));
        assertTrue(back.findViewById(R.id.tv_home_go_msg_num).isShown());
    }

    /** The row the list's adapter makes for a position. */
    private static View row(ListView list, int position)
    {
        // A null convertView makes the adapter build a new row each call, so positions off the
        // screen such as 19 and 23 can still be read.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void fanRankingByCreditWithRefreshAndMore() throws Exception
    {
        HomeActivity home = openHome();
        home.findViewById(R.id.iv_home_go_rank).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RankInfoActivity.class.getName(), intent.getComponent().getClassName());
        RankInfoActivity rank = Robolectric.buildActivity(RankInfoActivity.class, intent).setup().get();
        PullToLoadListView pull = (PullToLoadListView) rank.findViewById(R.id.lv_rank);
        ListView list = pull.getRefreshableView();

        // the first page: 20 fans by credit, the artist left out, user 1001 last
        waitFor(() -> list.getAdapter().getCount() == 20);
        assertEquals("阿泽", text(row(list, 0), R.id.tv_user_name));
        assertEquals("1", text(row(list, 0), R.id.tv_tank_num));
        assertEquals("经验值 300", text(row(list, 0), R.id.tv_user_intro));
        assertEquals("小星", text(row(list, 19), R.id.tv_user_name));
        assertEquals("20", text(row(list, 19), R.id.tv_tank_num));

        // pulled up at the bottom: the rest
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // From y 400 up to y 50: a drag upward.
        drag(pull, 400, 50);
        // 20 plus the remaining 5 gives 25.
        waitFor(() -> list.getAdapter().getCount() == 25);
        assertEquals("粉丝22", text(row(list, 23), R.id.tv_user_name));

        // a fan's credit rises on the server; pulled down at the top, the list starts again
        server.store.user(3010).put("credit", 500);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // From y 50 down to y 400 at the top: a pull to refresh; the count falling back to 20
        // shows the list was replaced, not appended to.
        drag(pull, 50, 400);
        waitFor(() -> list.getAdapter().getCount() == 20 && "粉丝10".equals(text(row(list, 0), R.id.tv_user_name)));
    }
}
