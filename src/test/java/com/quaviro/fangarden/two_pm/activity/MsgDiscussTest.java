/*
 * Drives the message-detail screen end to end against a stub server, checking both what the screen
 * shows and what the server stored. Each test reaches the screen the way a user would: Home with a
 * saved login, then the wall, then a row's comment button, or else through a notification entry or
 * a view link that the package manager resolves. Helpers unwrap the pull-to-load list to reach its
 * header-wrapped CommentListAdapter, and locate the on-screen row for a comment id. waitFor polls
 * conditions because the screen's requests complete asynchronously. The server's comment list is
 * read directly, newest first, so index 0 is the comment just sent.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.adapter.AbstractMsgAdapter;
import com.quaviro.fangarden.two_pm.adapter.BoxInfoAdapter;
import com.quaviro.fangarden.two_pm.adapter.CommentListAdapter;
import com.quaviro.starapp.database.BoxInfoModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/** A message's detail and its comments (job 13), opened from a wall row, a notification or a link. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MsgDiscussTest
{
    /**
     * The stub server for the current test; its store is read directly to see what each request
     * persisted.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception
    {
        // The server starts first, and newProcess then resets the app's process-wide singletons,
        // so no state carries over from an earlier test.
        mServer = StubServer.start();
        newProcess();
    }

    @Test
    public void commentWithTextReplyAndVoiceFromAWallRow() throws Exception
    {
        // Message 28 starts with three comments, and the detail's count label shows the same
        // number as text.
        MsgDiscussActivity detail = open(wall(), 28);
        CommentListAdapter comments = comments(detail);
        waitFor(() -> comments.getCount() == 3);
        assertEquals("在这里等他们下班", text(detail, R.id.tv_info_content));
        assertEquals("3", text(detail, R.id.tv_item_discuss));

        // an empty comment is refused before any request
        EditText input = (EditText) detail.findViewById(R.id.et_discuss_text);
        detail.findViewById(R.id.ib_discuss_send).performClick();
        assertEquals("内容不能为空", toast());
        // The stored list staying at three is what shows the empty send never reached the server.
        assertEquals(3, stored(28).size());

        input.setText("一起等");
        // an "@" typed inside the comment opens the picker, and is taken out again
        input.getText().insert(1, "@");
        // The picker is started for a result but never completed here, so the input is left as it
        // was typed, without the "@".
        assertEquals(35, shadowOf(detail).getNextStartedActivityForResult().requestCode);
        assertEquals("一起等", input.getText().toString());
        detail.findViewById(R.id.ib_discuss_send).performClick();
        // The adapter is newest first, so the sent comment lands at index 0 and the count label
        // goes from 3 to 4.
        waitFor(() -> comments.getCount() == 4);
        assertEquals("一起等", comments.getItem(0).getText());
        assertEquals("4", text(detail, R.id.tv_item_discuss));
        assertEquals("一起等", stored(28).get(0).getString("text"));

        // a reply to 阿泽's comment
        ListView list = listView(detail);
        // rowOf returns null until comment 50's row is laid out, so the test waits before tapping
        // its reply icon.
        waitFor(() -> rowOf(list, 50L) != null);
        rowOf(list, 50L).findViewById(R.id.iv_item_reply).performClick();
        // The reply target's nickname is shown by the input; the next send carries that comment's
        // id as replyTo.
        assertEquals("阿泽", text(detail, R.id.tv_discuss_reply));
        input.setText("辛苦了");
        detail.findViewById(R.id.ib_discuss_send).performClick();
        waitFor(() -> comments.getCount() == 5);
        assertEquals(50L, stored(28).get(0).getLong("replyTo"));
        waitFor(() -> rowOf(list, comments.getItem(0).getId()) != null);
        // The new row's nickname line names the sender, then the reply word, then the target.
        assertEquals("小星 回复 阿泽", text(rowOf(list, comments.getItem(0).getId()), R.id.tv_person_nick));

        // a voice comment: held down for two seconds, the recording is uploaded, then sent
        detail.findViewById(R.id.ib_discuss_add_audio).performClick();
        View record = detail.findViewById(R.id.iv_discuss_record);
        assertTrue(record.isShown());
        // Touch down starts the recorder, which creates the file that recorded() then overwrites;
        // touch up after the wait sends the take.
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
        // The two-second duration is shown as minutes and seconds, "00:02".
        assertEquals("00:02", text(voiceRow, R.id.tv_radio_time));
    }

    @Test
    public void deleteOnesOwnCommentAndMessageAndReportAnothers() throws Exception
    {
        // The wall is kept so a second detail can be opened from it and the detail's result handed
        // back to it.
        MsgWallActivity wall = wall();
        MsgDiscussActivity detail = open(wall, 28);
        CommentListAdapter comments = comments(detail);
        ListView list = listView(detail);
        // Comment 52 is user 1001's own and comment 50 is another user's, as the delete-button
        // checks below rely on.
        waitFor(() -> comments.getCount() == 3 && rowOf(list, 52L) != null);

        // another's message is reported once; a second report is answered with the server's error
        detail.findViewById(R.id.iv_title_right).performClick();
        // confirm taps the dialog's right button and idles the main looper so the report request
        // is sent.
        confirm();
        waitFor(() -> "举报成功".equals(toast()));
        // The complaint list for message 28 records the logged-in user 1001.
        assertTrue(mServer.store.complaints.get(28L).contains(1001L));
        detail.findViewById(R.id.iv_title_right).performClick();
        confirm();
        // The second report gets the server's error text shown as a toast.
        waitFor(() -> "您已经举报过这条消息了".equals(toast()));

        // only one's own comment has a delete button
        assertFalse(rowOf(list, 50L).findViewById(R.id.iv_item_delete).isShown());
        rowOf(list, 52L).findViewById(R.id.iv_item_delete).performClick();
        confirm();
        waitFor(() -> comments.getCount() == 2);
        assertEquals("评论已删除", toast());
        assertEquals(2, stored(28).size());
        // The deleted text is gone from the server's list, not only from the adapter.
        assertFalse(stored(28).toString().contains("我明天也去"));

        // one's own message: no report, a delete that takes it off the server and the wall
        MsgDiscussActivity own = open(wall, 29);
        waitFor(() -> comments(own).getCount() == 1);
        // On one's own message the title's report button is hidden.
        assertFalse(own.findViewById(R.id.iv_title_right).isShown());
        own.findViewById(R.id.iv_item_delete).performClick();
        confirm();
        // Deleting the message finishes the detail screen.
        waitFor(own::isFinishing);
        assertEquals(7, mServer.store.statuses.size());
        // The test delivers the detail's result to the wall itself; even with RESULT_CANCELED the
        // wall ends up showing the seven remaining rows.
        shadowOf(wall).receiveResult(own.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor(() -> rows(wall).getCount() == 7);
    }

    @Test
    public void openedFromANotificationOrALink() throws Exception
    {
        // a notification of a reply: the message by its id, its comments
        HomeActivity home = home();
        BoxInfoModel reply = new BoxInfoModel();
        reply.setSource("replyStatusComment");
        reply.setData_sid(28L);
        reply.setData_cid(51L);
        // A "replyStatusComment" entry with message 28 and comment 51 leads to an intent that
        // carries the comment id under CONTENT_ITEM_CID.
        BoxInfoAdapter.gotoSeeMsg(reply, home, 1);
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(51L, shown.getLongExtra("CONTENT_ITEM_CID", 0));
        // Starting an activity under Robolectric only records the intent, so the detail is built
        // from it here.
        MsgDiscussActivity detail = Robolectric.buildActivity(MsgDiscussActivity.class, shown).setup().get();
        waitFor(() -> comments(detail).getCount() == 3);
        assertEquals("在这里等他们下班", text(detail, R.id.tv_info_content));
        assertTrue(detail.findViewById(R.id.et_discuss_text).isShown());

        // a link to a message with more comments than a page: the rest follow a pull up (maxId)
        for (int i = 0; i < 24; i++)
            stored(26).add(0, new JSONObject().put("id", mServer.store.nextId()).put("sid", 26).put("uid", 1002)
                    .put("createdAt", System.currentTimeMillis()).put("text", "第" + i + "条"));
        // The custom-scheme link is resolved through the manifest's intent filters, as a link
        // tapped elsewhere would be.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fangarden2pm://msginfo/26"));
        ResolveInfo opens = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(MsgDiscussActivity.class.getName(), opens.activityInfo.name);
        MsgDiscussActivity linked = Robolectric.buildActivity(MsgDiscussActivity.class,
                link.setClassName(RuntimeEnvironment.getApplication(), opens.activityInfo.name)).setup().get();
        CommentListAdapter comments = comments(linked);
        waitFor(() -> comments.getCount() == 20);
        assertEquals("谢谢大家的祝福 #生日快乐#", text(linked, R.id.tv_info_content));
        assertEquals("25", text(linked, R.id.tv_item_discuss));
        pullUp(linked);
        waitFor(() -> comments.getCount() == 25);
        assertEquals("生日快乐！", comments.getItem(24).getText());

        // back from a link goes to the wall
        linked.findViewById(R.id.iv_title_left).performClick();
        assertEquals(MsgWallActivity.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());
        assertTrue(linked.isFinishing());
    }

    /** What the recorder writes while the button is held: a 3GP file's movie header with its length. */
    private static void recorded(int seconds) throws Exception
    {
        // By touch down the recorder has created exactly one file in DCIM/Camera, which this
        // method overwrites.
        File[] takes = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, takes.length);
        // A 108-byte box whose first four bytes give its size (108) and next four its type;
        // everything else starts at zero.
        byte[] movie = new byte[108];
        System.arraycopy(new byte[] { 0, 0, 0, 108, 'm', 'v', 'h', 'd' }, 0, movie, 0, 8);
        // Byte 23 is the low byte of the big-endian time-scale field at offsets 20 to 23, after
        // the 8-byte box header, 4 bytes of version and flags and two 4-byte times.
        movie[23] = 100;                         // time scale: 100 a second
        // The duration field spans offsets 24 to 27; with the scale at 100, two seconds is 200, so
        // byte 26 gets 0 and byte 27 gets 200, that is 200 / 100 = 2 s.
        movie[26] = (byte) (seconds * 100 >> 8); // duration
        movie[27] = (byte) (seconds * 100);
        try (FileOutputStream out = new FileOutputStream(takes[0]))
        {
            out.write(movie);
        }
        // The press lasts the same real time as the header says, so a length measured by the clock
        // agrees with the file.
        Thread.sleep(seconds * 1000L);
    }

    // ---- the way there: Home with a saved login, the wall, a row

    private HomeActivity home() throws Exception
    {
        // External storage is marked mounted before Home opens, for the screens that save media
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Opens Home already logged in as user 1001 with that user's token.
        return openHome(1001, "seedtoken1001");
    }

    private MsgWallActivity wall() throws Exception
    {
        HomeActivity home = home();
        home.findViewById(R.id.iv_home_to_wall).performClick();
        MsgWallActivity wall = Robolectric.buildActivity(MsgWallActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // Waits for more than four laid-out children so that the row open() looks up by position
        // is on screen.
        waitFor(() -> rows(wall).getCount() > 0 && wallList(wall).getChildCount() > 4);
        return wall;
    }

    /** The detail a wall row's comment button opens. */
    private static MsgDiscussActivity open(MsgWallActivity wall, long sid)
    {
        ListView list = wallList(wall);
        int position = 0;
        // Linear search by message id; the message must be among the wall's loaded rows.
        while (rows(wall).getItem(position).getMsg().getMsgId() != sid)
            position++;
        // The adapter position becomes a child index by adding the header views and subtracting
        // the first visible position, e.g. position 2 with one header and no scroll is child 3.
        list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition())
                .findViewById(R.id.tv_item_discuss).performClick();
        ShadowActivity.IntentForResult next = shadowOf(wall).getNextStartedActivityForResult();
        // The detail is started for a result, which is how the wall later learns of the deleted
        // message.
        assertEquals(15, next.requestCode);
        return Robolectric.buildActivity(MsgDiscussActivity.class, next.intent).setup().get();
    }

    private static ListView wallList(Activity wall)
    {
        return ((PullToLoadListView) wall.findViewById(R.id.lv_wall_list)).getRefreshableView();
    }

    private static AbstractMsgAdapter rows(Activity wall)
    {
        // The list wraps its adapter in a HeaderViewListAdapter because of the pull header, so the
        // message adapter is unwrapped.
        return (AbstractMsgAdapter) ((HeaderViewListAdapter) wallList(wall).getAdapter()).getWrappedAdapter();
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
        // Returns null when no comment has that id, and also when its row is off screen, since
        // getChildAt gives null for an index out of range.
        CommentListAdapter comments = (CommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < comments.getCount(); i++)
            if (comments.getItem(i).getId() == id)
                return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        return null;
    }

    /** Confirms the alert dialog shown last. */
    private static void confirm()
    {
        // The confirm dialogs use the same right-hand button id as the share dialogs.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dlg_btn_right).performClick();
        idle();
    }

    private static void pullUp(Activity detail)
    {
        PullToLoadListView pull = (PullToLoadListView) detail.findViewById(R.id.lv_commont_list);
        ListView list = pull.getRefreshableView();
        // Twenty scrolls of 200 px bring the list to its end, so that the drag that follows counts
        // as a pull up.
        for (int i = 0; i < 20; i++)
            list.scrollListBy(200);
        idle();
        long down = SystemClock.uptimeMillis();
        // The drag starts at y 900 and rises 35 px a step; after 20 steps it is at 900 - 700 =
        // 200, where it is released.
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 900, 0));
        for (int i = 1; i <= 20; i++)
            pull.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 100, 900 - 35 * i, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    private static void touch(View view, int action)
    {
        long now = SystemClock.uptimeMillis();
        // The touch lands at (10, 10) in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** The comments the server holds for a status, newest first. */
    private List<JSONObject> stored(long sid)
    {
        // The store's own live list, so comments the link test adds here become server data at
        // once.
        return mServer.store.comments.get(sid);
    }
}
