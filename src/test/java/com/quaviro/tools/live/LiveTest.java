package com.quaviro.tools.live;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.CabinetActivity;
import com.quaviro.fangarden.two_pm.activity.HomeActivity;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.LiveItem;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import stubserver.StubServer;

/** Live rooms and live chat (job 37), from the cabinet's live tile with user 1001's saved login. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest
{
    private StubServer mServer;

    @Before
    public void setUp() throws Exception
    {
        mServer = StubServer.start();
        // a new process: the app's singletons start again over this test's prefs and database
        newProcess();
        FileController.getInstance().guideShown();
        saveLogin(1001, "seedtoken1001");
    }

    @Test
    public void chooseARoomWatchAndChat() throws Exception
    {
        LiveListActivity list = liveList();
        ListView lives = ((PullToLoadListView) list.findViewById(R.id.lv_live)).getRefreshableView();
        waitFor(() -> lives.getChildCount() == 3);
        assertEquals("生日会直播", text(lives.getChildAt(0), R.id.tv_live_item_title));
        assertTrue(lives.getChildAt(0).findViewById(R.id.iv_live_ing_icon).isShown());
        // an ended live opens nothing
        lives.getChildAt(2).findViewById(R.id.tv_live_item_state).performClick();
        waitFor(() -> "直播已结束".equals(toast()));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        // one that has begun since the list was shown opens as the list now has it
        mServer.store.seedObject("live").getJSONArray("lives").getJSONObject(1).put("stage", "2");
        lives.getChildAt(1).findViewById(R.id.tv_live_item_state).performClick();
        Intent[] begun = new Intent[1];
        waitFor(() -> (begun[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals("新歌发布会", ((LiveItem) begun[0].getSerializableExtra("live_item")).getTitle());

        // the live one: its rooms, the full one refused
        LiveRoomActivity choose = rooms(list, lives);
        ListView rooms = (ListView) choose.findViewById(R.id.lv_live_room);
        assertEquals("36人在线", text(choose.findViewById(R.id.ll_live_item), R.id.tv_live_item_state));
        assertEquals("二号房", text(rooms.getChildAt(1), R.id.tv_live_room_title));
        rooms.getChildAt(1).performClick();
        assertEquals("房间已满，请选其他房间", toast());
        rooms.getChildAt(0).performClick();
        Intent watch = shadowOf(choose).getNextStartedActivity();
        assertEquals(LivingWatchActivity.class.getName(), watch.getComponent().getClassName());

        // the room: logged in, the stand-in player prepared, the chat polled (newest first)
        ActivityController<LivingWatchActivity> controller = Robolectric.buildActivity(LivingWatchActivity.class, watch).setup();
        LivingWatchActivity room = controller.get();
        assertEquals("生日会直播", text(room.getWindow().getDecorView(), R.id.tv_title_mid));
        ViewGroup video = (ViewGroup) room.findViewById(R.id.ll_live_videoview);
        waitFor(() -> video.getChildCount() == 1 && room.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        assertTrue(video.getChildAt(0) instanceof GLSurfaceView);
        ListView chat = (ListView) room.findViewById(R.id.lv_live_chat);
        waitFor(() -> chat.getChildCount() == 2);
        assertEquals("官方账号: ", text(chat.getChildAt(0), R.id.tv_person_nick));
        assertEquals("直播马上开始", text(chat.getChildAt(0), R.id.tv_info_content));
        waitFor(() -> logs().length() == 1);
        assertEquals("{\"userId\":1001,\"liveId\":1,\"logType\":\"in\"}", logs().getJSONObject(0).toString());

        // an empty line is refused before any request; a line sent shows in the next poll
        waitFor(() -> room.findViewById(R.id.et_discuss_text) != null && room.findViewById(R.id.et_discuss_text).isShown());
        room.findViewById(R.id.ib_discuss_send).performClick();
        assertEquals("内容不能为空", toast());
        assertEquals(2, chatHeld().length());
        ((EditText) room.findViewById(R.id.et_discuss_text)).setText("大家晚上好呀");
        room.findViewById(R.id.ib_discuss_send).performClick();
        waitFor(() -> chat.getChildCount() == 3);
        assertEquals("小星: ", text(chat.getChildAt(0), R.id.tv_person_nick));
        assertEquals("大家晚上好呀", text(chat.getChildAt(0), R.id.tv_info_content));
        assertEquals(1001, chatHeld().getJSONObject(2).getJSONObject("text").getLong("userId"));

        // leaving is logged too
        room.findViewById(R.id.iv_title_left).performClick();
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();
        waitFor(() -> logs().length() == 2);
        assertEquals("out", logs().getJSONObject(1).getString("logType"));
    }

    @Test
    @Config(instrumentedPackages = "com.quaviro.tools.live.own_sandbox") // a class loader where XPlayer loads anew
    public void withoutThePlayerLibraryLiveIsNotSupported() throws Exception
    {
        File lib = new File(System.getProperty("java.library.path"), "libxplayer.so");
        File away = new File(lib.getPath() + ".away");
        assertTrue(lib.renameTo(away));
        try
        {
            LiveListActivity list = liveList();
            ListView lives = ((PullToLoadListView) list.findViewById(R.id.lv_live)).getRefreshableView();
            waitFor(() -> lives.getChildCount() == 3);
            LiveRoomActivity choose = rooms(list, lives);
            ((ListView) choose.findViewById(R.id.lv_live_room)).getChildAt(0).performClick();
            Intent watch = shadowOf(choose).getNextStartedActivity();
            LivingWatchActivity room = Robolectric.buildActivity(LivingWatchActivity.class, watch).setup().get();
            // the screen says so and shows no video; the chat goes on
            waitFor(() -> "你的手机暂不支持看直播".equals(toast()));
            ListView chat = (ListView) room.findViewById(R.id.lv_live_chat);
            waitFor(() -> chat.getChildCount() == 2);
            assertEquals(0, ((ViewGroup) room.findViewById(R.id.ll_live_videoview)).getChildCount());
        }
        finally
        {
            away.renameTo(lib);
        }
    }

    /** The rooms of the first live, opened from its row's state button once the list shows its rows. */
    private static LiveRoomActivity rooms(LiveListActivity list, ListView lives) throws Exception
    {
        lives.getChildAt(0).findViewById(R.id.tv_live_item_state).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(list).getNextStartedActivity()) != null);
        LiveRoomActivity choose = Robolectric.buildActivity(LiveRoomActivity.class, next[0]).setup().get();
        ListView rooms = (ListView) choose.findViewById(R.id.lv_live_room);
        waitFor(() -> rooms.getChildCount() == 2);
        return choose;
    }

    /** The live list, opened from the cabinet's live tile (the CPU check passes on a NEON/ASIMD CPU). */
    private LiveListActivity liveList() throws Exception
    {
        HomeActivity home = openHome();
        home.findViewById(R.id.iv_home_to_vip).performClick();
        Intent cabinet = shadowOf(home).getNextStartedActivity();
        assertEquals(CabinetActivity.class.getName(), cabinet.getComponent().getClassName());
        // act_cabinet is the VIP job's: the list is started as the cabinet's live tile starts it
        Intent live = new Intent(home, LiveListActivity.class);
        return Robolectric.buildActivity(LiveListActivity.class, live).setup().get();
    }

    /** The chat of room r11 as the server holds it (events, oldest first). */
    private JSONArray chatHeld() throws Exception
    {
        return mServer.store.seedObject("live").getJSONObject("events").getJSONArray("r11");
    }

    /** Who came into and left a live, as the server logged it. */
    private JSONArray logs()
    {
        JSONArray logs = mServer.store.seedObject("live").optJSONArray("logs");
        return logs == null ? new JSONArray() : logs;
    }
}
