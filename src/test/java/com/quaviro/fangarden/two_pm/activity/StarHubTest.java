/*
 * Walks the star hub from a Home screen that has user 1001's saved login. The stub server's seeded
 * starhub object holds the news, traces, images, comments and statistics the screens fetch. Each
 * test builds the next screen from the intent the previous one started, then clicks or drags as a
 * user would, polling with waitFor wherever a reply is awaited. Tests check both what the views
 * show and what the store now holds; stored, item and stats read the store directly. A custom
 * runner keeps EncryptJni out of the sandbox class loader, and setUp clears SaveUtils' folder
 * fields before each test.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.quaviro.fangarden.calendar.DayCell;
import com.quaviro.fangarden.calendar.RouteCanlender;
import com.quaviro.fangarden.cropimage.CropImage;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.adapter.BoxInfoAdapter;
import com.quaviro.fangarden.two_pm.adapter.CommentListAdapter;
import com.quaviro.fangarden.two_pm.adapter.StarNewsAdapter;
import com.quaviro.fangarden.two_pm.adapter.StarRouteAdapter;
import com.quaviro.fangarden.view.MyVideoView;
import com.quaviro.fangarden.view.ResizeImageView;
import com.quaviro.starapp.database.BoxInfoModel;
import com.quaviro.starapp.utils.SaveUtils;
import com.quaviro.utils.EncryptJni;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The star hub: its links and works page, news, schedule, images, videos and the image viewer (jobs 27-30, 47). */
@RunWith(StarHubTest.Runner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StarHubTest
{
    /**
     * The video URL is signed by the native library behind EncryptJni, which a JVM lets only one class
     * loader load: the class comes from the test JVM's own loader (as in NativeLibsTest), not the sandbox's.
     */
    public static class Runner extends RobolectricTestRunner
    {
        public Runner(Class<?> testClass) throws InitializationError
        {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
        {
            // Keeps the default configuration and only adds EncryptJni to the classes the sandbox
            // must not load itself.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquireClass(EncryptJni.class.getName()).build();
        }
    }

    /**
     * Set in setUp; tests add to its seeded data and read back what the app posted.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception
    {
        mServer = StubServer.start();
        // a new process: the app's singletons are made again
        newProcess();
        // and the save folders under this test's external storage
        for (String dir : new String[] { "mUploadDir", "mWallPaperDir", "mSaveDir" })
        {
            // Reflection, because the fields are not public; null is written to the static field
            // itself, so no instance is passed.
            Field folder = SaveUtils.class.getDeclaredField(dir);
            folder.setAccessible(true);
            folder.set(null, null);
        }
    }

    /** Job 27: the hub's tiles and its verified users' button open their screens; the works page closes by back. */
    @Test
    public void hubOpensItsScreens() throws Exception
    {
        StarHomeActicity hub = openHub();
        int[] tiles = { R.id.iv_title_right, R.id.ib_star_news, R.id.ib_star_video, R.id.ib_star_trace, R.id.ib_star_info };
        Class<?>[] screens = { VerifyListActivity.class, StarNewsActivity.class, StarVideoesActivity.class,
                StarRouteActivity.class, StarWorksActivity.class };
        Intent works = null;
        // tiles and screens pair by index: each click must start the screen at the same index.
        for (int i = 0; i < tiles.length; i++)
        {
            hub.findViewById(tiles[i]).performClick();
            // Ends holding the last intent, the works page, which is built below.
            works = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), works.getComponent().getClassName());
        }
        Activity page = Robolectric.buildActivity(StarWorksActivity.class, works).setup().get();
        // The works page keeps its right title button invisible.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_title_right).getVisibility());
        page.findViewById(R.id.iv_title_left).performClick();
        assertTrue(page.isFinishing());
    }

    /** Job 28: the news list, newest first; a pull up brings more, a pull down what is new; a row opens its detail. */
    @Test
    public void news() throws Exception
    {
        // 18 older news besides the seeded ones: a page (20) leaves one for "more"
        JSONArray stored = mServer.store.seedObject("starhub").getJSONArray("news");
        for (int i = 0; i < 18; i++)
            stored.put(new JSONObject().put("id", 320 + i).put("title", "旧闻" + i).put("content", "旧闻")
                    .put("newsTime", 1388534400000L - i * 86400000L));
        StarHomeActicity hub = openHub();
        hub.findViewById(R.id.ib_star_news).performClick();
        StarNewsActivity list = Robolectric.buildActivity(StarNewsActivity.class, shadowOf(hub).getNextStartedActivity())
                .setup().get();
        ListView rows = listView(list, R.id.lv_star_news);
        StarNewsAdapter news = (StarNewsAdapter) rows.getAdapter();
        // There are 21 items on the server, and the first page stops at 20.
        waitFor(() -> news.getCount() == 20);
        assertEquals("新专辑三月发行", text(row(rows, 0), R.id.tv_news_title));
        assertEquals("2", text(row(rows, 0), R.id.tv_news_discuss));
        assertEquals("出道五周年", text(row(rows, 2), R.id.tv_news_title));
        // Row 2 has no picture, so its image view is gone; row 0 has a picture.
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.iv_info_image).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.iv_info_image).getVisibility());

        // a pull up at the end: the rest
        rows.setSelection(news.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list.findViewById(R.id.lv_star_news), 900, 200);
        waitFor(() -> news.getCount() == 21);
        // The one item left over is the oldest one, at position 20.
        assertEquals("旧闻17", news.getItem(20).getTitle());

        // what the server has since: a pull down at the top shows it first
        stored.put(new JSONObject().put("id", 304).put("title", "新歌打榜第一").put("content", "谢谢大家")
                .put("newsTime", System.currentTimeMillis()));
        // Back at the top, a downward drag from 200 to 900 pulls for what is new.
        rows.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list.findViewById(R.id.lv_star_news), 200, 900);
        // The new item carries the current time, so it sorts above all the seeded news.
        waitFor(() -> "新歌打榜第一".equals(news.getItem(0).getTitle()));
        assertEquals("新歌打榜第一", text(row(rows, 0), R.id.tv_news_title));

        // the second row's detail: the news and its comments; a comment of one's own, which the list then counts
        row(rows, 1).findViewById(R.id.ll_info_content).performClick();
        // Opened for a result, so the list can update the row when the detail comes back.
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        StarNewsDetailActivity detail = Robolectric.buildActivity(StarNewsDetailActivity.class, opened.intent).setup().get();
        CommentListAdapter comments = comments(detail);
        waitFor(() -> comments.getCount() == 2);
        assertEquals("新专辑三月发行", text(detail, R.id.tv_news_title));
        assertEquals("官方网站", text(detail, R.id.tv_item_source));
        assertEquals("新专辑将在三月发行，收录十首新歌。\n主打歌的MV已经拍完。", text(detail, R.id.tv_info_content));
        assertEquals("预售下周开始", comments.getItem(0).getText());
        ((EditText) detail.findViewById(R.id.et_discuss_text)).setText("一定支持");
        detail.findViewById(R.id.ib_discuss_send).performClick();
        waitFor(() -> comments.getCount() == 3);
        assertEquals("3", text(detail, R.id.tv_item_discuss));
        // stored lists the newest first, so index 0 is the comment just sent.
        JSONObject mine = stored("news:301").get(0);
        assertEquals("一定支持", mine.getString("text"));
        assertEquals(1001L, mine.getLong("uid"));
        detail.findViewById(R.id.iv_title_left).performClick();
        assertTrue(detail.isFinishing());
        // Even a cancelled result leaves the row showing the new count of 3.
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals("3", text(row(rows, 1), R.id.tv_news_discuss));
    }

    /**
     * Job 29: the month's traces on the calendar and in the list; a day shows its own; the next month is
     * loaded; a trace's detail: like, join, undo the like, its comments (one's own taken back).
     */
    @Test
    public void schedule() throws Exception
    {
        StarHomeActicity hub = openHub();
        hub.findViewById(R.id.ib_star_trace).performClick();
        StarRouteActivity route = Robolectric.buildActivity(StarRouteActivity.class, shadowOf(hub).getNextStartedActivity())
                .setup().get();
        ListView rows = listView(route, R.id.lv_schedual);
        // The calendar is a header of this list, so the traces are in the adapter wrapped by the
        // HeaderViewListAdapter.
        StarRouteAdapter traces = (StarRouteAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        waitFor(() -> traces.getCount() == 2);
        assertEquals("首尔演唱会", traces.getItem(0).getTitle());
        assertEquals("队长生日", text(row(rows, 1), R.id.tv_star_route_info));
        // The loading view is gone once the month's traces have arrived.
        assertEquals(View.GONE, route.findViewById(R.id.ll_loading).getVisibility());

        // the 20th: only that day's trace; the same day again: the whole month
        RouteCanlender calendar = (RouteCanlender) rows.getChildAt(0);
        tap(dayCell(calendar, 20));
        // The tap filters the list at once, with no request to wait for.
        assertEquals(1, traces.getCount());
        assertEquals("队长生日", traces.getItem(0).getTitle());
        tap(dayCell(calendar, 20));
        assertEquals(2, traces.getCount());

        // next month: its traces are asked for; and back
        calendar.findViewById(R.id.btn_next_month).performClick();
        // The next month holds one trace; both parts are polled together so the old list cannot
        // pass.
        waitFor(() -> traces.getCount() == 1 && "北京演唱会".equals(traces.getItem(0).getTitle()));
        calendar.findViewById(R.id.btn_pre_month).performClick();
        waitFor(() -> traces.getCount() == 2);

        // the concert's detail: liked by one, now also by the user; joined; the like taken back
        rows.performItemClick(row(rows, 0), 1, 0);
        StarRouteDetailActivity detail = Robolectric.buildActivity(StarRouteDetailActivity.class,
                shadowOf(route).getNextStartedActivity()).setup().get();
        CommentListAdapter comments = comments(detail);
        waitFor(() -> comments.getCount() == 1);
        assertEquals("首尔演唱会", text(detail, R.id.tv_trace_title));
        assertEquals("首尔奥林匹克体育馆", text(detail, R.id.tv_info_location));
        assertEquals("1", text(detail, R.id.tv_trace_like_num));
        // The like mark stays hidden until this user has liked the trace.
        assertFalse(detail.findViewById(R.id.iv_trace_like).isShown());
        detail.findViewById(R.id.tv_trace_like_num).performClick();
        waitFor(() -> "2".equals(text(detail, R.id.tv_trace_like_num)));
        assertTrue(detail.findViewById(R.id.iv_trace_like).isShown());
        detail.findViewById(R.id.tv_trace_join_num).performClick();
        waitFor(() -> "1".equals(text(detail, R.id.tv_trace_join_num)));
        assertTrue(detail.findViewById(R.id.iv_trace_join).isShown());
        JSONObject concert = trace(401);
        // The user's like is appended after the earlier liker's.
        assertEquals("[1002,1001]", concert.getJSONArray("likedBy").toString());
        assertEquals("[1001]", concert.getJSONArray("joinedBy").toString());
        // A second tap on the like count takes the like back.
        detail.findViewById(R.id.tv_trace_like_num).performClick();
        waitFor(() -> "1".equals(text(detail, R.id.tv_trace_like_num)));
        assertEquals("[1002]", concert.getJSONArray("likedBy").toString());

        // a comment of one's own; only that one has a delete button, which takes it off the server
        ((EditText) detail.findViewById(R.id.et_discuss_text)).setText("我也去");
        detail.findViewById(R.id.ib_discuss_send).performClick();
        waitFor(() -> comments.getCount() == 2);
        assertEquals("2", text(detail, R.id.tv_item_discuss));
        ListView discuss = listView(detail, R.id.lv_commont_list);
        // Row 0 is the comment just sent; row 1 shows no delete button.
        assertFalse(row(discuss, 1).findViewById(R.id.iv_item_delete).isShown());
        row(discuss, 0).findViewById(R.id.iv_item_delete).performClick();
        // Deleting asks first; the dialog's right button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dlg_btn_right).performClick();
        waitFor(() -> comments.getCount() == 1);
        // After the delete, one stored comment remains on the trace.
        assertEquals(1, stored("trace:401").size());
    }

    /**
     * Job 30: the image packages with their counts, a package that has more than last seen marked new; a
     * package's grid; the gallery at the tapped picture, its comments, the next page, a comment sent there.
     */
    @Test
    public void images() throws Exception
    {
        StarHomeActicity hub = openHub();
        hub.findViewById(R.id.ib_star_video).performClick();
        StarVideoesActivity albums = Robolectric.buildActivity(StarVideoesActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        GridView packs = grid(albums, R.id.gv_star_packages);
        waitFor(() -> packs.getAdapter().getCount() == 2);
        assertEquals("演唱会现场", text(cell(packs, 0), R.id.tv_star_video_item_title));
        // Counts show in brackets: three pictures in the first package, one in the second.
        assertEquals("(3)", text(cell(packs, 0), R.id.tv_star_video_num));
        assertEquals("(1)", text(cell(packs, 1), R.id.tv_star_video_num));
        // Before any refresh, neither package is marked new.
        assertFalse(cell(packs, 1).findViewById(R.id.iv_has_new).isShown());

        // a new picture in the airport package: after a pull down that package is marked new
        mServer.store.seedObject("starhub").getJSONArray("images").put(new JSONObject().put("id", 605).put("pid", 502)
                .put("type", "Image").put("title", "候机").put("thumbnailImage", FILES + "star_img604_s.png")
                .put("middleImage", FILES + "star_img604_m.png").put("originalImage", FILES + "star_img604.png"));
        // A downward drag over the grid refreshes it.
        drag(albums.findViewById(R.id.gv_star_packages), 200, 900);
        waitFor(() -> "(2)".equals(text(cell(packs, 1), R.id.tv_star_video_num)));
        assertTrue(cell(packs, 1).findViewById(R.id.iv_has_new).isShown());
        // Only the package whose count grew is marked new.
        assertFalse(cell(packs, 0).findViewById(R.id.iv_has_new).isShown());

        // the concert package: three pictures in three columns
        packs.performItemClick(cell(packs, 0), 0, 0);
        ShadowActivity.IntentForResult opened = shadowOf(albums).getNextStartedActivityForResult();
        StarImageListActivity album = Robolectric.buildActivity(StarImageListActivity.class, opened.intent).setup().get();
        assertEquals("演唱会现场", text(album, R.id.tv_title_mid));
        GridView pictures = grid(album, R.id.gv_images);
        waitFor(() -> pictures.getAdapter().getCount() == 3);
        // Picture packages lay out in three columns; the video package below uses two.
        assertEquals(3, pictures.getNumColumns());
        // A picture cell shows no video overlay.
        assertEquals(View.GONE, cell(pictures, 0).findViewById(R.id.ll_video_show).getVisibility());

        // the gallery at the first picture: its comment; the next page; a comment on that one
        pictures.performItemClick(cell(pictures, 0), 0, 0);
        StarImageGalleryActivity gallery = Robolectric.buildActivity(StarImageGalleryActivity.class,
                shadowOf(album).getNextStartedActivityForResult().intent).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewpager_img);
        // The title shows position over total, counting from 1.
        assertEquals("1/3", text(gallery, R.id.tv_title_mid));
        // Pages are found by their description, not by child index, because the pager's child
        // order need not follow the page order.
        waitFor(() -> "1".equals(text(page(pager, "开场"), R.id.tv_item_discuss)));
        assertEquals("开场", text(page(pager, "开场"), R.id.tv_image_intro));
        pager.setCurrentItem(1);
        assertEquals("2/3", text(gallery, R.id.tv_title_mid));
        // Polled for, not assumed present, after the page change.
        waitFor(() -> gallery.findViewById(R.id.et_discuss_text) != null);
        ((EditText) gallery.findViewById(R.id.et_discuss_text)).setText("合唱最好听");
        gallery.findViewById(R.id.ib_discuss_send).performClick();
        waitFor(() -> "1".equals(text(page(pager, "合唱"), R.id.tv_item_discuss)));
        // The comment went to picture 602, the page shown; picture 601 keeps its single comment.
        assertEquals("合唱最好听", stored("image:602").get(0).getString("text"));
        assertEquals(1, stored("image:601").size());

        // a pull down on the page brings the picture's details anew
        View second = page(pager, "合唱");
        // Changed directly in the store, so only a fresh fetch can show the new title.
        image(602).put("title", "全员合唱");
        drag(second, 200, 900);
        waitFor(() -> "全员合唱".equals(text(second, R.id.tv_image_intro)));
    }

    /**
     * Job 30: a video package, its grid with lengths; a video plays from the gallery at its URL signed
     * anew (sc), and the player's start and finish reach the statistics server; the player closes at the end.
     */
    @Test
    public void videos() throws Exception
    {
        StarHomeActicity hub = openHub();
        hub.findViewById(R.id.ib_star_video).performClick();
        StarVideoesActivity albums = Robolectric.buildActivity(StarVideoesActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        GridView packs = grid(albums, R.id.gv_star_packages);
        // Switches the packages grid to the video packages.
        albums.findViewById(R.id.btn_video_info).performClick();
        waitFor(() -> packs.getAdapter().getCount() == 1
                && "新歌MV".equals(text(cell(packs, 0), R.id.tv_star_video_item_title)));
        packs.performItemClick(cell(packs, 0), 0, 0);
        StarImageListActivity album = Robolectric.buildActivity(StarImageListActivity.class,
                shadowOf(albums).getNextStartedActivityForResult().intent).setup().get();
        GridView videos = grid(album, R.id.gv_images);
        waitFor(() -> videos.getAdapter().getCount() == 2);
        assertEquals(2, videos.getNumColumns());
        // The video's length, shown as minutes and seconds.
        assertEquals("03:35", text(cell(videos, 0), R.id.tv_star_video_item_time));
        assertEquals("MV拍摄花絮", text(cell(videos, 1), R.id.tv_description));

        videos.performItemClick(cell(videos, 0), 0, 0);
        StarImageGalleryActivity gallery = Robolectric.buildActivity(StarImageGalleryActivity.class,
                shadowOf(album).getNextStartedActivityForResult().intent).setup().get();
        View page = page((ViewPager) gallery.findViewById(R.id.viewpager_img), "新歌MV");
        // A video page shows a play button.
        assertTrue(page.findViewById(R.id.iv_daily_video_play).isShown());
        page.findViewById(R.id.iv_daily_video_play).performClick();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra(VideoPlayerActivity.VIDEO_URL);
        // The sc value must be 16 word characters, followed by t=1 and the video id.
        assertTrue(url, url.matches(
                "http://sapi\\.musicsite\\.example/files/star_mv611\\.mp4\\?sc=\\w{16}&t=1&videoId=611"));
        assertFalse(url.contains("sc=0000000000000000"));

        // the device plays it: a surface, a 5 s video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals("新歌MV", text(player, R.id.tv_title_mid));
        MyVideoView view = (MyVideoView) player.findViewById(R.id.videoView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The fake holder never creates a surface itself, so its callbacks are called by hand to
        // let the view start.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        waitFor(view::isPlaying);
        // Polled, because the statistics request is sent off the main thread.
        waitFor(() -> stats().contains("1"));
        // Advancing the main looper 6 s, past the 5 s length, lets playback complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // On completion the player finishes itself.
        waitFor(player::isFinishing);
        waitFor(() -> stats().contains("4"));
        // Entry 0 is the first event the server received, sent when playback started.
        JSONObject start = mServer.store.seedObject("starhub").getJSONArray("stats").getJSONObject(0);
        assertEquals(url, start.getString("vurl"));
        assertEquals("新歌MV", start.getString("vna"));
    }

    /**
     * Job 47: a picture opened from an image's detail (reached from a notification) is shown whole, saved
     * to the gallery, cropped to the screen's shape and set as the wallpaper.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageViewer() throws Exception
    {
        // The saved file goes under external storage, which is marked mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = openHome(1001, "seedtoken1001");
        BoxInfoModel reply = new BoxInfoModel();
        reply.setSource("replyImageComment");
        reply.setData_sid(604L);
        // A reply to an image comment with data id 604 makes gotoSeeMsg start that image's detail
        // from Home.
        BoxInfoAdapter.gotoSeeMsg(reply, home, 1);
        StarImageDetailActivity detail = Robolectric.buildActivity(StarImageDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> "到达北京".equals(text(detail, R.id.tv_image_intro)));
        assertEquals("粉丝拍摄", text(detail, R.id.tv_item_source));
        detail.findViewById(R.id.iv_info_image_show).performClick();
        Intent show = shadowOf(detail).getNextStartedActivity();
        // The viewer gets the original-size file, not the middle or thumbnail one.
        assertEquals(FILES + "star_img604.png", show.getStringExtra(ImageShowActivity.IMAGE_URL));

        ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
        ResizeImageView picture = (ResizeImageView) viewer.findViewById(R.id.iv_image_show);
        // Polled until the viewer has a decoded bitmap; the NATIVE graphics mode gives real
        // bitmaps whose size and pixels can be checked.
        waitFor(() -> !picture.isBitmapNotExists());
        assertEquals(View.GONE, viewer.findViewById(R.id.rl_loading).getVisibility());
        // The stub image decodes to a width of 320 pixels.
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // save: the picture's file in the gallery's folder, and the media scanner told of it
        viewer.findViewById(R.id.iv_image_save).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "yinyuetai/save/star_img604.png");
        // The file appears after a wait, so it is polled for.
        waitFor(saved::isFile);
        byte[] served = Files.readAllBytes(new File("stubs/server/data/files/star_img604.png").toPath());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        waitFor(() -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.get(sent.size() - 1).getAction()));
        assertEquals(saved.getPath(), sent.get(sent.size() - 1).getData().getPath());
        // The saved bytes must equal the served file exactly.
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));

        // wallpaper: cropped to the screen's shape, then previewed and set
        viewer.findViewById(R.id.iv_image_wallpaper_watch).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        // The cropper's save button comes from the common module's R.
        cropper.findViewById(com.quaviro.fangarden.common.R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The crop result is handed back to the viewer by hand; the viewer then starts the
        // preview.
        shadowOf(viewer).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        Intent preview = shadowOf(viewer).getNextStartedActivity();
        WallPaperActivity wallpaper = Robolectric.buildActivity(WallPaperActivity.class, preview).setup().get();
        wallpaper.findViewById(R.id.btn_set).performClick();
        waitFor(wallpaper::isFinishing);
        Bitmap set = shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper's size is the crop's requested output size, read from the same intent the
        // viewer sent.
        assertEquals(crop.intent.getIntExtra("outputX", 0), set.getWidth());
        assertEquals(crop.intent.getIntExtra("outputY", 0), set.getHeight());
        int pixel = set.getPixel(set.getWidth() / 2, set.getHeight() / 2);
        // The centre pixel only needs to be within 8 of each expected channel, which allows for
        // resampling.
        assertTrue(Math.abs(Color.red(pixel) - 0x8E) < 8 && Math.abs(Color.blue(pixel) - 0xAD) < 8);
    }

    // ---- the way there: Home with a saved login, then the star tile

    private StarHomeActicity openHub() throws Exception
    {
        // Builds Home through the shared openHome with user 1001's seeded token, then builds the
        // hub from the star tile's intent.
        HomeActivity homeScreen = openHome(1001, "seedtoken1001");
        homeScreen.findViewById(R.id.iv_home_to_star).performClick();
        Intent hub = shadowOf(homeScreen).getNextStartedActivity();
        assertEquals(StarHomeActicity.class.getName(), hub.getComponent().getClassName());
        return Robolectric.buildActivity(StarHomeActicity.class, hub).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static ListView listView(Activity activity, int id)
    {
        // The id names the pull-to-load wrapper; the list inside it holds the rows.
        return ((PullToLoadBase<ListView>) activity.findViewById(id)).getRefreshableView();
    }

    /** The row view at an adapter position, laid out by the list */
    private static View row(ListView list, int position)
    {
        // Measuring and laying out in a fixed 720 by 3200 box makes the list create its child
        // views, which do not exist before layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 3200);
        // Child index is position plus header count minus first visible position; position 0 with
        // one header and no scrolling is child 1.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private static CommentListAdapter comments(Activity detail)
    {
        // Both detail screens put a header in front of the comment adapter.
        return (CommentListAdapter) ((HeaderViewListAdapter) listView(detail, R.id.lv_commont_list).getAdapter())
                .getWrappedAdapter();
    }

    /** The comments the server holds on an item ("news:301"), newest first. */
    private List<JSONObject> stored(String on) throws Exception
    {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = mServer.store.seedObject("starhub").getJSONArray("comments");
        // Read backwards, so that items the server appended come out newest first.
        for (int i = all.length() - 1; i >= 0; i--)
            if (all.getJSONObject(i).getString("on").equals(on))
                out.add(all.getJSONObject(i));
        return out;
    }

    private JSONObject image(long id) throws Exception
    {
        return item("images", id);
    }

    private JSONObject trace(long id) throws Exception
    {
        return item("traces", id);
    }

    private JSONObject item(String kind, long id) throws Exception
    {
        JSONArray all = mServer.store.seedObject("starhub").getJSONArray(kind);
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getLong("id") == id)
                return all.getJSONObject(i);
        // Returns null when no item has that id.
        return null;
    }

    /** The calendar's cell of a day of the shown month. */
    private static DayCell dayCell(ViewGroup group, int day)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            // Only cells of the shown month count, so a day number from a neighbouring month is
            // skipped.
            if (child instanceof DayCell && ((DayCell) child).isActiveMonth() && ((DayCell) child).getDay() == day)
                return (DayCell) child;
            // Searches nested groups depth-first; the first match wins.
            if (child instanceof ViewGroup && dayCell((ViewGroup) child, day) != null)
                return dayCell((ViewGroup) child, day);
        }
        return null;
    }

    private static void tap(View view)
    {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (5, 5), in the view's own coordinates, make a short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Base of every stub file URL; the picture URLs in these tests are built from it.
     */
    private static final String FILES = "http://sapi.musicsite.example/files/";

    @SuppressWarnings("unchecked")
    private static GridView grid(Activity activity, int id)
    {
        return ((PullToLoadBase<GridView>) activity.findViewById(id)).getRefreshableView();
    }

    /** The cell view at an adapter position, laid out by the grid */
    private static View cell(GridView grid, int position)
    {
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 3200);
        // A grid has no headers, so the child index is the position minus the first visible
        // position.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    /** The gallery's page of the picture with that description. */
    private static View page(ViewPager pager, String description)
    {
        // Searches only the pages the pager has already made, so a page far from the current one
        // gives null.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (description.equals(text(pager.getChildAt(i), R.id.tv_image_intro)))
                return pager.getChildAt(i);
        return null;
    }

    /** The events (reqid) the statistics server has had, in order. */
    private List<String> stats()
    {
        List<String> out = new ArrayList<String>();
        JSONArray all = mServer.store.seedObject("starhub").optJSONArray("stats");
        // Each entry's reqid is one event, kept in the order the server received them.
        for (int i = 0; i < all.length(); i++)
            out.add(all.optJSONObject(i).optString("reqid"));
        return out;
    }
}
