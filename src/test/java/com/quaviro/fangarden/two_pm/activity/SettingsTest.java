/*
 * Walks the settings screen and its sub-screens, plus sharing a wall message, against a stub
 * server, with user 1001's login saved before each test. Switch screens are read through state(),
 * which maps each button's background drawable to "on" or "off"; persistence is checked by
 * building a fresh activity of the same class, once after clearing the cached static token by
 * reflection. Other tests follow feedback into the seeded settings object, the update check
 * through a started UpdateService to its install intent, and share credit through the live user
 * record, including a credit handler that always fails.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.service.UpdateService;
import com.quaviro.fangarden.two_pm.wxapi.WXEntryActivity;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.tools.openshare.Config;
import com.quaviro.tools.openshare.ShareConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

/** The settings screen from Home with user 1001's saved login, and sharing a wall message. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = StubServer.start();
        // a new process: the app's singletons and static share state start again over this test's prefs
        newProcess();
        // granted at install, as the manifest asks (the weibo sign-in page checks it)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // The share test reads both values, so each test starts with no cached token and an empty
        // share picture URL.
        ShareConfig.setSina_token(null);
        Config.AD_PIC_URL = "";
        FileController.getInstance().guideShown();
        // Saves user 1001's token so every openHome() call starts logged in.
        saveLogin(1001, "seedtoken1001");
    }

    @Test
    public void shareAccountsBindAndUnbindAndTheStateStays() throws Exception
    {
        Activity shareSet = open(openSettings(), R.id.rl_setting_share, ShareSetActivity.class);
        int[] buttons = { R.id.share_set_sina_btn, R.id.share_set_tecent_btn, R.id.share_set_renren_btn };
        // All three accounts start unbound.
        waitFor(() -> state(shareSet, buttons).equals("off off off"));
        for (int button : buttons)
            shareSet.findViewById(button).performClick();
        waitFor(() -> state(shareSet, buttons).equals("on on on"));
        // still bound after the app starts again
        Field sina = ShareConfig.class.getDeclaredField("mSina_token");
        sina.setAccessible(true);
        sina.set(null, null);
        Activity again = Robolectric.buildActivity(ShareSetActivity.class).setup().get();
        waitFor(() -> state(again, buttons).equals("on on on"));

        // unbinding asks first; cancel keeps the binding, ok drops it
        again.findViewById(R.id.share_set_sina_btn).performClick();
        // The left button cancels and leaves the first account bound; the right button confirms
        // and unbinds the second, giving "on off on".
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dlg_btn_left).performClick();
        again.findViewById(R.id.share_set_tecent_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dlg_btn_right).performClick();
        assertEquals("on off on", state(again, buttons));
        // A third screen shows the same state, so the unbinding was stored too.
        Activity third = Robolectric.buildActivity(ShareSetActivity.class).setup().get();
        waitFor(() -> state(third, buttons).equals("on off on"));
    }

    @Test
    public void pushSwitchesAreKept() throws Exception
    {
        Activity push = open(openSettings(), R.id.rl_setting_push, PushSetActivity.class);
        int[] buttons = { R.id.push_set_all_btn, R.id.push_set_chat_btn, R.id.push_set_msg_btn, R.id.push_set_app_btn,
                R.id.push_set_upgrade_btn, R.id.push_set_sound_btn };
        // All six switches start on.
        assertEquals("on on on on on on", state(push, buttons));
        push.findViewById(R.id.push_set_chat_btn).performClick();
        assertEquals("on off on on on on", state(push, buttons));
        // the master switch turns every kind off, and on again with the first kind turned on
        push.findViewById(R.id.push_set_all_btn).performClick();
        assertEquals("off off off off off off", state(push, buttons));
        // A new screen shows all off, so the master switch's change was stored.
        Activity again = Robolectric.buildActivity(PushSetActivity.class).setup().get();
        assertEquals("off off off off off off", state(again, buttons));
        again.findViewById(R.id.push_set_sound_btn).performClick();
        // Turning sound on also turns the master switch back on, while the other kinds stay off.
        assertEquals("on off off off off on", state(again, buttons));
        // The PushController singleton reports the same states the switches show.
        assertTrue(PushController.getInstance().isSoundOn());
        assertFalse(PushController.getInstance().isChatOn());
    }

    @Test
    public void guideWebPagesAndAbout() throws Exception
    {
        SettingActivity settings = openSettings();
        Activity guide = open(settings, R.id.rl_setting_guide, GuideActivity.class);
        guide.findViewById(R.id.tv_start).performClick();
        // The start button finishes the guide screen.
        assertTrue(guide.isFinishing());

        Activity rule = open(settings, R.id.rl_setting_jifen, WebViewActivity.class);
        WebView page = (WebView) rule.findViewById(R.id.webview_news);
        assertEquals("http://sapi.starfan.example/artist/rule", shadowOf(page).getLastLoadedUrl());
        // The page's text is fetched separately with page(), since the WebView only records the
        // URL it was given.
        assertTrue(page(shadowOf(page).getLastLoadedUrl(), null).contains("分享一条消息得2分"));
        Activity copyright = open(settings, R.id.rl_setting_copyright, WebViewActivity.class);
        page = (WebView) copyright.findViewById(R.id.webview_news);
        assertEquals("http://sapi.starfan.example/artist/copyright", shadowOf(page).getLastLoadedUrl());
        assertTrue(page(shadowOf(page).getLastLoadedUrl(), null).contains("未经许可请勿转载"));

        Activity about = open(settings, R.id.rl_setting_version, AboutActivity.class);
        // The about screen's version text contains "1.0".
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains("1.0"));
    }

    @Test
    public void feedbackIsSentAndEmptyContentRefused() throws Exception
    {
        Activity feedback = open(openSettings(), R.id.rl_setting_suggest, FeedBackActivity.class);
        // The seeded feedback array is live, so its length counts feedback the server has
        // received.
        JSONArray kept = server.store.seedObject("settings").getJSONArray("feedback");
        ((EditText) feedback.findViewById(R.id.feed_email_text)).setText("star@fans.example");
        feedback.findViewById(R.id.iv_title_right).performClick();
        assertEquals(feedback.getString(R.string.feedback_content_none), toast());
        // A pause so that any request sent by mistake would have reached the store before the
        // check.
        Thread.sleep(300);
        assertEquals(0, kept.length());

        ((EditText) feedback.findViewById(R.id.feed_content_text)).setText("希望能多发些照片");
        feedback.findViewById(R.id.iv_title_right).performClick();
        waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.send_ok), toast());
        assertEquals(1, kept.length());
        assertEquals("希望能多发些照片", kept.getJSONObject(0).getString("content"));
        assertEquals("star@fans.example", kept.getJSONObject(0).getString("email"));
        // The feedback carries the logged-in user's id.
        assertEquals(1001, kept.getJSONObject(0).getLong("uid"));
    }

    @Test
    public void aNewerVersionIsDownloadedAndTheSameOneIsTheNewest() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.rl_setting_check).performClick();
        // No dialog exists until the server answers, hence the null check before looking up the
        // title view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_dlg_title) != null);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) asked.findViewById(R.id.share_dlg_title)).getText().toString().contains("V1.1"));
        assertTrue(((TextView) asked.findViewById(R.id.share_dlg_content)).getText().toString()
                .contains("分享到微信朋友圈\n修复"));
        // The right button accepts the download.
        asked.findViewById(R.id.share_dlg_btn_right).performClick();
        Intent start;
        do
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services may have been started too, so started intents are drained until
        // UpdateService's turns up or none are left.
        while (start != null && (start.getComponent() == null
                || !UpdateService.class.getName().equals(start.getComponent().getClassName())));
        assertNotNull(start);

        // the service downloads the file the server names, with a progress notification, then opens it
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create();
        // create then startCommand with flags 0 and start id 1 runs the download.
        service.startCommand(0, 1);
        Intent[] install = new Intent[1];
        // A one-element array lets the lambda hand the intent it found back to the test.
        waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        assertEquals("fangarden_1.1.apk", apk.getName());
        // The downloaded file equals the bytes the server holds under that name.
        assertTrue(Arrays.equals(server.store.files.get("fangarden_1.1.apk"), Files.readAllBytes(apk.toPath())));
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's remote view is inflated against the settings screen to read its
        // texts.
        View shown = shadowOf(notifications).getAllNotifications().get(0).contentView.apply(settings, null);
        assertEquals("正在下载 V1.1", ((TextView) shown.findViewById(R.id.tv_download_title)).getText().toString());
        assertEquals(settings.getString(R.string.download_finish),
                ((TextView) shown.findViewById(R.id.tv_download_success)).getText().toString());

        // with the same version the server has, the check says it is the newest
        JSONObject release = server.store.seedObject("settings").getJSONObject("release");
        // The seeded release is edited in place, so the next check sees the version it already
        // has.
        release.put("newVersion", release.getString("currentVersion"));
        SettingActivity again = openSettings();
        again.findViewById(R.id.rl_setting_check).performClick();
        waitFor(() -> again.getString(R.string.update_none).equals(toast()));
    }

    @Test
    public void aMessageSharedToWeiboAndWeChatEarnsCredit() throws Exception
    {
        HomeActivity home = openHome();
        home.findViewById(R.id.iv_home_to_wall).performClick();
        MsgWallActivity wall = Robolectric.buildActivity(MsgWallActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = ((PullToLoadListView) wall.findViewById(R.id.lv_wall_list)).getRefreshableView();
        View[] row = new View[1];
        // The welcome row is found among the laid-out children by its content text.
        waitFor(() -> (row[0] = rowWithText(list, "欢迎来到留言墙，发言请友善")) != null);
        row[0].findViewById(R.id.tv_item_share).performClick();
        idle();
        View panel = wall.findViewById(R.id.btn_share_to_weibo);
        assertTrue(panel.isShown());
        // The live user record, whose credit the server changes as shares are reported.
        JSONObject user = server.store.user(1001);

        // weibo isn't bound yet: the first tap binds it, the second shares (with the share picture the
        // server names for a message without one) and earns credit
        panel.performClick();
        waitFor(() -> ShareConfig.getSina_token() != null);
        // Binding alone leaves the credit at 120.
        assertEquals(120, user.getInt("credit"));
        row[0].findViewById(R.id.tv_item_share).performClick();
        idle();
        wall.findViewById(R.id.btn_share_to_weibo).performClick();
        // Each reported share adds 2: 120, then 122, then 124 after the next share.
        waitFor(() -> user.optInt("credit") == 122);
        // The share picture URL, emptied in setUp, is now the one the server named.
        assertEquals("http://sapi.musicsite.example/files/weibo_share.png", Config.AD_PIC_URL);

        // WeChat answers through WXEntryActivity, which reports the share for credit too
        row[0].findViewById(R.id.tv_item_share).performClick();
        idle();
        wall.findViewById(R.id.btn_share_to_wx_group).performClick();
        Intent[] answer = new Intent[1];
        waitFor(() -> (answer[0] = shadowOf(wall).getNextStartedActivity()) != null);
        assertEquals(WXEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer[0]).setup().get();
        // The entry screen finishes as soon as it has handled the answer.
        assertTrue(entry.isFinishing());
        assertEquals(entry.getString(R.string.weixin_errcode_success), toast());
        waitFor(() -> user.optInt("credit") == 124);

        // a credit request the server refuses is asked once more, then left
        int[] asked = new int[1];
        // From here the credit call is answered by this handler, which counts each call and fails
        // it with error 10002.
        server.on("star/user/credit/add", r -> {
            asked[0]++;
            throw new StubServer.ApiError(10002, "参数错误");
        });
        row[0].findViewById(R.id.tv_item_share).performClick();
        idle();
        wall.findViewById(R.id.btn_share_to_weibo).performClick();
        // The refused request is tried twice; after a further 500 ms the count is still two, so no
        // third try followed.
        waitFor(() -> asked[0] == 2);
        Thread.sleep(500);
        assertEquals(2, asked[0]);
    }

    // ---- the way there: the launcher, Home with the saved login, the settings tile

    private SettingActivity openSettings() throws Exception
    {
        // Home logged in, then its settings tile.
        return (SettingActivity) open(openHome(), R.id.iv_home_go_setting, SettingActivity.class);
    }

    /** Clicks the view and opens the screen it starts, which must be of the given class. */
    private static Activity open(Activity from, int id, Class<? extends Activity> screen)
    {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // The started intent must name the expected screen before that screen is built from it.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Each switch as "on" or "off", by the background it shows. */
    private static String state(Activity screen, int[] ids)
    {
        StringBuilder out = new StringBuilder();
        for (int id : ids)
        {
            // The drawable remembers the resource it was created from, which tells the on and off
            // backgrounds apart; any other gives "?".
            int shown = shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
            out.append(out.length() > 0 ? " " : "").append(shown == R.drawable.push_set_on_btn ? "on"
                    : shown == R.drawable.push_set_off_btn ? "off" : "?");
        }
        return out.toString();
    }

    private static View rowWithText(ListView list, String text)
    {
        // Only laid-out children are searched, so a row off screen gives null.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_info_content);
            if (content != null && text.equals(content.getText().toString()))
                return list.getChildAt(i);
        }
        return null;
    }
}
