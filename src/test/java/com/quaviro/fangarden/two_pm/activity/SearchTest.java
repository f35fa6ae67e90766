/*
 * Drives the search screen end to end under Robolectric against a StubServer. Each test reaches
 * SearchActivity through Home and acts on it with clicks, typed text and drags. It then polls with
 * waitFor until the list's adapter or a toast shows what the server's store holds. setUp resets
 * the app state and saves user 1001's login before any screen opens, so Home starts logged in. The
 * screen field keeps the controller of the latest SearchActivity so a test can pause and resume it
 * around a SearchListActivity it builds itself. The helpers at the end read only what the list
 * shows.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.acthelper.SearchListHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.openshare.ShareConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Search users from Home with user 1001's saved login: by nickname, same city, same fan club, weibo friends (job 23). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest
{
    /**
     * Started for each test; tests seed its store before opening a screen and read the store
     * afterwards to see what the app sent.
     */
    private StubServer server;

    /** The last search screen opened. */
    private ActivityController<SearchActivity> screen;

    @Before
    public void setUp() throws Exception
    {
        server = StubServer.start();
        // a new process: the app's singletons start again over this test's prefs and database
        newProcess();
        // SearchListHelper holds its instance in the static mHelper; nulling it by reflection
        // makes the next use build a new one over this test's state instead of keeping one built
        // in an earlier test.
        Field helper = SearchListHelper.class.getDeclaredField("mHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // A static header value; emptied so a value set during an earlier test does not ride along
        // on this test's requests.
        HttpUtils.OAUTH_BEARER_HEADER = "";
        // granted at install, as the manifest asks (the weibo sign-in page checks it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // No weibo token at the start, so the weibo test begins unbound and the bind dialog
        // appears.
        ShareConfig.setSina_token(null);
        FileController.getInstance().guideShown();
        // Must come before any openSearch, which waits for getSelfInfo to turn non-null.
        saveLogin(1001, "seedtoken1001");
    }

    @Test
    public void byNicknameWithHistory() throws Exception
    {
        SearchActivity search = openSearch();
        // A fresh screen shows the history label before anything is searched.
        assertTrue(search.findViewById(R.id.tv_history_record).isShown());
        TextView input = openSearchBox(search);

        // an empty keyword is refused on the screen
        input.setText("  ");
        // Two spaces count as empty: the refusal toast shows and the history stays up, so no
        // search was run.
        search.findViewById(R.id.search_go_button).performClick();
        assertEquals(search.getString(R.string.please_input_search_msg), toast());
        assertTrue(search.findViewById(R.id.tv_history_record).isShown());

        input.setText("阿");
        search.findViewById(R.id.search_go_button).performClick();
        // Polls until the adapter holds exactly one user, 阿泽; names skips any row that is not a
        // UserModel.
        waitFor(() -> names(search).equals(List.of("阿泽")));
        input.setText("没有这个人");
        search.findViewById(R.id.search_go_button).performClick();
        // A keyword with no match gives the no_data toast and leaves the adapter with zero rows.
        waitFor(() -> search.getString(R.string.no_data).equals(toast()));
        assertEquals(0, list(search).getAdapter().getCount());

        // the next visit offers both, newest first; a tap searches again, the last row clears them
        SearchActivity again = openSearch();
        ListView history = list(again);
        // History rows as laid out: newest keyword at 0, older at 1, and the delete row always
        // last.
        assertEquals(List.of("没有这个人", "阿", again.getString(R.string.search_history_text_delete)), texts(history));
        // Position 1 is "阿" (0 is "没有这个人"), so the tap reruns that search and writes 阿 back into
        // search_keywords.
        history.performItemClick(null, 1, 1);
        waitFor(() -> names(again).equals(List.of("阿泽")));
        assertEquals("阿", text(again, R.id.search_keywords));
        // a tap on a result row is the row's own, and starts no search from the old history
        list(again).performItemClick(null, 0, 0);
        assertEquals("阿", text(again, R.id.search_keywords));
        SearchActivity third = openSearch();
        // Three rows (two keywords plus delete), so position 2 is the delete row; the label is
        // shown again afterwards and the stored history is gone.
        list(third).performItemClick(null, 2, 2);
        assertTrue(third.findViewById(R.id.tv_history_record).isShown());
        assertNull(FileController.getInstance().getSearchText());
    }

    @Test
    public void sameCityLoadsMoreAndSameFanClub() throws Exception
    {
        // Seeds 12 users in 北京; only i = 0 and 1 get fanclubId 1, the other ten get 2. With 1001
        // also in 北京 that is 13 city matches: a first page of 10, then 3 more after the pull.
        for (int i = 0; i < 12; i++)
        {
            long uid = server.store.nextId();
            server.store.users.put(uid, new JSONObject().put("uid", uid).put("nickName", "北京粉" + i)
                    .put("location", "北京 朝阳").put("fanclubId", i < 2 ? 1 : 2));
        }
        SearchActivity search = openSearch();
        // The city button searches by 1001's own city, which lands in search_keywords.
        search.findViewById(R.id.iv_city).performClick();
        waitFor(() -> names(search).size() == 10);
        assertEquals("北京", text(search, R.id.search_keywords));
        // a pull up at the end brings the rest (1001 himself is in 北京 too)
        ListView list = list(search);
        // Selecting the last row and idling the looper brings the list to its end, so the drag
        // that follows counts as a load-more pull rather than a refresh.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Drags from y 900 up to y 200, a pull upwards on the list.
        drag(search.findViewById(R.id.search_list), 900, 200);
        waitFor(() -> names(search).size() == 13);
        // another city is chosen on the list screen
        search.findViewById(R.id.rl_change).performClick();
        // rl_change starts SearchListActivity with type SEARCH_CITY. Pausing the search controller
        // stands for the search screen going to the background while the test builds the list
        // screen from that intent.
        Intent change = shadowOf(search).getNextStartedActivity();
        screen.pause();
        assertEquals(SearchListHelper.SEARCH_CITY, change.getIntExtra("type", 0));
        SearchListActivity other = Robolectric.buildActivity(SearchListActivity.class, change).setup().get();
        other.findViewById(R.id.rl_change_city).performClick();
        // The picker dialog's content view holds the list as its first child.
        ListView cities = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Finds 上海's index in province_city rather than fixing a position, so the tap still lands
        // on 上海 if the array is reordered.
        int shanghai = java.util.Arrays.asList(other.getResources().getStringArray(R.array.province_city)).indexOf("上海");
        cities.performItemClick(null, shanghai, shanghai);
        waitFor(() -> names(other).equals(List.of("阿泽")));
        assertEquals("上海", text(other, R.id.title_bar));

        // back on the search screen: his own club (北京后援会), himself and two of the new fans
        other.finish();
        screen.resume();
        // 1001's club matches fanclubId 1, which only 北京粉0 and 北京粉1 got; 小星 comes first and the
        // other ten fans are left out.
        search.findViewById(R.id.iv_fans).performClick();
        waitFor(() -> names(search).equals(List.of("小星", "北京粉0", "北京粉1")));
        assertEquals("北京后援会", text(search, R.id.search_keywords));
        // another club on the list screen: the clubs come from the server then (his own needed none)
        search.findViewById(R.id.rl_change).performClick();
        Intent changeClub = shadowOf(search).getNextStartedActivity();
        screen.pause();
        SearchListActivity byClub = Robolectric.buildActivity(SearchListActivity.class, changeClub).setup().get();
        byClub.findViewById(R.id.rl_change_city).performClick();
        // While the club list is fetched, a ProgressDialog is the latest dialog. The poll waits
        // for a showing dialog that is not one, so the list read next is the picker.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ListView clubs = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Index 1 of the club list the server returned is 上海后援会; the same index is tapped next.
        assertEquals("上海后援会", clubs.getAdapter().getItem(1));
        clubs.performItemClick(null, 1, 1);
        waitFor(() -> names(byClub).contains("阿泽"));
        assertEquals("上海后援会", text(byClub, R.id.title_bar));
    }

    @Test
    public void weiboFriendsAfterBindingWeibo() throws Exception
    {
        // one more weibo friend has signed in to the app with weibo, and so has he himself
        long uid = server.store.nextId();
        // openUsers maps a "SINA:" key to an app uid: the new user is one key and 1001 himself is
        // another. The expected list leaves 1001 out and ends with the new user.
        server.store.users.put(uid, new JSONObject().put("uid", uid).put("nickName", "微博用户1900000003"));
        server.store.openUsers.put("SINA:1900000003", uid);
        server.store.openUsers.put("SINA:1900000004", 1001L);
        SearchActivity search = openSearch();
        // not bound yet: asked first, then bound
        search.findViewById(R.id.iv_weibo).performClick();
        // The right button agrees to bind; the poll then waits for the token that binding stores.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dlg_btn_right).performClick();
        waitFor(() -> ShareConfig.getSina_token() != null);

        // Bound now, so the same button searches instead of asking.
        search.findViewById(R.id.iv_weibo).performClick();
        // the app's users among his weibo friends, himself left out
        waitFor(() -> names(search).equals(List.of("阿泽", "官方账号", "微博用户1900000003")));
        // search_classify shows the weibo label once a weibo search has run.
        assertEquals(search.getString(R.string.search_weibo), text(search, R.id.search_classify));
    }

    @Test
    public void aRowFollowsAndOpensTheProfile() throws Exception
    {
        SearchActivity search = openSearch();
        TextView input = openSearchBox(search);
        input.setText("官方");
        search.findViewById(R.id.search_go_button).performClick();
        waitFor(() -> names(search).equals(List.of("官方账号")));
        View row = list(search).getChildAt(0);
        View follow = row.findViewById(R.id.iv_arrow);
        // 1001 does not follow 2001 yet, so the row shows the follow selector; getCreatedFromResId
        // tells the drawables apart.
        assertEquals(R.drawable.person_follow_btn_selector, shadowOf(follow.getBackground()).getCreatedFromResId());

        follow.performClick();
        // The server's store must record the follow before the button is checked.
        waitFor(() -> server.store.following(1001).contains(2001L));
        // Looks up row 0 again on each poll instead of reusing follow, so whatever view the list
        // shows at position 0 is the one checked for the unfollow selector.
        waitFor(() -> shadowOf(list(search).getChildAt(0).findViewById(R.id.iv_arrow).getBackground())
                .getCreatedFromResId() == R.drawable.person_unfollow_btn_selector);
        assertEquals(search.getString(R.string.person_add_focus_ok), toast());

        // A tap on the row body, not the button, starts PersonInfoActivity with person_id 2001.
        list(search).getChildAt(0).findViewById(R.id.search_layout).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2001L, profile.getLongExtra("person_id", 0));
    }

    // ---- the way there: Home, then its search button

    private SearchActivity openSearch() throws Exception
    {
        // Home must have loaded 1001's own info before its search button is tapped. Each call
        // replaces screen, so pause and resume always act on the latest search screen.
        HomeActivity home = openHome();
        waitFor(() -> UserDataController.getInstance().getSelfInfo() != null);
        home.findViewById(R.id.iv_home_go_search).performClick();
        screen = Robolectric.buildActivity(SearchActivity.class, nextStarted(home)).setup();
        return screen.get();
    }

    /** Taps the search box, which widens and then takes a keyword. */
    private static TextView openSearchBox(SearchActivity search) throws Exception
    {
        // The input is hidden until the box widens, so the method waits for isShown before handing
        // it back.
        search.findViewById(R.id.ll_search_box).performClick();
        TextView input = search.findViewById(R.id.search_content);
        waitFor(input::isShown);
        return input;
    }

    // ---- what the screen shows

    private static ListView list(Activity activity)
    {
        // search_list is a PullToLoadListView; the ListView inside it holds the adapter and the
        // rows.
        return ((PullToLoadListView) activity.findViewById(R.id.search_list)).getRefreshableView();
    }

    private static List<String> names(Activity activity)
    {
        // Only UserModel items count, so while history rows are listed the result is empty, and
        // other kinds of rows never reach the comparison.
        List<String> names = new ArrayList<String>();
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof UserModel)
                names.add(((UserModel) list.getAdapter().getItem(i)).getNickName());
        return names;
    }

    /** The history rows' texts as laid out. */
    private static List<String> texts(ListView list)
    {
        // Idling first lets the list lay out its children; only laid-out children are read, not
        // every adapter item.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.search_text)).getText().toString());
        return texts;
    }
}
