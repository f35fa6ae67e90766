/*
 * Drives the sign-in flows end to end. Robolectric builds the real activities, and they talk to a
 * stub server that setUp starts for each test. Each test walks the splash, login or Home screens
 * by clicking views, then checks the next started intent, the token saved through FileController
 * and the stub server's store. Server replies come on background threads, so every check that
 * depends on one goes through waitFor. waitFor idles the main looper and sleeps until its
 * condition holds. nextStarted polls through waitFor for the next intent an activity started, and
 * the next screen is built from that intent, so tests must take intents in the order the app
 * starts them.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.YytAuthInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Sign in, weibo sign-in with email binding, register, log out, switch account and the session check. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    /**
     * Set in setUp; tests read and seed its store directly, both to check what the app sent and to
     * set up server-side state.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        // Each test takes its own server from start(), so the store it reads is the one this
        // test's requests reached.
        server = StubServer.start();
        // a new process: the app's singletons and its bearer header start again
        newProcess();
        // Called after newProcess, so it acts on the FileController instance made for this test.
        FileController.getInstance().guideShown();
    }

    @Test
    public void signInWithAccount() throws Exception
    {
        LogInActivity login = openLogin();
        login.findViewById(R.id.iv_yyt_login).performClick();
        // The login screen only starts the account screen; building it from that intent gives it
        // exactly the extras the login screen sent.
        YytLoginActivity screen = Robolectric.buildActivity(YytLoginActivity.class, nextStarted(login)).setup().get();
        EditText email = screen.findViewById(R.id.et_yyt_name);
        EditText pwd = screen.findViewById(R.id.et_yyt_pwd);
        View ok = screen.findViewById(R.id.iv_login_ok);

        // an empty field is refused on the screen
        pwd.setText("123456");
        // With the email still empty, the button is disabled.
        assertFalse(ok.isEnabled());
        // performClick calls the click listener even on a disabled view, so this still reaches the
        // screen's own empty-email check and its toast.
        ok.performClick();
        assertEquals(screen.getString(R.string.login_email_null), toast());

        // a wrong password: the server's error, and the screen stays
        email.setText("star@fans.example");
        pwd.setText("1234567");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // The reply arrives on a background thread, so the toast is polled for; the text is the
        // stub server's error for a wrong password.
        waitFor(() -> "帐号或密码错误".equals(toast()));
        assertFalse(screen.isFinishing());
        // Nothing was started: a wrong password keeps the user on this screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        pwd.setText("123456");
        ok.performClick();
        // 123456 is the right password for this account on the stub server.
        assertEquals(HomeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        YytAuthInfo saved = FileController.getInstance().readYytToken();
        // The saved token must be one the server issued for user 1001, not just any value.
        assertEquals(1001L, (long) server.store.tokens.get(saved.yytToken));
        // The saved account's first field is the user id as text.
        assertEquals("1001", FileController.getInstance().getAccout()[0]);
        // Signing in also finishes the login screen that started the account screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInWithWeiboThenBindAnEmail() throws Exception
    {
        // the install grants the manifest's internet permission, which the weibo sign-in checks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        LogInActivity login = openLogin();
        login.findViewById(R.id.iv_weibo_login).performClick();
        Intent bind = nextStarted(login);
        // The weibo sign-in asks for an email to bind, marked by the BIND_EMAIL extra, and reuses
        // the account screen for it.
        assertTrue(bind.getBooleanExtra(YytLoginActivity.BIND_EMAIL, false));

        YytLoginActivity screen = Robolectric.buildActivity(YytLoginActivity.class, bind).setup().get();
        EditText email = screen.findViewById(R.id.et_yyt_name);
        EditText pwd = screen.findViewById(R.id.et_yyt_pwd);
        email.setText("weibo@fans.example");
        pwd.requestFocus(); // leaving the email field asks whether it is taken
        View name = screen.findViewById(R.id.ll_yyt_register_name);
        // The check answers on a background thread; a free email shows the name row with a
        // proposed nickname.
        waitFor(() -> name.getVisibility() == View.VISIBLE);
        String nick = ((TextView) screen.findViewById(R.id.tv_yyt_register_name)).getText().toString();
        // The nickname doubles as the failure message, so a mismatch shows what came back.
        assertTrue(nick, nick.startsWith("微博用户"));

        pwd.setText("abc123");
        screen.findViewById(R.id.iv_login_ok).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The bound account on the server must carry the typed email and the nickname the screen
        // proposed.
        JSONObject user = server.store.userByToken(FileController.getInstance().readYytToken().yytToken);
        assertEquals("weibo@fans.example", user.getString("email"));
        assertEquals(nick, user.getString("nickName"));
    }

    @Test
    public void registerThenSignedIn() throws Exception
    {
        LogInActivity login = openLogin();
        login.findViewById(R.id.tv_login_hint).performClick();
        YytRegisterActivity screen = Robolectric.buildActivity(YytRegisterActivity.class, nextStarted(login)).setup().get();
        EditText email = screen.findViewById(R.id.et_yyt_register_email);
        EditText name = screen.findViewById(R.id.et_yyt_register_name);
        EditText pwd = screen.findViewById(R.id.et_yyt_register_psw);

        // a taken email is shown as taken on leaving the field
        email.setText("star@fans.example");
        name.requestFocus();
        waitFor(() -> screen.getString(R.string.reg_email_not_valid).equals(toast()));

        email.setText("fan@fans.example");
        name.setText("新粉丝");
        pwd.setText("abc123");
        // Seeded on the server before Home is built from the next intent, so Home's first requests
        // see it.
        server.store.seedObject("announce").put("show", 1);
        screen.findViewById(R.id.btn_register_ok).performClick();
        Intent home = nextStarted(screen);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        JSONObject user = server.store.userByToken(FileController.getInstance().readYytToken().yytToken);
        assertEquals("fan@fans.example", user.getString("email"));
        assertEquals("新粉丝", user.getString("nickName"));

        // a new account is within the daily show's trial
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Polled, because the fragment can only appear after Home's requests answer.
        waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("daily") != null);
    }

    @Test
    public void logOutFromSettings() throws Exception
    {
        HomeActivity home = openHome();
        home.findViewById(R.id.iv_home_go_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted(home)).setup().get();
        settings.findViewById(R.id.iv_logoff).performClick();

        Intent next = nextStarted(settings);
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        // The default here is true, so the check passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra(LogInActivity.SHOW_LOGIN, true));
        // The local token is already gone right after logging off.
        assertNull(FileController.getInstance().readYytToken());
        // the token is refused from now on, and the device no longer gets the user's push
        assertNull(server.store.userByToken("seedtoken1001"));
        // The device change is seen on a later poll, so the device map is checked until no entry
        // points at user 1001.
        waitFor(() -> !server.store.devices.containsValue(1001L));
    }

    @Test
    public void switchToAnotherSavedAccount() throws Exception
    {
        // user 1002 signed in on this device before (its token and name are kept in the account list)
        YytAuthInfo other = new YytAuthInfo();
        other.yytToken = server.store.newToken(1002);
        other.yytUid = 1002;
        other.logType = YytAuthInfo.USER_YYT_LOGIN;
        other.isBindYyt = true;
        // Stored locally only; the server already knows this token from newToken, so switching
        // needs no password.
        FileController.getInstance().putUserInfo(1002L, other);
        FileController.getInstance().putAccount(1002L, "阿泽");
        FileController.getInstance().putAccount(1001L, "小星");

        HomeActivity home = openHome();
        home.findViewById(R.id.iv_home_go_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted(home)).setup().get();
        settings.findViewById(R.id.rl_setting_account).performClick();
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class, nextStarted(settings)).setup().get();
        // Idling lets the account list build its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = accounts.findViewById(R.id.lv_account);
        // Row 1 must be user 1002; the same index is the position passed to performItemClick.
        View row = list.getChildAt(1);
        assertEquals("阿泽", ((TextView) row.findViewById(R.id.tv_account)).getText().toString());
        list.performItemClick(row, 1, 0);

        assertEquals(HomeActivity.class.getName(), nextStarted(accounts).getComponent().getClassName());
        YytAuthInfo saved = FileController.getInstance().readYytToken();
        assertEquals(1002L, saved.yytUid);
        assertEquals(other.yytToken, saved.yytToken);
        // After the switch, the server has the device registered to user 1002.
        assertTrue(server.store.devices.containsValue(1002L));
    }

    @Test
    public void refusedSessionLeadsToSignInAgain() throws Exception
    {
        // The stub server does not know this token, so Home's first request is refused.
        HomeActivity home = openHome("stale-token");
        // The dialog shows only after that refused reply arrives, hence the poll.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.password_modified),
                ((TextView) dialog.findViewById(R.id.share_dlg_content)).getText().toString());
        dialog.findViewById(R.id.share_dlg_btn_right).performClick();

        Intent next = nextStarted(home);
        assertEquals(YytLoginActivity.class.getName(), next.getComponent().getClassName());
        // The account screen opens with PASS_MODIFIED set.
        assertTrue(next.getBooleanExtra(YytLoginActivity.PASS_MODIFIED, false));
    }

    /** The launcher with no saved login leads to the login page. */
    private LogInActivity openLogin() throws Exception
    {
        // With no saved login, the intent the splash starts is built into the login screen; its
        // class is not checked here.
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        return Robolectric.buildActivity(LogInActivity.class, next).setup().get();
    }

    private HomeActivity openHome() throws Exception
    {
        return openHome("seedtoken1001");
    }

    /** The launcher with user 1001's saved login (the given token) leads Home. */
    private HomeActivity openHome(String token) throws Exception
    {
        // Saved before the splash is built, so the splash already finds user 1001's login.
        FileController.getInstance().putUserInfo(1001L, saveLogin(1001, token));
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** Idles the main looper until the condition holds; requests answer on background threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 200 rounds of 50 ms, so about 10 seconds before the test fails.
        for (int i = 0; i < 200; i++)
        {
            // Idling first runs whatever the background replies posted to the main thread; only
            // then is the condition read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException
    {
        // A one-element array lets the lambda pass the intent out; getNextStartedActivity removes
        // each intent it returns, so the same intent is never handed out twice.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
