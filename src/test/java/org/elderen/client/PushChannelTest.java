/*
 * Runs Home, the push service and the local API and XMPP servers from stubserver inside
 * Robolectric. setUp starts both servers and signs in user 1001. tearDown destroys any service and
 * waits for XMPP to drop, because XmppUtil's connection state is static and would carry into the
 * next test. Robolectric only records startService requests, so runPushService takes the request
 * Home queued and runs NotificationService by hand. waitFor is how every step waits for work on
 * other threads.
 */
package org.elderen.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.ChatContactsActivity;
import com.quaviro.fangarden.two_pm.activity.HomeActivity;
import com.quaviro.fangarden.two_pm.reciever.PushSdkMsgReceiver;
import com.quaviro.starapp.acthelper.TopMsgHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.starapp.httputils.DeviceInfoUtils;
import com.quaviro.tools.elderen.client.XmppConstants;
import com.quaviro.tools.elderen.client.XmppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.PushSender;
import stubserver.StubServer;
import stubserver.XmppServer;

/**
 * The push channel while Home runs: Home asks apns/apn_server, binds the device and starts the push
 * service, which signs in to the XMPP server; a notification the backend sends there shows with its
 * text, opens its screen, and the in-app broadcast updates Home's badge. When the network comes back
 * the background work runs again (admin id from common/resources, push binding).
 */
@RunWith(RobolectricTestRunner.class)
public class PushChannelTest
{
    /**
     * Its store is read back to check the device binding.
     */
    private StubServer mServer;

    private Application mApp;

    /**
     * This is null while no service runs, so tearDown has nothing to destroy.
     */
    private ServiceController<NotificationService> mService;

    @Before
    public void setUp()
    {
        mServer = StubServer.start();
        XmppServer.start();
        mApp = RuntimeEnvironment.getApplication();
        YytAuthInfo auth = new YytAuthInfo();
        // The signed-in uid that the device binding is later expected to carry.
        auth.yytUid = 1001;
        auth.yytToken = "seedtoken1001";
        auth.isLogin = true;
        UserDataController.getInstance().setYytToken(auth);
    }

    @After
    public void tearDown() throws InterruptedException
    {
        if (mService != null)
            mService.destroy();
        // Waits for the disconnect, so a later test's wait on isXmppCon cannot be met by this
        // test's connection.
        waitFor(() -> !XmppUtil.isXmppCon());
    }

    /**
     * Runs up to 400 rounds, roughly 20 s. Each round sleeps so worker threads progress and
     * advances the paused main looper by 50 ms so delayed posts run. A timeout fails the test
     * through the final assert.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Home's request to start the push service; the host (Robolectric) then runs the service. */
    private void runPushService() throws InterruptedException
    {
        // Peeks first so the request is taken only once it exists; getNextStartedService then
        // removes it from the queue.
        waitFor(() -> shadowOf(mApp).peekNextStartedService() != null);
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(XmppConstants.SERVICE_NAME, start.getAction());
        // Starts the service with flags 0 and start id 1.
        mService = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        waitFor(XmppUtil::isXmppCon);
    }

    @Test
    public void notificationSentThroughTheServerShowsAndUpdatesHome() throws Exception
    {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runPushService();
        String device = DeviceInfoUtils.getXmppDeviceToken();
        // The binding maps this device token to uid 1001 in the server store.
        assertEquals(Long.valueOf(1001), mServer.store.devices.get(device));

        // The count is read before sending, so the badge must show exactly one more.
        int unread = PushController.getInstance().getUnreadCount();
        assertTrue(PushSender.send(device, "小明：周末一起去看演唱会吗", "chat", "fromUid", "1002"));
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(PushSdkMsgReceiver.PUSH_CHAT_ID) != null);

        Notification notification = shadowOf(manager).getNotification(PushSdkMsgReceiver.PUSH_CHAT_ID);
        // Inflates the notification's RemoteViews into a real view so the title text can be read.
        View shown = notification.contentView.apply(mApp, new FrameLayout(mApp));
        assertEquals("小明：周末一起去看演唱会吗",
                ((TextView) shown.findViewById(R.id.notification_title)).getText().toString());
        // Fires the notification's PendingIntent; Robolectric records the resulting activity start
        // on the application.
        notification.contentIntent.send();
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ChatContactsActivity.class.getName(), opened.getComponent().getClassName());

        TextView badge = (TextView) home.findViewById(R.id.tv_home_go_msg_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // For example, an earlier count of 3 must now read "4".
        assertEquals(String.valueOf(unread + 1), badge.getText().toString());
    }

    @Test
    public void unreachablePushServerIsAskedAgainAndReconnected() throws Exception
    {
        // a stale address: the first sign-in fails, MyReconnectionThread asks apns/apn_server again
        XmppUtil.setXmppHost(XmppServer.HOST);
        // The port is one above the XMPP server's real port, so the first connection fails;
        // getting the right port back at the end shows it was replaced.
        XmppUtil.setXmppPort(XmppServer.port() + 1);
        // No Home runs in this test, so the service is built without a start intent.
        mService = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        waitFor(XmppUtil::isXmppCon);
        assertEquals(XmppServer.port(), XmppUtil.getXmppPort());
    }

    @Test
    public void networkBackRunsTheBackgroundWorkAgain() throws Exception
    {
        // Resetting to 0 means the wait for 2001 below proves the id was fetched after the
        // broadcast.
        FileController.getInstance().setAdminId(0);
        Robolectric.buildActivity(HomeActivity.class).setup();
        runPushService();
        // the connection drops; the push service is gone
        mService.destroy();
        // Cleared so tearDown does not destroy the service a second time.
        mService = null;
        waitFor(() -> !XmppUtil.isXmppCon());

        Intent back = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // EXTRA_NO_CONNECTIVITY set to false marks the network as available.
        back.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        mApp.sendBroadcast(back);
        waitFor(() -> FileController.getInstance().getAdminId() == 2001);
        // TopMsgHelper must report the same admin id that FileController now holds.
        assertEquals(2001, TopMsgHelper.getAdminId());
        // The broadcast queues a new start request, which is run the same way as the first.
        runPushService();
        assertNotNull(mService);
    }
}
