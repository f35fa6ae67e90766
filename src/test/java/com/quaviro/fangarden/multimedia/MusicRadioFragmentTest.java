/*
 * Runs MusicRadioFragment inside a bare FragmentActivity, with StarApp as application and the
 * local StubServer answering its requests. Songs play through Robolectric's shadow MediaPlayer,
 * one new player per song, indexed in creation order. A single scenario covers the first playlist
 * load, play, pause and resume by the recording broadcast, and the automatic advance at a song's
 * end. It goes on to a skip, wrapping past the end with a refetch, and folding the panel.
 */
package com.quaviro.fangarden.multimedia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.fangarden.common.R;
import com.quaviro.fangarden.two_pm.StarApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * The home radio: the playlist comes from radio/playlist, songs play one after another, and a
 * recording or voice clip elsewhere pauses it until done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StarApp.class)
public class MusicRadioFragmentTest {

    /**
     * %d is the song number; songs 1 to 3 are registered below as 60-second media.
     */
    private static final String SONG = "http://sapi.musicsite.example/files/radio%d.mp3";

    private final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();

    private FragmentActivity mActivity;

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        // 200 ms covers the 100 ms preparation delay, so a click that starts a song leaves its
        // player STARTED.
        idle(200);
    }

    /**
     * The playlist reply arrives on another thread, so this sleeps in real time and drains the
     * main looper up to 100 times, about 5 seconds. The final assert then reports the name
     * actually shown.
     */
    private void waitForName(String name) throws InterruptedException {
        for (int i = 0; i < 100 && !name.equals(text(R.id.tool_mr_tv_music_name)); i++) {
            Thread.sleep(50);
            // idle(0) runs only what is already due, delivering posted replies without moving the
            // clock.
            idle(0);
        }
        assertEquals(name, text(R.id.tool_mr_tv_music_name));
    }

    private DataSource source(int song) {
        return DataSource.toDataSource(String.format(SONG, song));
    }

    private DataSource playing(int player) {
        return shadowOf(mPlayers.get(player)).getDataSource();
    }

    @Test
    public void radioPlaysThePlaylistAndGivesWayToOtherAudio() throws Exception {
        StubServer.start();
        for (int i = 1; i <= 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(SONG, i)),
                    new ShadowMediaPlayer.MediaInfo(60000, 100));
        }
        // Set before the fragment exists, so the very first player lands at index 0.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        mActivity = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout container = new FrameLayout(mActivity);
        // The fragment is added into this id below, so the container must carry it.
        container.setId(com.quaviro.fangarden.two_pm.R.id.ll_fragment_radio);
        mActivity.setContentView(container);
        // into the container HomeActivity.initRadio shows it in
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(com.quaviro.fangarden.two_pm.R.id.ll_fragment_radio, new MusicRadioFragment(), "radio").commit();
        // commit() is asynchronous; idling lets the transaction run and the fragment send its
        // playlist request.
        idle(0);
        waitForName("晴天");

        click(R.id.tool_mr_rl_radio_play);
        // The first song played is song 1, in player 0.
        assertEquals(source(1), playing(0));
        assertEquals(State.STARTED, shadowOf(mPlayers.get(0)).getState());

        // a recording starts and ends elsewhere
        BaseAudioFragment.sendAudioBroadCast(mActivity, true);
        idle(0);
        assertEquals(State.PAUSED, shadowOf(mPlayers.get(0)).getState());
        BaseAudioFragment.sendAudioBroadCast(mActivity, false);
        idle(0);
        assertEquals(State.STARTED, shadowOf(mPlayers.get(0)).getState());

        // the song ends and the next one plays; "next" skips to the third
        idle(60000);
        assertEquals("夜曲", text(R.id.tool_mr_tv_music_name));
        assertEquals(source(2), playing(1));
        click(R.id.tool_mr_iv_radio_next);
        assertEquals("稻香", text(R.id.tool_mr_tv_music_name));
        assertEquals(State.STARTED, shadowOf(mPlayers.get(2)).getState());

        // past the last song the playlist is fetched again and plays on from its start
        mActivity.findViewById(R.id.tool_mr_iv_radio_next).performClick();
        waitForName("晴天");
        idle(200);
        assertEquals(State.STARTED, shadowOf(mPlayers.get(3)).getState());

        // the panel folds away and comes back
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.viewpager_radio);
        // hide moves the pager to page 1 and show moves it back to page 0.
        click(R.id.tool_mr_iv_hide);
        assertEquals(1, pager.getCurrentItem());
        click(R.id.tool_mr_iv_show);
        assertEquals(0, pager.getCurrentItem());
    }
}
