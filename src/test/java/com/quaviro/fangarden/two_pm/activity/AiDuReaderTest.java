/*
 * Follows a pushed reply from its JSON to the reader and on to a profile. User 1001 is signed in
 * through UserDataController, the push is parsed with PushItem, and BoxInfoAdapter.gotoSeeMsg
 * picks the screen. AiDuReaderActivity is then built from that intent. The URL its WebView loaded
 * is fetched from the local StubServer to check the page, and the ReaderAct bridge is called by
 * reflection with the page link's arguments.
 */
package com.quaviro.fangarden.two_pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.adapter.BoxInfoAdapter;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.PushItem;
import com.quaviro.starapp.entity.YytAuthInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * The reader, opened from a pushed reply to a chapter comment (as the wall's push banner opens it):
 * it loads that chapter with the comment for the signed-in user, and the page's ReaderAct bridge
 * opens a commenter's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AiDuReaderTest
{
    @Test
    public void pushedChapterCommentOpensTheReaderAtIt() throws Exception
    {
        StubServer.start();
        // The token set here must reappear as access_token in the reader's URL.
        YytAuthInfo auth = new YytAuthInfo();
        auth.yytUid = 1001;
        auth.yytToken = "seedtoken1001";
        auth.isLogin = true;
        UserDataController.getInstance().setYytToken(auth);

        PushItem push = new PushItem();
        // fromJson returns true when the push parses. dataId 1 and cid 31 reappear as charpterId
        // and commentId in the URL, and fromUid 1002 is the commenter the page links to.
        assertTrue(push.fromJson(new JSONObject("{\"aps\":{\"alert\":\"阿泽回复了你的评论\"},\"data\":{\"type\":\"notify\","
                + "\"source\":\"replyCharpterComment\",\"fromUid\":1002,\"dataId\":1,\"cid\":31}}")));
        Activity from = Robolectric.setupActivity(Activity.class);
        BoxInfoAdapter.gotoSeeMsg(push.getDataMsg(), from, 0);
        // The shadow records the start instead of launching, so the intent can be inspected and
        // reused.
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(AiDuReaderActivity.class.getName(), open.getComponent().getClassName());

        AiDuReaderActivity reader = Robolectric.buildActivity(AiDuReaderActivity.class, open).setup().get();
        WebView web = (WebView) reader.findViewById(R.id.view_aidu_reader);
        // The WebView here loads nothing; its shadow only records the URL.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("access_token=seedtoken1001") && url.contains("&charpterId=1&commentId=31"));
        String page;
        // The page is read over a real connection, so StubServer must already be running;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream())
        {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("第一章 初见") && page.contains("<p class=\"current\">"
                + "<a href=\"javascript:ReaderAct.toPersonInfo(1002,'阿泽')\">阿泽</a>：写得真好"));

        // getMethod finds only public methods, and setAccessible lets the call through even if the
        // bridge's class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("ReaderAct");
        Method toPersonInfo = bridge.getClass().getMethod("toPersonInfo", long.class, String.class);
        toPersonInfo.setAccessible(true);
        // The bridge starts PersonInfoActivity with the user id under person_id.
        toPersonInfo.invoke(bridge, 1002L, "阿泽");
        Intent profile = shadowOf(reader).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(1002L, profile.getLongExtra("person_id", 0));
    }
}
