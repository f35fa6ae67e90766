/*
 * Drives the push receiver as the XMPP client would and checks each notification through its
 * inflated title and the intent its PendingIntent holds. push broadcasts one payload and idles the
 * main looper, so the notification is posted before opened looks it up by slot id. Pushes that
 * share a slot replace each other, so each check follows its own push directly.
 */
package com.quaviro.fangarden.two_pm.reciever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.activity.ChatContactsActivity;
import com.quaviro.fangarden.two_pm.activity.SettingActivity;
import com.quaviro.fangarden.two_pm.activity.StarNewsDetailActivity;
import com.quaviro.fangarden.two_pm.activity.StarRouteDetailActivity;
import com.quaviro.fangarden.two_pm.activity.StarVideoesActivity;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.UpdateInfo;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.tools.elderen.client.XmppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * processPushMsg's routing: each kind of push shows in its own notification slot, and opening it
 * leads to the screen its source names; the push switches hold a push back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StarApp.class)
public class PushRoutingTest
{
    private Application mApp;

    private NotificationManager mNotifications;

    @Before
    public void signIn()
    {
        mApp = RuntimeEnvironment.getApplication();
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Stored in the UserDataController singleton, so every push in the test is handled with
        // user 1001 signed in.
        YytAuthInfo auth = new YytAuthInfo();
        auth.yytUid = 1001;
        auth.yytToken = "seedtoken1001";
        auth.isLogin = true;
        UserDataController.getInstance().setYytToken(auth);
    }

    /** What the XMPP channel hands on for one pushed notification. */
    private void push(String alert, String data)
    {
        Intent intent = new Intent(XmppConstants.ACTION_SHOW_NOTIFICATION);
        // Limiting the broadcast to the app's package keeps delivery to the app's own receiver.
        intent.setPackage(mApp.getPackageName());
        // The alert and data are joined into the payload as given, so data must already be a JSON
        // object, e.g. push("新动态", data) sends {"aps":{"alert":"新动态"},"data":data}.
        intent.putExtra(XmppConstants.NOTIFICATION_DATA, "{\"aps\":{\"alert\":\"" + alert + "\"},\"data\":" + data + "}");
        mApp.sendBroadcast(intent);
        // Runs the queued broadcast delivery; without it the receiver would not have run when the
        // test looks for the notification.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent opened(int id, String text)
    {
        Notification notification = shadowOf(mNotifications).getNotification(id);
        // The custom RemoteViews is inflated under a throwaway FrameLayout just to read the title
        // the user would see.
        TextView title = (TextView) notification.contentView.apply(mApp, new FrameLayout(mApp))
                .findViewById(R.id.notification_title);
        assertEquals(text, title.getText().toString());
        // getSavedIntent gives the Intent the PendingIntent was built from, which is what tapping
        // the notification starts.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachSourceOpensItsScreen()
    {
        push("新动态", "{\"type\":\"notify\",\"source\":\"newsMessage\",\"dataId\":\"12\"}");
        Intent news = opened(PushSdkMsgReceiver.PUSH_APP_ID, "新动态");
        assertEquals(StarNewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // The dataId string "12" must arrive as a long extra; with the default 0, a missing extra
        // fails too.
        assertEquals(12L, news.getLongExtra("CONTENT_ITEM_ID", 0));

        push("新行程", "{\"type\":\"notify\",\"source\":\"traceMessage\",\"dataId\":\"7\"}");
        Intent trace = opened(PushSdkMsgReceiver.PUSH_APP_ID, "新行程");
        assertEquals(StarRouteDetailActivity.class.getName(), trace.getComponent().getClassName());
        assertEquals(7L, trace.getLongExtra("CONTENT_ITEM_ID", 0));

        push("新图片", "{\"type\":\"notify\",\"source\":\"imageMessage\"}");
        assertEquals(StarVideoesActivity.class.getName(),
                opened(PushSdkMsgReceiver.PUSH_APP_ID, "新图片").getComponent().getClassName());

        push("小明：你好", "{\"type\":\"chat\",\"fromUid\":\"1002\",\"unreadCount\":\"1\"}");
        assertEquals(ChatContactsActivity.class.getName(),
                opened(PushSdkMsgReceiver.PUSH_CHAT_ID, "小明：你好").getComponent().getClassName());
        // a group message after it keeps its own intent: the chat one still opens the plain list
        push("群发：大家好", "{\"type\":\"notify\",\"source\":\"groupSend\"}");
        // The default true means this passes only if list_type is present and false.
        assertFalse(opened(PushSdkMsgReceiver.PUSH_MSG_ID, "群发：大家好").getBooleanExtra("list_type", true));
        // The chat slot's intent, still under the first chat text, must not have taken the group
        // message's extra.
        assertFalse(opened(PushSdkMsgReceiver.PUSH_CHAT_ID, "小明：你好").hasExtra("list_type"));

        push("新版本 2.0", "{\"type\":\"update\",\"version\":\"2.0\",\"url\":\"http://sapi.musicsite.example/app.apk\"}");
        Intent update = opened(PushSdkMsgReceiver.PUSH_UPDATE_ID, "新版本 2.0");
        assertEquals(SettingActivity.class.getName(), update.getComponent().getClassName());
        // The whole UpdateInfo travels as a Serializable extra, so the settings screen gets the
        // version from the push.
        assertEquals("2.0", ((UpdateInfo) update.getSerializableExtra("UpdateInfo")).getNewVersion());

        // 私信开关关掉后私信不再提示，但仍计入未读
        mNotifications.cancelAll();
        // Clearing first means a null slot below can only come from this push posting nothing; the
        // switch is turned back on before the asserts, so a failure never leaves chat pushes off
        // for later tests.
        PushController.getInstance().setChatOn(false);
        // Read just before the push, as earlier chat pushes have already raised the shared count.
        int unread = PushController.getInstance().getUnreadCount();
        push("小明：在吗", "{\"type\":\"chat\",\"fromUid\":\"1002\"}");
        PushController.getInstance().setChatOn(true);
        assertNull(shadowOf(mNotifications).getNotification(PushSdkMsgReceiver.PUSH_CHAT_ID));
        assertEquals(unread + 1, PushController.getInstance().getUnreadCount());
    }
}
