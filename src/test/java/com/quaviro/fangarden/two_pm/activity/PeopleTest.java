/*
 * Robolectric tests for the user-related screens: own and other users' profiles, follow and
 * unfollow, fans and following lists with paging, a verified user's group message, profile
 * editing, theme upload and the verified-user list. Each test starts a stub server, rebuilds the
 * app with `newProcess()`, signs in through `openHome` and walks the screens by clicking and
 * building the next activity from the recorded intent. Results from a child screen are fed back by
 * hand with `receiveResult`. The checks compare on-screen text, drawables and visibility with the
 * server store (`users`, `following`, `box`, `files`), which is read live as JSON objects. `rowOf`
 * finds a laid-out row by user id for both message and user lists.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.adapter.AbstractMsgAdapter;
import com.quaviro.fangarden.view.WheelView;
import com.quaviro.starapp.controller.UserDataController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;


import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** People: profiles, follow, fans and following, group message, edit my info, verified users (jobs 19-22, 27). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PeopleTest
{
    /**
     * Stub server for the current test; its `store` is seeded and inspected directly as JSON
     * collections.
     */
    private StubServer mServer;

    @Before
    public void setUp() throws Exception
    {
        mServer = StubServer.start();
        // a new process: the app's singletons are made again over this test's prefs and database
        newProcess();
    }

    @Test
    public void aProfileShowsTheUserAndHisMessages() throws Exception
    {
        HomeActivity home = openHome(1001, "seedtoken1001");
        PersonInfoActivity mine = openOwnProfile(home);
        assertEquals("小星", text(mine, R.id.tv_person_name));
        assertEquals("两年的粉丝", text(mine, R.id.tv_person_intro));
        assertEquals("北京后援会", text(mine, R.id.tv_person_from));
        // Own statuses come back newest first, as 29 then 25; `List.of` compares order as well as
        // contents.
        waitFor(() -> ids(mine).equals(List.of(29L, 25L)));
        // The follow toolbar is hidden on one's own profile and visible on another user's profile
        // (checked below).
        assertEquals(View.GONE, mine.findViewById(R.id.rl_person_toolbar).getVisibility());

        // another user, from the name on his row on the wall
        home.findViewById(R.id.iv_home_to_wall).performClick();
        MsgWallActivity wall = Robolectric.buildActivity(MsgWallActivity.class, nextStarted(home)).setup().get();
        ListView rows = ((PullToLoadListView) wall.findViewById(R.id.lv_wall_list)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() > 2);
        // `rowOf` finds the wall row of the first status by user 1002.
        View row = rowOf(rows, 1002);
        row.findViewById(R.id.tv_person_nick).performClick();
        PersonInfoActivity his = Robolectric.buildActivity(PersonInfoActivity.class, nextStarted(wall)).setup().get();
        waitFor(() -> ids(his).equals(List.of(30L, 28L, 27L, 24L)));
        assertEquals("阿泽", text(his, R.id.tv_title_mid));
        assertEquals("阿泽", text(his, R.id.tv_person_name));
        // User 1002 follows 2 users and has 1 fan in the seeded data.
        assertEquals("2", text(his, R.id.tv_person_num_focus));
        assertEquals("1", text(his, R.id.tv_person_num_fans));
        assertEquals(View.VISIBLE, his.findViewById(R.id.rl_person_toolbar).getVisibility());
    }

    @Test
    public void followAndUnfollowChangeTheButtonAndTheFansOnTheServer() throws Exception
    {
        // The profile is reached through user 1001's fans list, so 1002 follows 1001.
        PersonInfoActivity his = openProfileFromFans(openHome(1001, "seedtoken1001"), 1002);
        TextView button = his.findViewById(R.id.tv_person_menu_add);
        waitFor(() -> "1".equals(text(his, R.id.tv_person_num_fans)));
        // they follow each other
        assertEquals(R.drawable.person_btn_cancel_each_other_selector, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        waitFor(() -> "0".equals(text(his, R.id.tv_person_num_fans)));
        assertEquals(R.drawable.person_btn_add_selector, shadowOf(button.getBackground()).getCreatedFromResId());
        // The unfollow is checked on the server: 1002 is gone from 1001's following set.
        assertFalse(mServer.store.following(1001).contains(1002L));

        button.performClick();
        waitFor(() -> "1".equals(text(his, R.id.tv_person_num_fans)));
        assertEquals(R.drawable.person_btn_cancel_each_other_selector, shadowOf(button.getBackground()).getCreatedFromResId());
        assertTrue(mServer.store.following(1001).contains(1002L));
    }

    @Test
    public void fansAndFollowingListsLoadMore() throws Exception
    {
        // Each of the 25 new users gets a fresh id and follows 1001, making 26 fans together with
        // the seeded one.
        for (int i = 0; i < 25; i++)
        {
            long uid = mServer.store.nextId();
            mServer.store.users.put(uid, new JSONObject().put("uid", uid).put("nickName", "粉丝" + i));
            mServer.store.following(uid).add(1001L);
        }
        HomeActivity home = openHome(1001, "seedtoken1001");
        PersonInfoActivity mine = openOwnProfile(home);
        waitFor(() -> "26".equals(text(mine, R.id.tv_person_num_fans)));

        mine.findViewById(R.id.tv_person_num_fans).performClick();
        RelationshipActivity fans = Robolectric.buildActivity(RelationshipActivity.class, nextStarted(mine)).setup().get();
        PullToLoadListView pull = fans.findViewById(R.id.lv_person_list);
        // The first page of the fans list holds 20 rows, leaving 6 for the pull-up.
        waitFor(() -> pull.getRefreshableView().getAdapter().getCount() == 20);
        // a pull up at the end brings the rest
        ListView list = pull.getRefreshableView();
        // The list is scrolled to its end and the looper is drained before the upward drag, so the
        // gesture acts as a load-more.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(pull, 900, 200);
        waitFor(() -> list.getAdapter().getCount() == 26);
        // not a verified user: no group message
        assertEquals(View.INVISIBLE, fans.findViewById(R.id.btn_title_send).getVisibility());

        mine.findViewById(R.id.tv_person_num_focus).performClick();
        RelationshipActivity following = Robolectric.buildActivity(RelationshipActivity.class, nextStarted(mine)).setup().get();
        ListView followed = ((PullToLoadListView) following.findViewById(R.id.lv_person_list)).getRefreshableView();
        // User 1001 follows only 1002.
        waitFor(() -> followed.getAdapter().getCount() == 1);
        assertEquals("阿泽", ((TextView) rowOf(followed, 1002).findViewById(R.id.tv_user_name)).getText().toString());
    }

    @Test
    public void aVerifiedUserSendsAMessageToAllHisFans() throws Exception
    {
        // Verified user 2001 signs in with a freshly issued token.
        HomeActivity home = openHome(2001, mServer.store.newToken(2001));
        PersonInfoActivity mine = openOwnProfile(home);
        waitFor(() -> "1".equals(text(mine, R.id.tv_person_num_fans)));
        mine.findViewById(R.id.tv_person_num_fans).performClick();
        RelationshipActivity fans = Robolectric.buildActivity(RelationshipActivity.class, nextStarted(mine)).setup().get();
        View send = fans.findViewById(R.id.btn_title_send);
        // The group-send button becomes visible only after the screen has the user's details, so
        // the test waits for it.
        waitFor(() -> send.getVisibility() == View.VISIBLE);

        send.performClick();
        SendMsgActivity screen = Robolectric.buildActivity(SendMsgActivity.class, nextStarted(fans)).setup().get();
        ((TextView) screen.findViewById(R.id.et_info_content)).setText("周末见");
        screen.findViewById(R.id.iv_title_right).performClick();
        // The send screen finishing is the signal that the send completed.
        waitFor(screen::isFinishing);

        // in the box of his fan
        JSONObject sent = mServer.store.box.get(1002L).get(0);
        assertEquals(2001L, sent.getJSONObject("user").getLong("uid"));
        assertEquals("groupSend", sent.getString("source"));
        assertEquals("周末见", sent.getJSONObject("data").getString("msg"));
    }

    @Test
    public void editMyInfoChangesTheProfile() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonInfoActivity mine = openOwnProfile(openHome(1001, "seedtoken1001"));
        mine.findViewById(R.id.btn_person_detail).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(mine).getNextStartedActivityForResult();
        EditMyInfoActivity edit = Robolectric.buildActivity(EditMyInfoActivity.class, toEdit.intent).setup().get();
        // `me` is the live server object, so later checks on it see the saved edits.
        JSONObject me = mServer.store.user(1001);

        // nickname: an empty one is refused on the screen, a new one is saved
        edit.findViewById(R.id.rl_person_name).performClick();
        ShadowActivity.IntentForResult toName = shadowOf(edit).getNextStartedActivityForResult();
        EditDetailActivity name = Robolectric.buildActivity(EditDetailActivity.class, toName.intent).setup().get();
        TextView field = name.findViewById(R.id.ll_edit_name).findViewById(R.id.et_content);
        assertEquals("小星", field.getText().toString());
        field.setText("");
        name.findViewById(R.id.iv_title_right).performClick();
        assertEquals(name.getString(R.string.over_content_name), toast());
        // An empty nickname shows the `over_content_name` toast and keeps the editor open.
        assertFalse(name.isFinishing());
        field.setText("星星");
        name.findViewById(R.id.iv_title_right).performClick();
        waitFor(name::isFinishing);
        // The editor's result is delivered to the edit screen by hand, because Robolectric does
        // not deliver it.
        shadowOf(edit).receiveResult(toName.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("星星", text(edit, R.id.tv_person_name));
        assertEquals("星星", me.getString("nickName"));

        // city: the next province on the wheel and its first city
        edit.findViewById(R.id.rl_person_location).performClick();
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelView province = cities.findViewById(com.quaviro.fangarden.common.R.id.wheel_province);
        // Dragging the province wheel up by 40dp (converted with the display density) moves it to
        // the next province.
        drag(province, 100, 100 - (int) (40 * edit.getResources().getDisplayMetrics().density));
        cities.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The city choice is saved on the server as "天津 和平", the province and its first city
        // joined by a space.
        waitFor(() -> "天津 和平".equals(me.optString("location")));
        waitFor(() -> "天津 和平".equals(text(edit, R.id.tv_person_location)));

        // fan club: chosen from the server's list
        edit.findViewById(R.id.rl_person_from).performClick();
        // (the loading dialog shows first, while the list comes from the server)
        waitFor(() -> ShadowDialog.getLatestDialog() != cities && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog clubs = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("上海后援会", clubs.getListView().getAdapter().getItem(1));
        shadowOf(clubs).clickOnItem(1);
        // Picking item 1 stores `fanclubId` 2 on the server.
        waitFor(() -> me.optLong("fanclubId") == 2);
        waitFor(() -> "上海后援会".equals(text(edit, R.id.tv_person_from)));

        // avatar: a picture from the gallery, cropped, uploaded and set
        edit.findViewById(R.id.iv_person_avatar).performClick();
        // The looper is drained so the picture-source chooser is shown before its button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.btn_select_pic).performClick();
        pickPicture(edit, 120, 80, Color.GREEN);
        // The avatar counts as uploaded once `largeAvatar` holds the store's file URL, which
        // begins with the files prefix followed by "1".
        waitFor(() -> me.optString("largeAvatar").startsWith("http://sapi.musicsite.example/files/1"));
        // The part of the URL after the files prefix is the key into `store.files`, whose bytes
        // must not be empty.
        String file = me.getString("largeAvatar").substring("http://sapi.musicsite.example/files/".length());
        assertTrue(mServer.store.files.get(file).length > 0);

        // back on the profile, it shows the new values
        edit.findViewById(R.id.iv_title_left).performClick();
        // A cancelled result with no data still has to refresh the profile with the new name and
        // fan club.
        shadowOf(mine).receiveResult(toEdit.intent, Activity.RESULT_CANCELED, null);
        assertEquals("星星", text(mine, R.id.tv_person_name));
        assertEquals("上海后援会", text(mine, R.id.tv_person_from));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOfficialThemeIsUploadedAndShownInTheHeader() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PersonInfoActivity mine = openOwnProfile(openHome(1001, "seedtoken1001"));
        mine.findViewById(R.id.tv_person_back).performClick();
        idle();
        mine.findViewById(R.id.btn_official_theme).performClick();
        ShadowActivity.IntentForResult toThemes = shadowOf(mine).getNextStartedActivityForResult();
        OfficialThemeActivity themes = Robolectric.buildActivity(OfficialThemeActivity.class, toThemes.intent).setup().get();
        // the second tile: user_info_top_bg_2, blue
        themes.findViewById(R.id.official_theme_btn_1).performClick();
        shadowOf(mine).receiveResult(toThemes.intent, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());

        JSONObject me = mServer.store.user(1001);
        // The chosen theme is uploaded and stored as the user's `bgImage`, a URL under the files
        // prefix.
        waitFor(() -> me.optString("bgImage").startsWith("http://sapi.musicsite.example/files/"));
        assertTrue(mServer.store.files.get(me.getString("bgImage").substring("http://sapi.musicsite.example/files/".length())).length > 0);
        waitFor(() -> {
            Drawable shown = ((ImageView) mine.findViewById(R.id.iv_person_back)).getDrawable();
            // Until the header holds a `BitmapDrawable`, the check returns `false`, so the wait
            // keeps going.
            if (!(shown instanceof BitmapDrawable))
                return false;
            Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
            int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // Each channel must be within 8 of the expected color, which allows for re-encoding.
            return Math.abs(Color.red(pixel) - 0x5A) < 8 && Math.abs(Color.green(pixel) - 0x8F) < 8 && Math.abs(Color.blue(pixel) - 0xD8) < 8;
        });
    }

    @Test
    public void verifiedUsersAreListedAndLeadToTheirProfiles() throws Exception
    {
        HomeActivity home = openHome(1001, "seedtoken1001");
        home.findViewById(R.id.iv_home_to_star).performClick();
        // The activity class name is spelled `StarHomeActicity`.
        StarHomeActicity star = Robolectric.buildActivity(StarHomeActicity.class, nextStarted(home)).setup().get();
        star.findViewById(R.id.iv_title_right).performClick();
        VerifyListActivity verified = Robolectric.buildActivity(VerifyListActivity.class, nextStarted(star)).setup().get();
        ListView list = ((PullToLoadListView) verified.findViewById(R.id.lv_star_list)).getRefreshableView();
        // User 2001 is the only verified user.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = rowOf(list, 2001);
        assertEquals("官方账号", ((TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_user_verify).getVisibility());

        row.findViewById(R.id.ll_person_layout).performClick();
        Intent profile = nextStarted(verified);
        assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries `PERSON_ID` 2001; the default of 0 makes a missing extra fail
        // the assertion.
        assertEquals(2001L, profile.getLongExtra(PersonInfoActivity.PERSON_ID, 0));
    }

    // ---- the way there: Home with a saved login (Screens.openHome)

    private PersonInfoActivity openOwnProfile(HomeActivity home) throws Exception
    {
        home.findViewById(R.id.iv_home_go_info).performClick();
        return Robolectric.buildActivity(PersonInfoActivity.class, nextStarted(home)).setup().get();
    }

    /** From the user's own fans, the row of one of them. */
    private PersonInfoActivity openProfileFromFans(HomeActivity home, long uid) throws Exception
    {
        PersonInfoActivity mine = openOwnProfile(home);
        // User 1001's info must be loaded before the fans list opens.
        waitFor(() -> UserDataController.getInstance().getUserInfo(1001) != null);
        mine.findViewById(R.id.tv_person_num_fans).performClick();
        RelationshipActivity fans = Robolectric.buildActivity(RelationshipActivity.class, nextStarted(mine)).setup().get();
        ListView list = ((PullToLoadListView) fans.findViewById(R.id.lv_person_list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The click goes to the row's `ll_person_layout`, the part that opens a profile.
        rowOf(list, uid).findViewById(R.id.ll_person_layout).performClick();
        return Robolectric.buildActivity(PersonInfoActivity.class, nextStarted(fans)).setup().get();
    }

    // ---- what the screens show

    private static List<Long> ids(PersonInfoActivity profile)
    {
        // Ids are kept in adapter order so that callers can assert the newest-first order.
        ListView list = ((PullToLoadListView) profile.findViewById(R.id.lv_person_msgs)).getRefreshableView();
        AbstractMsgAdapter rows = (AbstractMsgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < rows.getCount(); i++)
            ids.add(rows.getItem(i).getMsg().getMsgId());
        return ids;
    }

    /** The laid-out row of a user's message (AbstractMsgAdapter items) or a user (PersonAdapter items). */
    private static View rowOf(ListView list, long uid)
    {
        // The looper is drained so the rows are laid out before children are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = list.getAdapter();
        // The loop starts past the headers, because the list's own adapter counts header views in
        // its positions.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++)
        {
            Object item = adapter.getItem(i);
            // Message items are matched by their author, user items by their own uid.
            long id = item instanceof com.quaviro.starapp.entity.MsgItem
                    ? ((com.quaviro.starapp.entity.MsgItem) item).getMsg().getUserId()
                    : ((com.quaviro.starapp.database.UserModel) item).getUid();
            if (id == uid)
                return list.getChildAt(i - list.getFirstVisiblePosition());
        }
        // When no row matches, the test fails here; the `return null` only satisfies the compiler.
        fail("no row of " + uid);
        return null;
    }
}
