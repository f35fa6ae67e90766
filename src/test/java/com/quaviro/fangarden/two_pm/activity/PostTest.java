/*
 * Exercises the post screen opened from the wall's title button, checking each send against a stub
 * server's stored statuses and files. One test writes text with a face and an @mention chosen in
 * the picker screen; another attaches a cropped gallery picture and a voice take whose file the
 * test writes itself; another picks a place, recreates the screen and checks the draft survives.
 * Results between screens are delivered by hand with receiveResult, and pullDown drags the wall so
 * it refreshes and shows the new status under the pinned one, at index 1.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.adapter.AbstractMsgAdapter;
import com.quaviro.starapp.utils.SaveUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import stubserver.StubServer;

/** Posting from the wall: text with a face and an @mention, a photo and a voice, a place (jobs 12, 24, 46). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PostTest
{
    private StubServer mServer;

    @Before
    public void setUp() throws Exception
    {
        mServer = StubServer.start();
        newProcess();
        // Storage is mounted for every test, for the media files the tests write and the screen
        // reads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void textWithAFaceAndAMentionTopsTheWall() throws Exception
    {
        MsgWallActivity wall = openWall();
        ActivityController<UploadMsgActivity> screen = openPost(wall);
        UploadMsgActivity post = screen.get();
        // The count before posting, so exactly one new status can be checked.
        int stored = mServer.store.statuses.size();

        // nothing written: refused before any request
        post.findViewById(R.id.iv_title_right).performClick();
        assertEquals("请输入内容", toast());
        // After the refusal the screen stays open.
        assertFalse(post.isFinishing());

        EditText text = (EditText) post.findViewById(R.id.et_info_content);
        text.append("今天好开心");
        post.findViewById(R.id.iv_add_facemode).performClick();
        idle();
        GridView faces = (GridView) post.findViewById(R.id.gv_faces);
        // Tapping the first face inserts it as a single ImageSpan; the text later shows it in its
        // bracketed form.
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);

        // a typed "@" opens the picker: recent contacts, then a search by nickname
        text.append("@");
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(35, pick.requestCode);
        AlertSearchActivity search = Robolectric.buildActivity(AlertSearchActivity.class, pick.intent).setup().get();
        ListView people = ((PullToLoadListView) search.findViewById(R.id.search_list)).getRefreshableView();
        // With no query the picker lists recent contacts, the first being 阿泽.
        waitFor(() -> people.getAdapter().getCount() > 0);
        assertEquals("阿泽", text(people.getAdapter().getView(0, null, people), R.id.tv_user_name));
        ((EditText) search.findViewById(R.id.search_content)).setText("官方");
        ((EditText) search.findViewById(R.id.search_content)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // getView with no convertView builds a fresh row on each poll, so it shows the adapter's
        // current first item.
        waitFor(() -> "官方账号".equals(text(people.getAdapter().getView(0, null, people), R.id.tv_user_name)));
        people.getAdapter().getView(0, null, people).performClick();
        assertTrue(search.isFinishing());
        // The picker's result code and data intent are passed back to the post screen by hand.
        shadowOf(post).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The chosen nickname is written as "@" plus the name and a trailing space, after the
        // face.
        assertEquals("今天好开心[白眼] @官方账号 ", text.getText().toString());
        // an "@" typed inside the text opens the picker too, and is taken out again
        text.getText().insert(2, "@");
        assertEquals(35, shadowOf(post).getNextStartedActivityForResult().requestCode);
        // The text is unchanged from before the stray "@".
        assertEquals("今天好开心[白眼] @官方账号 ", text.getText().toString());

        post.findViewById(R.id.iv_title_right).performClick();
        waitFor(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        assertEquals(stored + 1, mServer.store.statuses.size());
        JSONObject status = mServer.store.statuses.get(0);
        // The stored text drops the trailing space, and the mentioned user's uid 2001 is stored
        // separately under mentions.
        assertEquals("今天好开心[白眼] @官方账号", status.getString("text"));
        assertEquals(2001L, status.getJSONArray("mentions").getJSONObject(0).getLong("uid"));

        // back on the wall a pull down brings it to the top, under the pinned message
        shadowOf(wall).receiveResult(shadowOf(wall).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AbstractMsgAdapter rows = rows(wall);
        pullDown(wall);
        // Index 1, because index 0 holds the pinned message.
        waitFor(() -> rows.getItem(1).getMsg().getMsgId() == status.optLong("id"));
        assertEquals("今天好开心[白眼] @官方账号", rows.getItem(1).getMsg().getContent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoAndAVoiceAreUploadedThenPosted() throws Exception
    {
        UploadMsgActivity post = openPost(openWall()).get();

        // the gallery hands back a 400x300 picture; the crop screen keeps its centred square
        post.findViewById(R.id.iv_add_photo).performClick();
        idle();
        post.findViewById(R.id.iv_select_pic).performClick();
        pickPicture(post, 400, 300, Color.RED);

        // a voice: the record button held for a second while the recorder writes its file
        post.findViewById(R.id.iv_add_audio).performClick();
        idle();
        View record = post.findViewById(R.id.iv_discuss_record);
        touch(record, MotionEvent.ACTION_DOWN);
        // Touch down makes the recorder create its file; newest() picks it as the latest ".aac"
        // file in the media folder.
        File recording = newest(new File(SaveUtils.createMediaPath(3)).getParentFile(), ".aac");
        // A header saying 1000 ms, so the take reads as one second.
        byte[] voice = recording(1000);
        try (FileOutputStream out = new FileOutputStream(recording))
        {
            out.write(voice);
        }
        Thread.sleep(1100);   // the recorder times a take by the wall clock
        touch(record, MotionEvent.ACTION_UP);
        // The recording panel's time label shows the one-second take.
        assertEquals("1/120\"", text(post.findViewById(R.id.in_recording), R.id.tv_record_time));

        ((EditText) post.findViewById(R.id.et_info_content)).setText("现场");
        post.findViewById(R.id.iv_title_right).performClick();
        waitFor(post::isFinishing);
        JSONObject status = mServer.store.statuses.get(0);
        assertEquals("现场", status.getString("text"));
        // the server kept the cut it was asked for, and the recording with its length
        Bitmap kept = android.graphics.BitmapFactory.decodeByteArray(file(status.getString("originalPic")), 0,
                file(status.getString("originalPic")).length);
        assertEquals(300, kept.getWidth());
        assertEquals(300, kept.getHeight());
        assertEquals(Color.RED, kept.getPixel(0, 0));
        // The uploaded recording is byte for byte the file the test wrote.
        assertTrue(java.util.Arrays.equals(voice, file(status.getString("audioUrl"))));
        assertEquals(1, status.getInt("audioDuration"));
    }

    @Test
    public void aPlaceIsKeptInTheDraftPostedAndShownFromTheRow() throws Exception
    {
        // the device knows where it is
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MsgWallActivity wall = openWall();
        ActivityController<UploadMsgActivity> screen = openPost(wall);
        UploadMsgActivity post = screen.get();
        ((EditText) post.findViewById(R.id.et_info_content)).append("等他们下班");
        post.findViewById(R.id.iv_add_gpsinfo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(16, pick.requestCode);
        LocationActivity map = Robolectric.buildActivity(LocationActivity.class, pick.intent).setup().get();
        ListView places = (ListView) map.findViewById(R.id.lv_locations);
        // The place picker starts with five places near the fix.
        waitFor(() -> places.getAdapter().getCount() == 5);
        // a search for nothing finds nothing, and the picker is free again
        map.findViewById(R.id.iv_search_btn).performClick();
        // An empty search ends with its latest dialog dismissed, after which a place can be
        // chosen.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        places.performItemClick(null, 1, 0);
        // The chosen place's text is read from a fresh row so later screens can be compared with
        // it.
        String place = text(places.getAdapter().getView(1, null, places), R.id.tv_pos_info);
        map.findViewById(R.id.iv_title_right).performClick();
        shadowOf(post).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals(place, text(post.findViewById(R.id.act_root_allview), R.id.tv_upload_location));

        // the screen is made again (e.g. turned): the draft keeps its text and place
        post = screen.recreate().get();
        assertEquals("等他们下班", text(post.findViewById(R.id.act_root_allview), R.id.et_info_content));
        assertEquals(place, text(post.findViewById(R.id.act_root_allview), R.id.tv_upload_location));
        post.findViewById(R.id.iv_title_right).performClick();
        // An effectively final copy of post, needed because post is reassigned and lambdas cannot
        // capture it.
        UploadMsgActivity sent = post;
        waitFor(sent::isFinishing);
        JSONObject geo = mServer.store.statuses.get(0).getJSONObject("geo");
        assertEquals(place, geo.getString("location"));
        // The stored latitude is compared with the fix plus a fixed offset, within 0.0001.
        assertEquals(39.9087 + 0.0018, geo.getDouble("lat"), 0.0001);

        // on the wall the row names the place, and opens it on the map
        pullDown(wall);
        ListView list = ((PullToLoadListView) wall.findViewById(R.id.lv_wall_list)).getRefreshableView();
        // The new status must sit at index 1 and at least three children must be laid out, so
        // getChildAt(2) below exists; it is read as the new row.
        waitFor(() -> rows(wall).getItem(1).getMsg().getMsgId() == mServer.store.statuses.get(0).optLong("id")
                && list.getChildCount() > 2);
        TextView shown = (TextView) list.getChildAt(2).findViewById(R.id.ll_org_text).findViewById(R.id.tv_info_location);
        assertEquals(place, shown.getText().toString());
        shown.performClick();
        Intent open = shadowOf(wall).getNextStartedActivity();
        assertEquals(LocationShowActivity.class.getName(), open.getComponent().getClassName());
        LocationShowActivity onMap = Robolectric.buildActivity(LocationShowActivity.class, open).setup().get();
        // The map screen shows the place's name.
        assertEquals(place, text(onMap.findViewById(R.id.bmapView), R.id.tv_location_name));
    }

    // ---- the way there: Home with user 1001's saved login, the wall, its post button

    private MsgWallActivity openWall() throws Exception
    {
        HomeActivity home = openHome(1001, "seedtoken1001");
        home.findViewById(R.id.iv_home_to_wall).performClick();
        MsgWallActivity wall = Robolectric.buildActivity(MsgWallActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits until the wall has loaded rows, so callers can read and refresh them.
        waitFor(() -> rows(wall).getCount() > 0);
        return wall;
    }

    private static ActivityController<UploadMsgActivity> openPost(MsgWallActivity wall)
    {
        wall.findViewById(R.id.iv_title_right).performClick();
        // peek leaves the request queued, so the first test can take it later with
        // getNextStartedActivityForResult to answer it.
        ShadowActivity.IntentForResult post = shadowOf(wall).peekNextStartedActivityForResult();
        assertEquals(19, post.requestCode);
        // The controller is returned rather than the activity so a test can recreate the screen.
        return Robolectric.buildActivity(UploadMsgActivity.class, post.intent).setup();
    }

    private static AbstractMsgAdapter rows(Activity wall)
    {
        ListView list = ((PullToLoadListView) wall.findViewById(R.id.lv_wall_list)).getRefreshableView();
        return (AbstractMsgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void pullDown(Activity wall)
    {
        // The drag goes to the pull-to-load wrapper, not its inner list, since the wrapper handles
        // the pull.
        View pull = wall.findViewById(R.id.lv_wall_list);
        long down = SystemClock.uptimeMillis();
        // Starts at y 200 and moves down 35 px a step, reaching 200 + 700 = 900 after 20 steps,
        // where it is released.
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 20; i++)
            pull.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 100, 200 + 35 * i, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    private static void touch(View view, int action)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    // ---- what the device and the server hold

    /** What a recorder writes: a 3GP file, here just its file type and movie header (ms long). */
    private static byte[] recording(int ms)
    {
        // 140 bytes: a 24-byte file-type box, an 8-byte movie box header and a 108-byte movie
        // header; the unwritten tail stays zero.
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108);
        // The file-type box: its size, a brand, a zero minor version and one compatible brand.
        b.putInt(24).put("ftyp3gp4".getBytes()).putInt(0).put("isom3gp4".getBytes());
        // The movie box's size 116 covers its own header plus the 108-byte movie header; after
        // that header's version, flags and two times (all zero) come a time scale of 1000 and the
        // duration in ms.
        b.putInt(8 + 108).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(ms);
        return b.array();
    }

    private static File newest(File dir, String suffix)
    {
        // Returns null when no name ends with the suffix; with equal times, >= keeps the
        // later-listed file.
        File newest = null;
        for (File f : dir.listFiles())
            if (f.getName().endsWith(suffix) && (newest == null || f.lastModified() >= newest.lastModified()))
                newest = f;
        return newest;
    }

    private byte[] file(String url)
    {
        // The store keys files by name, which is the text after the URL's last slash.
        return mServer.store.files.get(url.substring(url.lastIndexOf('/') + 1));
    }
}
