package com.quaviro.fangarden.two_pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.adapter.AbstractMsgAdapter;
import com.quaviro.fangarden.two_pm.adapter.CommentListAdapter;
import com.quaviro.starapp.acthelper.TopMsgHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.MsgWallController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.entity.YytAuthInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** A message's detail and its comments (job 13), opened from a wall row, a notification or a link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MsgDiscussTest
{
    private StubServer mServer;

    @Before
    public void setUp() throws Exception
    {
        mServer = StubServer.start();
        newProcess();
    }

    @Test
    public void commentWithTextReplyAndVoiceFromAWallRow() throws Exception
    {
        MsgDiscussActivity detail = openFromWall(28);
        CommentListAdapter comments = comments(detail);
        waitFor(() -> comments.getCount() == 3);
        assertEquals("在这里等他们下班", text(detail, R.id.tv_info_content));
        assertEquals("3", text(detail, R.id.tv_item_discuss));

        // an empty comment is refused before any request
        EditText input = (EditText) detail.findViewById(R.id.et_discuss_text);
        detail.findViewById(R.id.ib_discuss_send).performClick();
        assertEquals("内容不能为空", toast());
        assertFalse(detail.isFinishing());

        input.setText("一起等");
        detail.findViewById(R.id.ib_discuss_send).performClick();
        waitFor(() -> comments.getCount() == 4);
        assertEquals("一起等", comments.getItem(0).getText());
        assertEquals("4", text(detail, R.id.tv_item_discuss));
        assertEquals("一起等", stored(28).get(0).getString("text"));

        // a reply to 阿泽's comment
        ListView list = listView(detail);
        waitFor(() -> rowOf(list, 50L) != null);
        rowOf(list, 50L).findViewById(R.id.iv_item_reply).performClick();
        assertEquals("阿泽", text(detail, R.id.tv_discuss_reply));
        input.setText("辛苦了");
        detail.findViewById(R.id.ib_discuss_send).performClick();
        waitFor(() -> comments.getCount() == 5);
        assertEquals(50L, stored(28).get(0).getLong("replyTo"));
        waitFor(() -> rowOf(list, comments.getItem(0).getId()) != null);
        assertEquals("小星 回复 阿泽", text(rowOf(list, comments.getItem(0).getId()), R.id.tv_person_nick));

        // a voice comment: held down for two seconds, the recording is uploaded, then sent
        detail.findViewById(R.id.ib_discuss_add_audio).performClick();
        View record = detail.findViewById(R.id.iv_discuss_record);
        assertTrue(record.isShown());
        touch(record, MotionEvent.ACTION_DOWN);
        recorded(2);
        touch(record, MotionEvent.ACTION_UP);
        waitFor(() -> comments.getCount() == 6);
        JSONObject voice = stored(28).get(0);
        assertEquals(2, voice.getInt("audioDuration"));
        assertTrue(mServer.store.files.containsKey(voice.getString("audioUrl").replaceFirst(".*/", "")));
        assertEquals("6", text(detail, R.id.tv_item_discuss));
        waitFor(() -> rowOf(list, comments.getItem(0).getId()) != null);
        View voiceRow = rowOf(list, comments.getItem(0).getId());
        assertTrue(voiceRow.findViewById(R.id.ll_discuss_audio).isShown());
        assertEquals("00:02", text(voiceRow, R.id.tv_radio_time));
    }

    /** What the recorder writes while the button is held: a 3GP file's movie header with its length. */
    private static void recorded(int seconds) throws Exception
    {
        File[] takes = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, takes.length);
        byte[] movie = new byte[108];
        System.arraycopy(new byte[] { 0, 0, 0, 108, 'm', 'v', 'h', 'd' }, 0, movie, 0, 8);
        movie[23] = 100;                         // time scale: 100 a second
        movie[26] = (byte) (seconds * 100 >> 8); // duration
        movie[27] = (byte) (seconds * 100);
        try (FileOutputStream out = new FileOutputStream(takes[0]))
        {
            out.write(movie);
        }
        Thread.sleep(seconds * 1000L);
    }

    // ---- the way there: Home with a saved login, the wall, a row

    private MsgDiscussActivity openFromWall(long sid) throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileController.getInstance().guideShown();
        YytAuthInfo saved = new YytAuthInfo();
        saved.yytToken = "seedtoken1001";
        saved.yytUid = 1001;
        saved.logType = YytAuthInfo.USER_YYT_LOGIN;
        saved.isBindYyt = true;
        FileController.getInstance().saveYytToken(saved);
        Intent home = nextStarted(shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        HomeActivity homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> UserDataController.getInstance().getSelfInfo() != null);
        homeScreen.findViewById(R.id.iv_home_to_wall).performClick();
        MsgWallActivity wall = Robolectric.buildActivity(MsgWallActivity.class, shadowOf(homeScreen).getNextStartedActivity())
                .setup().get();
        ListView list = ((PullToLoadListView) wall.findViewById(R.id.lv_wall_list)).getRefreshableView();
        AbstractMsgAdapter rows = (AbstractMsgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> rows.getCount() > 0 && list.getChildCount() > 4);
        int position = 0;
        while (rows.getItem(position).getMsg().getMsgId() != sid)
            position++;
        list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition())
                .findViewById(R.id.tv_item_discuss).performClick();
        ShadowActivity.IntentForResult next = shadowOf(wall).getNextStartedActivityForResult();
        assertEquals(15, next.requestCode);
        return Robolectric.buildActivity(MsgDiscussActivity.class, next.intent).setup().get();
    }

    /** A new process: the app's singletons are made again over the same prefs and database. */
    private static void newProcess() throws Exception
    {
        for (Class<?> c : new Class<?>[] { FileController.class, UserDataController.class, DatabaseManager.class,
                MsgWallController.class })
        {
            Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field admin = TopMsgHelper.class.getDeclaredField("topUserId");
        admin.setAccessible(true);
        admin.set(null, 0L);
    }

    private static Intent nextStarted(ShadowActivity shadow) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            idle();
            Intent intent = shadow.getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(50);
        }
        fail("nothing started");
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView listView(Activity detail)
    {
        return ((PullToLoadListView) detail.findViewById(R.id.lv_commont_list)).getRefreshableView();
    }

    private static CommentListAdapter comments(Activity detail)
    {
        return (CommentListAdapter) ((HeaderViewListAdapter) listView(detail).getAdapter()).getWrappedAdapter();
    }

    /** The shown row of the comment with that id, or null. */
    private static View rowOf(ListView list, long id)
    {
        CommentListAdapter comments = (CommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < comments.getCount(); i++)
            if (comments.getItem(i).getId() == id)
                return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        return null;
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String toast()
    {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void touch(View view, int action)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** The comments the server holds for a status, newest first. */
    private List<JSONObject> stored(long sid)
    {
        return mServer.store.comments.get(sid);
    }
}
