/*
 * Robolectric tests that drive the message wall through its screens against a stub server that is
 * started fresh for every test. Each test seeds or reads `mServer.store`, reaches the wall from
 * Home with a saved login through `openWall`, and then waits until the list adapter or the views
 * reach the expected state. The test then checks both what the screen shows and what the server
 * stored. The helpers unwrap the header adapter around the wall's list and map adapter positions
 * to laid-out child views, so the assertions can name statuses by id and row. Server-side JSON
 * statuses are built and looked up by the private helpers at the end.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.adapter.AbstractMsgAdapter;
import com.quaviro.starapp.acthelper.TopMsgHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.entity.MsgItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

/** The message wall: browse, like, unpin, share panel, topics, header picture (jobs 11, 14-18). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MsgWallTest
{
    /**
     * Stub server for the current test; its `store` is the server-side data the tests seed before
     * opening a screen and inspect after an action.
     */
    private StubServer mServer;

    /**
     * The server is started before `newProcess()`, so the app built by `newProcess()` works
     * against this test's server.
     */
    @Before
    public void setUp() throws Exception
    {
        mServer = StubServer.start();
        newProcess();
    }

    /**
     * With 50 extra statuses placed at the head of the store, the first page of 50 rows cannot
     * reach the seeded ones. That leaves older statuses for the pull-up steps later in this test.
     */
    @Test
    public void browseTheWallsNewerAndOlder() throws Exception
    {
        // 50 newer statuses than the seeded ones: the first page (50) leaves older ones for a pull up
        for (int i = 0; i < 50; i++)
            mServer.store.statuses.add(0, status(1002, "第" + i + "条"));
        MsgWallActivity wall = openWall(1001, "seedtoken1001");
        AbstractMsgAdapter rows = adapter(wall);
        waitFor(() -> rows.getCount() == 50);
        // Row 0 is status 12 even though 50 newer statuses exist, so the pinned message is placed
        // first regardless of its age.
        MsgItem pinned = rows.getItem(0);
        assertEquals(12L, (long) pinned.getMsg().getMsgId());
        assertTrue(pinned.getMsg().getIsTop());
        // unread_count: one user signed in (the seeded token) is shown as online
        waitFor(() -> "1".equals(text(wall, R.id.tv_wall_onlineuser_count)));
        // suggestions/wall fills the banner shown as the second row
        waitFor(() -> wall.findViewById(R.id.vp_guanggao) != null
                && ((ViewPager) wall.findViewById(R.id.vp_guanggao)).getAdapter().getCount() == 2);

        // pull down: what was posted since shows on top, under the pinned one
        mServer.store.statuses.add(0, status(1002, "刚刚发的"));
        PullToLoadListView pull = (PullToLoadListView) wall.findViewById(R.id.lv_wall_list);
        // Dragging from y 200 down to y 900 is the pull-down gesture that asks for statuses newer
        // than the top one.
        drag(pull, 200, 900);
        // The new post lands at row 1, below the pinned status, not at row 0.
        waitFor(() -> "刚刚发的".equals(rows.getItem(1).getMsg().getContent()));
        assertEquals(12L, (long) rows.getItem(0).getMsg().getMsgId());
        // the pull header counts the new ones (the pinned one is not new)
        assertEquals("1条新消息", ((TextView) pull.findViewById(R.id.tv_wall_new_num)).getText().toString());

        // pull up at the end: the older ones (maxId) follow, down to the oldest seeded status
        int total = mServer.store.statuses.size();
        pullUp(wall, pull);
        waitFor(() -> rows.getCount() == total);
        // The last row is status 24, the oldest seeded status, so the pull-up paged through to the
        // end of the store.
        assertEquals(24L, (long) rows.getItem(total - 1).getMsg().getMsgId());
        // and at the very end a pull loads nothing new and says so
        pullUp(wall, pull);
        // A pull-up with nothing left to load still has to end its refresh state before the
        // unchanged count and the toast are checked.
        waitFor(() -> !pull.isRefreshing());
        assertEquals(total, rows.getCount());
        assertEquals(wall.getString(R.string.data_no_more), toast());

        // the title menu: following (own and followed users' statuses), then verified users
        wall.findViewById(R.id.tv_title_mid).performClick();
        // The title menu is a `PopupWindow`, found through the application shadow's latest popup.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.btn_see_fri_msg).performClick();
        AbstractMsgAdapter friends = adapter(wall);
        // `friends != rows` makes the wait hold until the list has a new adapter; otherwise the
        // old wall adapter could satisfy the count.
        waitFor(() -> friends != rows && friends.getCount() == 20);
        for (int i = 0; i < friends.getCount(); i++)
            assertTrue(friends.getItem(i).getMsg().getUserId() == 1001 || friends.getItem(i).getMsg().getUserId() == 1002);
        menu.getContentView().findViewById(R.id.btn_see_star_msg).performClick();
        AbstractMsgAdapter verified = adapter(wall);
        // The verified-users view keeps only statuses 26 and 12, in that order.
        waitFor(() -> verified.getCount() == 2);
        assertEquals(26L, (long) verified.getItem(0).getMsg().getMsgId());
        assertEquals(12L, (long) verified.getItem(1).getMsg().getMsgId());
    }

    @Test
    public void theRowsOfEachFormAreShownAgainFromTheDatabaseOffline() throws Exception
    {
        MsgWallActivity wall = openWall(1001, "seedtoken1001");
        waitFor(() -> adapter(wall).getCount() == 8);
        Set<Long> shown = ids(adapter(wall));
        // The test waits until the database holds the 8 wall items under key 1. Without this, the
        // restart below could come up before they are saved, and the offline wall would show fewer
        // rows.
        waitFor(() -> DatabaseManager.getInstance().getStatusItems(1).size() == 8);

        // the app is started again with no network: the wall comes from the database
        newProcess();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the next wall has only the
        // database to draw on.
        shadowOf(cm).setActiveNetworkInfo(null);
        MsgWallActivity offline = openWall(1001, "seedtoken1001");
        waitFor(() -> adapter(offline).getCount() == 8);
        // Set equality checks which statuses came back, not their order; the order is checked row
        // by row below.
        assertEquals(shown, ids(adapter(offline)));
        // the database keeps them newest first, each form whole: picture, audio only, location, a liked message
        ListView list = listView(offline);
        // More than 4 laid-out children are needed so that `row(list, 3)` exists.
        waitFor(() -> list.getChildCount() > 4);
        View picture = row(list, 0);
        assertEquals("演唱会现场，太好看了 #演唱会#", text(picture, R.id.tv_info_content));
        assertEquals(View.VISIBLE, picture.findViewById(R.id.rl_info_image).getVisibility());
        View audio = row(list, 1).findViewById(R.id.rl_single_audio);
        assertEquals(View.VISIBLE, audio.getVisibility());
        assertEquals("00:06", text(audio, R.id.tv_radio_time));
        assertEquals("北京市朝阳区", text(row(list, 2).findViewById(R.id.ll_org_text), R.id.tv_info_location));
        View liked = row(list, 3);
        assertEquals(View.VISIBLE, liked.findViewById(R.id.rl_thumb_text).getVisibility());
        assertEquals("喜欢了", text(liked, R.id.tv_person_msg_type));
        assertEquals("小星的消息", text(liked, R.id.tv_msg_type_hint));
        assertTrue(text(liked, R.id.tv_info_content_thumb).startsWith("今天也很想你们"));
    }

    @Test
    public void likeAndUnlikeAMessage() throws Exception
    {
        MsgWallActivity wall = openWall(1001, "seedtoken1001");
        waitFor(() -> adapter(wall).getCount() == 8);
        ListView list = listView(wall);
        waitFor(() -> list.findViewWithTag(30L) != null);
        // The like counter is the view tagged with its status id (30L), and its text is the number
        // of likes.
        TextView like = (TextView) list.findViewWithTag(30L);
        assertEquals("0", like.getText().toString());

        like.performClick();
        waitFor(() -> "1".equals(like.getText().toString()));
        assertTrue(likers(30).contains(1001L));
        // Item 1 is status 30, because item 0 is the pinned status; the adapter's display model
        // must follow the server's `likedBy`.
        assertTrue(adapter(wall).getItem(1).getDisplayModel().getLiked());

        like.performClick();
        waitFor(() -> "0".equals(like.getText().toString()));
        assertFalse(likers(30).contains(1001L));
        assertFalse(adapter(wall).getItem(1).getDisplayModel().getLiked());
    }

    @Test
    public void aRowsShareOpensThePanelAtTheBottom() throws Exception
    {
        MsgWallActivity wall = openWall(1001, "seedtoken1001");
        waitFor(() -> adapter(wall).getCount() == 8);
        ListView list = listView(wall);
        waitFor(() -> list.getChildCount() > 2);
        row(list, 1).findViewById(R.id.tv_item_share).performClick();
        ViewGroup holder = wall.findViewById(R.id.ll_fragment_share);
        // The wait holds until the panel is inflated, shown and laid out with a height. Before
        // that, its top and bottom are 0 and the position checks below would mean nothing.
        waitFor(() -> holder.getChildCount() == 1 && holder.getChildAt(0).isShown() && holder.getChildAt(0).getHeight() > 0);
        // at the foot of the screen, the title bar and the header left uncovered
        assertEquals(holder.getHeight(), holder.getChildAt(0).getBottom());
        assertTrue(holder.getChildAt(0).getTop() > wall.findViewById(R.id.iv_person_back).getBottom());
    }

    @Test
    public void theAdminUnpinsTheWallsPinnedMessage() throws Exception
    {
        // User 2001 gets a freshly issued token from the store instead of a seeded one.
        String token = mServer.store.newToken(2001);
        MsgWallActivity wall = openWall(2001, token);
        // The test waits until 2001 is known as the admin before it looks for the unpin control on
        // the row.
        waitFor(() -> TopMsgHelper.getAdminId() == 2001);
        waitFor(() -> adapter(wall).getCount() == 8);
        ListView list = listView(wall);
        waitFor(() -> list.getChildCount() > 1);
        // Child 1 is adapter item 0, the pinned status, because child 0 is the list header.
        View top = list.getChildAt(1).findViewById(R.id.iv_item_top);
        assertEquals(View.VISIBLE, top.getVisibility());

        top.performClick();
        waitFor(() -> !adapter(wall).getItem(0).getMsg().getIsTop());
        // The unpin is checked on the server too: status 12 loses its `topBy` field.
        assertFalse(find(12).has("topBy"));
        waitFor(() -> list.getChildAt(1).findViewById(R.id.iv_item_top).getVisibility() == View.GONE);
    }

    @Test
    public void aTopicInARowLeadsToItsMessagesAndTheHotTopics() throws Exception
    {
        MsgWallActivity wall = openWall(1001, "seedtoken1001");
        waitFor(() -> adapter(wall).getCount() == 8);
        ListView list = listView(wall);
        waitFor(() -> list.findViewWithTag(26L) != null);
        // the row of status 26 ("谢谢大家的祝福 #生日快乐#"): its topic is a link
        View row = (View) list.findViewWithTag(26L).getParent().getParent().getParent();
        TextView content = (TextView) row.findViewById(R.id.tv_info_content);
        ClickableSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // The span's `onClick` is called directly; the test expects it to start the topic screen
        // through an intent.
        spans[0].onClick(content);

        Intent next = shadowOf(wall).getNextStartedActivity();
        assertEquals("生日快乐", next.getStringExtra(TopicMsgActivity.TOPIC_NAME));
        // The topic screen is built from the recorded intent, so it receives the same `TOPIC_NAME`
        // extra.
        TopicMsgActivity topic = Robolectric.buildActivity(TopicMsgActivity.class, next).setup().get();
        assertEquals("生日快乐", text(topic, R.id.tv_title_mid));
        AbstractMsgAdapter topicRows = adapter(topic);
        waitFor(() -> topicRows.getCount() == 2);
        assertEquals(26L, (long) topicRows.getItem(0).getMsg().getMsgId());
        assertEquals(25L, (long) topicRows.getItem(1).getMsg().getMsgId());
        // the header: 2 statuses by 2 users
        waitFor(() -> text(topic, R.id.tv_topic_num_msg).contains("2"));
        assertTrue(text(topic, R.id.tv_topic_num_person).contains("2"));

        topic.findViewById(R.id.iv_title_right).performClick();
        ShadowActivity.IntentForResult hot = shadowOf(topic).getNextStartedActivityForResult();
        // The hot-topic list is started for a result with request code 36.
        assertEquals(36, hot.requestCode);
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, hot.intent).setup().get();
        ListView hotList = ((PullToLoadListView) topics.findViewById(R.id.topic_list)).getRefreshableView();
        waitFor(() -> hotList.getAdapter().getCount() == 2);
        assertEquals("生日快乐", ((TextView) hotList.getAdapter().getView(0, null, hotList).findViewById(R.id.tv_topic_title)).getText().toString());
        // Position 1 is the second hot topic, "演唱会". The `TOPIC_SOURCE` flag in the resulting
        // intent is checked below.
        hotList.performItemClick(null, 1, 0);
        Intent chosen = shadowOf(topics).getNextStartedActivity();
        assertEquals("演唱会", chosen.getStringExtra(TopicMsgActivity.TOPIC_NAME));
        assertTrue(chosen.getBooleanExtra(TopicMsgActivity.TOPIC_SOURCE, false));
    }

    /**
     * Native graphics mode gives bitmaps real pixels, which `showsGreen` needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedHeaderPictureIsSavedAndShownAgain() throws Exception
    {
        // External storage is reported as mounted before the picture is picked and saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MsgWallActivity wall = openWall(1001, "seedtoken1001");
        waitFor(() -> adapter(wall).getCount() == 8);
        wall.findViewById(R.id.tv_person_back).performClick();
        idle();
        wall.findViewById(R.id.btn_select_pic).performClick();
        // the gallery hands back a picture; the crop screen saves the part chosen
        pickPicture(wall, 120, 80, Color.GREEN);
        idle();

        assertTrue(showsGreen(wall));
        // `getImgPath(3)` is the path the wall's header picture is saved under; the file must
        // exist.
        String saved = FileController.getInstance().getImgPath(3);
        assertTrue(new File(saved).isFile());

        // the wall opened again shows the saved picture
        newProcess();
        MsgWallActivity again = openWall(1001, "seedtoken1001");
        // After a restart, the same path is still recorded and the header still shows green, so
        // both the path and the file outlive the process.
        assertEquals(saved, FileController.getInstance().getImgPath(3));
        assertTrue(showsGreen(again));
    }

    /** The header shows the picked picture (green, through the crop's JPEG) */
    private static boolean showsGreen(Activity wall)
    {
        Bitmap shown = ((BitmapDrawable) ((ImageView) wall.findViewById(R.id.iv_person_back)).getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The thresholds leave room for JPEG loss: green must stay above 240 while red and blue
        // stay below 16.
        return Color.green(pixel) > 240 && Color.red(pixel) < 16 && Color.blue(pixel) < 16;
    }

    // ---- the way there: Home with a saved login, then the wall button

    private MsgWallActivity openWall(long uid, String token) throws Exception
    {
        HomeActivity homeScreen = openHome(uid, token);
        homeScreen.findViewById(R.id.iv_home_to_wall).performClick();
        Intent wall = shadowOf(homeScreen).getNextStartedActivity();
        // The wall intent's target is checked before an activity is built from it.
        assertEquals(MsgWallActivity.class.getName(), wall.getComponent().getClassName());
        return Robolectric.buildActivity(MsgWallActivity.class, wall).setup().get();
    }

    private static ListView listView(Activity activity)
    {
        return ((PullToLoadListView) activity.findViewById(R.id.lv_wall_list)).getRefreshableView();
    }

    private static AbstractMsgAdapter adapter(Activity activity)
    {
        return (AbstractMsgAdapter) ((HeaderViewListAdapter) listView(activity).getAdapter()).getWrappedAdapter();
    }

    /** The row view at an adapter position (the list's first child is the header) */
    private static View row(ListView list, int position)
    {
        // Worked example: with 1 header and the first visible position at 0, adapter position 3
        // maps to child 4. When the list is scrolled, the first visible position is subtracted.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static Set<Long> ids(AbstractMsgAdapter rows)
    {
        Set<Long> ids = new HashSet<Long>();
        for (int i = 0; i < rows.getCount(); i++)
            ids.add(rows.getItem(i).getMsg().getMsgId());
        return ids;
    }

    private static void pullUp(Activity activity, PullToLoadListView pull) throws InterruptedException
    {
        ListView list = pull.getRefreshableView();
        // Selecting the last item scrolls the list to its end, and `idle()` lets that layout
        // settle before the upward drag from 900 to 200 asks for older statuses.
        list.setSelection(list.getCount() - 1);
        idle();
        drag(pull, 900, 200);
    }

    // ---- the server's side

    private JSONObject status(long uid, String text) throws Exception
    {
        // New statuses get the next store id, "post" as their source, the current time and an
        // empty `likedBy` array.
        return new JSONObject().put("id", mServer.store.nextId()).put("uid", uid).put("source", "post")
                .put("createdAt", System.currentTimeMillis()).put("text", text).put("likedBy", new JSONArray());
    }

    private JSONObject find(long id)
    {
        // `find` is a linear scan of the store. `optLong` gives 0 when a status has no id, and the
        // method returns `null` when no status matches.
        for (JSONObject status : mServer.store.statuses)
            if (status.optLong("id") == id)
                return status;
        return null;
    }

    private Set<Long> likers(long id) throws Exception
    {
        Set<Long> uids = new HashSet<Long>();
        // `likedBy` holds user ids, which are collected into a set so that membership can be
        // checked.
        JSONArray likedBy = find(id).getJSONArray("likedBy");
        for (int i = 0; i < likedBy.length(); i++)
            uids.add(likedBy.getLong(i));
        return uids;
    }
}
