/*
 * Exercises the process-wide MusicControl singleton against Robolectric's shadow MediaPlayer.
 * Three URLs get 60-second media, a holder of views and a listener are attached, and the main
 * looper's clock is advanced to watch state, timer text and icon change. Players are collected in
 * creation order, so state(n) is the (n+1)th player made in a test. Because the singleton outlives
 * each test, tearDown stops it and detaches the views and listener before the next test attaches
 * its own.
 */
package com.quaviro.fangarden.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaviro.fangarden.common.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/**
 * MusicControl plays one source at a time and gives way to the other players (voice bars,
 * recorder, live room), which call requestMedia/releaseMedia through MyAudioControl.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicControlTest {

    /**
     * These URLs only key the shadow's media info; nothing is fetched.
     */
    private static final String SONG_A = "http://sapi.musicsite.example/radio/a.mp3";
    private static final String SONG_B = "http://sapi.musicsite.example/radio/b.mp3";
    private static final String CLIP = "http://sapi.musicsite.example/audio/clip.amr";

    private final List<MediaPlayer> mPlayers = new ArrayList<MediaPlayer>();
    private MediaControlHolder mHolder;
    private MusicControl mControl;
    /**
     * Counts onMusicFinish calls. JUnit makes a new instance per test, so the count starts at 0
     * each time.
     */
    private int mFinished;

    @Before
    public void setUp() {
        for (String url : new String[] {SONG_A, SONG_B, CLIP}) {
            // MediaInfo(60000, 100) means a 60-second duration and a 100 ms preparation delay.
            // That delay is why each play is followed by idling 200 ms before STARTED is expected.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        }
        // Every player MusicControl creates is appended here; a new player for each played source
        // is what makes indices 0, 1, 2 follow the songs.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(player));
        Application app = RuntimeEnvironment.getApplication();
        mHolder = new MediaControlHolder();
        // Only these three views are supplied, and they are the ones the assertions read.
        mHolder.mCurrentTime = new TextView(app);
        mHolder.mStartBtn = new ImageView(app);
        mHolder.mLoadingBar = new ProgressBar(app);
        mControl = MusicControl.getInstance();
        mControl.setControlView(mHolder, new MusicControl.MusicListener() {
            public void onMusicStart() {
            }

            public void onMusicFinish() {
                mFinished++;
            }

            public void onMusicError() {
            }
        });
    }

    @After
    public void tearDown() {
        mControl.stop();
        mControl.setControlView(null, null);
    }

    private void idle(long ms) {
        // idleFor advances the paused main looper's clock and runs everything that falls due, such
        // as preparation, completion and timer updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private State state(int player) {
        return shadowOf(mPlayers.get(player)).getState();
    }

    private int icon() {
        // Identifies the start button's current icon by the resource it was created from.
        return shadowOf(mHolder.mStartBtn.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsOneSourceAtATimeAndShowsItOnTheBar() {
        mControl.play(SONG_A);
        // The loading bar shows while the 100 ms preparation is pending and is gone once playback
        // starts.
        assertEquals(View.VISIBLE, mHolder.mLoadingBar.getVisibility());
        idle(200);
        assertEquals(State.STARTED, state(0));
        assertEquals(View.GONE, mHolder.mLoadingBar.getVisibility());
        assertEquals(R.drawable.tool_mr_radio_play_stop, icon());
        idle(2000);
        // After 2 seconds of simulated play the text reads 00:02, that is, minutes and seconds of
        // the position.
        assertEquals("00:02", mHolder.mCurrentTime.getText().toString());

        mControl.play(SONG_B);
        // The first player is ended at once, before the new source has even prepared, so two
        // sources never play together.
        assertEquals(State.END, state(0));
        idle(200);
        assertEquals(State.STARTED, state(1));

        // the song ends: the bar goes back to idle and the listener hears of it
        idle(60000);
        // Idling 60 s covers the 60 s duration, so completion fires once: the player ends, the
        // timer resets and the icon returns to start.
        assertEquals(1, mFinished);
        assertEquals(State.END, state(1));
        assertEquals("00:00", mHolder.mCurrentTime.getText().toString());
        assertEquals(R.drawable.tool_mr_radio_play_start, icon());
    }

    @Test
    public void otherAudioPausesTheMusicAndGivesItBack() {
        mControl.play(SONG_A);
        idle(200);
        // a voice bar starts a clip: the music pauses until the clip's player is released
        MyAudioControl clip = new MyAudioControl(null);
        // Preparing the clip pauses the music synchronously; no idling is needed before the check.
        clip.prepare(CLIP);
        assertEquals(State.PAUSED, state(0));
        assertEquals(R.drawable.tool_mr_radio_play_start, icon());
        clip.release();
        assertEquals(State.STARTED, state(0));

        // music the user paused is not started again by another player's release
        mControl.doStartPause();
        mControl.requestMedia();
        mControl.releaseMedia();
        assertEquals(State.PAUSED, state(0));

        // asked for while still buffering: it does not start until given back
        mControl.play(SONG_B);
        mControl.requestMedia();
        idle(200);
        // Preparation completes but playback waits: the player stays PREPARED and isInPlay is
        // false until releaseMedia starts it.
        assertEquals(State.PREPARED, state(2));
        assertFalse(mControl.isInPlay());
        mControl.releaseMedia();
        assertEquals(State.STARTED, state(2));
        assertTrue(mControl.isInPlay());
    }
}
