/*
 * Drives the app's start screens under Robolectric against a stub server. One test follows a new
 * install from the splash screen through the guide to login, and the other seeds a saved login and
 * checks that Home shows the user's sign-in data. setUp gives each test a fresh server and a fresh
 * process.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.FileController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


import stubserver.StubServer;

/** The start: the launcher leads a new user through the guide to login, and a saved login to Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Before
    public void setUp() throws Exception
    {
        // Started in every test because both tests rely on its seeded data, such as user 1001's
        // sign-in streak.
        StubServer.start();
        // a new process: the app's singletons are made again over this test's prefs and database
        newProcess();
    }

    @Test
    public void newUserSeesTheGuideThenReachesLogin() throws Exception
    {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // Splash's setup has already started the guide, so the next started intent is the first
        // screen the launcher opened.
        Intent guide = shadow.getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        // The guide is built from the very intent splash sent, so it sees the same extras.
        Activity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.tv_start).performClick();
        assertTrue(guideScreen.isFinishing());
        // Robolectric does not return the guide's finish to splash on its own. Delivering
        // RESULT_CANCELED for the same intent reaches splash's onActivityResult, and that is what
        // moves it on to login.
        shadow.receiveResult(guide, Activity.RESULT_CANCELED, null);

        Intent next = nextStarted(splash);
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Building login checks that the intent splash produced is enough for that screen to
        // start.
        Robolectric.buildActivity(LogInActivity.class, next).setup();
    }

    @Test
    public void savedLoginReachesHomeWithTheUsersData() throws Exception
    {
        // With the guide marked as shown, the launcher skips it and the saved login below leads
        // straight to Home.
        FileController.getInstance().guideShown();
        saveLogin(1001, "seedtoken1001");

        HomeActivity home = openHome();
        assertTrue(home.findViewById(R.id.iv_home_to_wall).isShown());
        assertTrue(home.findViewById(R.id.iv_home_to_star).isShown());
        assertTrue(home.findViewById(R.id.iv_home_to_vip).isShown());
        // star/user/show (300 ms after start) brings the seeded sign-in streak of user 1001
        View sign = home.findViewById(R.id.fl_home_sign);
        // The streak arrives later, so the sign block must be showing before its count is read.
        waitFor(() -> sign.isShown());
        assertEquals("5", ((TextView) home.findViewById(R.id.tv_home_sign_num)).getText().toString());
        assertTrue(home.findViewById(R.id.fl_home_sign).hasOnClickListeners());
    }
}
