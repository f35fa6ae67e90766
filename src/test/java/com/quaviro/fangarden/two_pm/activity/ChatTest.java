/*
 * Drives the inbox and the private chat under Robolectric against a StubServer started for each
 * test, checking both what the screens show and what the server returns to each user. Each test
 * reaches the inbox by storing user 1001's login, opening Home and pressing its message button.
 * The helpers find rows by their visible text and flatten the chat list into strings, so a whole
 * conversation can be compared with one equals. The server's store is shared by the app and the
 * assertions: tests read it directly, or query it as another user through asUser with a token
 * minted for that user.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Private chat (job 25) and the inbox (job 26), from Home's message button, as user 1001 with 阿泽 (1002). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ChatTest
{
    /**
     * Replaced in every setUp, so messages, contacts and tokens one test changes never reach the
     * next.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        // Started before anything else, since the reset and every helper below reach the server
        // through this field.
        server = StubServer.start();
        // a new process: the app's singletons and its bearer header start again
        newProcess();
        // Called after newProcess, so the flag is set on the FileController instance the reset
        // leaves in place.
        FileController.getInstance().guideShown();
    }

    @Test
    public void privateChat() throws Exception
    {
        ChatContactsActivity inbox = openInbox();
        View contact = row(list(inbox, R.id.lv_chat_contacts), "阿泽");
        contact.performClick();
        // The click only records the intent on the shadow; the chat screen is then built from that
        // same intent, so the extras checked here are exactly the ones it receives.
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(1002L, open.getLongExtra("chat_uid", 0));
        ChatSecretActivity chat = Robolectric.buildActivity(ChatSecretActivity.class, open).setup().get();
        assertEquals("阿泽", ((TextView) chat.findViewById(R.id.tv_title_mid)).getText().toString());
        // Oldest first, as rows() reads the list top to bottom; the middle message was sent by
        // 1001, hence its "我:" prefix.
        List<String> seeded = Arrays.asList("你好呀，周六一起去看演出吗？", "我:好啊，几点见？", "下午三点，老地方");
        waitFor(() -> rows(chat).equals(seeded));

        // an empty message is refused on the screen
        EditText input = chat.findViewById(R.id.et_discuss_text);
        chat.findViewById(R.id.ib_discuss_send).performClick();
        assertEquals(chat.getString(R.string.record_null_content), toast());
        // The store still holding the three seeded messages shows the refusal happened on the
        // device, before any request.
        assertEquals(3, server.store.messages.size());

        // text, a picture and a voice message; 阿泽's side of the conversation shows them
        input.setText("明天见");
        chat.findViewById(R.id.ib_discuss_send).performClick();
        waitFor(() -> rows(chat).size() == 4);
        File pic = new File(chat.getCacheDir(), "chat.png");
        // Files.copy without options throws if the target already exists, so the file name must be
        // new in this cache directory.
        Files.copy(Paths.get("src/main/res/drawable/chat_title.png"), pic.toPath());
        // The capture and record results are handed a file path directly; each adds one row once
        // it is sent, taking the count from 4 to 5 and then to 6.
        chat.setCaptureResult(false, pic.getPath(), null, null);
        waitFor(() -> rows(chat).size() == 5);
        File voice = new File(chat.getCacheDir(), "chat.aac");
        Files.write(voice.toPath(), new byte[] { 0, 1, 2, 3 });
        chat.setRecordResult(voice.getPath(), 2);
        waitFor(() -> rows(chat).size() == 6);
        assertEquals(Arrays.asList("我:明天见", "我:[图片]", "我:[语音]"), rows(chat).subList(3, 6));
        // The other side lists newest first: index 0 is the voice, 1 the picture and 2 the text,
        // and 6 is the three seeded messages plus the three just sent.
        JSONArray theirs = asUser(1002, "star/message/conversations.json?uid=1001").getJSONArray("messages");
        assertEquals(6, theirs.length());
        assertEquals("明天见", theirs.getJSONObject(2).getString("text"));
        // The picture arrives as an address under the server's files path, showing that it was
        // uploaded before it was sent.
        assertTrue(theirs.getJSONObject(1).getString("image").startsWith("http://sapi.musicsite.example/files/"));
        assertTrue(theirs.getJSONObject(0).getString("audioUrl").endsWith(".mp3"));

        // delete one message (long press, confirm): gone from my side only
        row(list(chat, R.id.lv_chat_list), "好啊，几点见？").findViewById(R.id.content_me_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dlg_btn_right).performClick();
        // Six rows less the deleted one leaves five, and the deleted text must be gone, not just
        // some other row.
        waitFor(() -> rows(chat).size() == 5 && !rows(chat).contains("我:好啊，几点见？"));
        // The same conversation is counted from both sides: 5 for 1001, still 6 for 1002, so a
        // delete only touches the deleting user's copy.
        assertEquals(5, asUser(1001, "star/message/conversations.json?uid=1002").getJSONArray("messages").length());
        assertEquals(6, asUser(1002, "star/message/conversations.json?uid=1001").getJSONArray("messages").length());

        // offline, the conversation comes back from the database, without the deleted message
        ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the rebuilt screen can only show what the device stored; only
        // the two remaining seeded messages are expected, not the three sent during this test.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Reuses the intent from the inbox click, so the same chat_uid 1002 is opened again.
        ChatSecretActivity again = Robolectric.buildActivity(ChatSecretActivity.class, open).setup().get();
        waitFor(() -> rows(again).equals(Arrays.asList("你好呀，周六一起去看演出吗？", "下午三点，老地方")));
    }

    @Test
    public void inbox() throws Exception
    {
        ChatContactsActivity inbox = openInbox();
        View contact = row(list(inbox, R.id.lv_chat_contacts), "阿泽");
        // The newest seeded message is the row's last-message preview, and 1 is its unread count.
        assertEquals("下午三点，老地方", ((TextView) contact.findViewById(R.id.tv_last_msg)).getText().toString());
        assertEquals("1", ((TextView) contact.findViewById(R.id.tv_contacts_msg_num)).getText().toString());
        // the conversation is opened once, so it is saved on the device
        ChatSecretActivity chat = openChat(inbox, contact);
        waitFor(() -> rows(chat).size() == 3);

        // the notification box: a row opens what its source names
        inbox.findViewById(R.id.btn_box_info).performClick();
        View group = row(list(inbox, R.id.lv_chat_contacts), "官方账号");
        View follow = row(list(inbox, R.id.lv_chat_contacts), "阿泽");
        assertEquals("阿泽 关注了你", ((TextView) follow.findViewById(R.id.tv_last_msg)).getText().toString());
        // Each getNextStartedActivity takes one started intent off the shadow, so this one must be
        // read before the next row is clicked.
        group.performClick();
        ShowGroupMsgActivity shown = Robolectric.buildActivity(ShowGroupMsgActivity.class,
                shadowOf(inbox).getNextStartedActivity()).setup().get();
        assertEquals("本周六见面会，欢迎大家来玩", ((TextView) shown.findViewById(R.id.et_info_content)).getText().toString());
        assertEquals("官方账号", ((TextView) shown.findViewById(R.id.tv_person_nick)).getText().toString());
        follow.performClick();
        Intent person = shadowOf(inbox).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(1002L, person.getLongExtra("person_id", 0));

        // delete a notification
        follow.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dlg_btn_right).performClick();
        // Two notifications less the deleted one leaves 1, and the server's count for 1001 must
        // agree.
        waitFor(() -> list(inbox, R.id.lv_chat_contacts).getAdapter().getCount() == 1);
        assertEquals(1, asUser(1001, "star/box/me.json").getJSONArray("notifications").length());

        // clear the conversation: gone from the list, the server and the device, on my side only
        inbox.findViewById(R.id.btn_box_msg).performClick();
        row(list(inbox, R.id.lv_chat_contacts), "阿泽").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dlg_btn_right).performClick();
        TextView none = inbox.findViewById(R.id.tv_content_none);
        // Waits for both the visibility and the text, so the empty-state message has been set, not
        // just the view shown.
        waitFor(() -> none.isShown() && inbox.getString(R.string.no_contacts_c).equals(none.getText().toString()));
        // 0 contacts for 1001 but still 1 for 1002: clearing only touches the user who cleared.
        assertEquals(0, asUser(1001, "star/message/contacts.json").getJSONArray("contacts").length());
        assertEquals(1, asUser(1002, "star/message/contacts.json").getJSONArray("contacts").length());
        // The row is gone, so openChat builds the intent by hand; the hint shown and no rows prove
        // the device copy was cleared too.
        ChatSecretActivity cleared = openChat(inbox, null);
        waitFor(() -> cleared.findViewById(R.id.tv_chat_hint).isShown());
        assertEquals(0, rows(cleared).size());
    }

    /** Home with user 1001's saved login, then its message button. */
    private ChatContactsActivity openInbox() throws Exception
    {
        // The login must be stored before Home opens, so Home starts signed in as 1001.
        FileController.getInstance().putUserInfo(1001L, saveLogin(1001, "seedtoken1001"));
        HomeActivity home = openHome();
        // The message button is pressed only after the self info has loaded.
        waitFor(() -> UserDataController.getInstance().getSelfInfo() != null);
        home.findViewById(R.id.iv_home_go_msg).performClick();
        ChatContactsActivity inbox = Robolectric.buildActivity(ChatContactsActivity.class, nextStarted(home)).setup().get();
        // Returns only once at least one contact row has loaded, so callers can search rows
        // straight away.
        waitFor(() -> list(inbox, R.id.lv_chat_contacts).getAdapter().getCount() > 0);
        return inbox;
    }

    /** The chat with 阿泽 from the inbox row (or as the inbox would open it, once the row is gone). */
    private ChatSecretActivity openChat(ChatContactsActivity inbox, View row)
    {
        // Used only when row is null; otherwise the click replaces it with the intent the inbox
        // actually started.
        Intent open = new Intent(inbox, ChatSecretActivity.class).putExtra("chat_uid", 1002L).putExtra("chat_name", "阿泽");
        if (row != null)
        {
            row.performClick();
            open = shadowOf(inbox).getNextStartedActivity();
        }
        return Robolectric.buildActivity(ChatSecretActivity.class, open).setup().get();
    }

    private static ListView list(Activity activity, int id)
    {
        // Both screens wrap their ListView in a PullToLoadListView; the inner list is the one
        // whose children are the rows.
        return ((PullToLoadListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The row on screen showing the text (a name or a message). */
    private static View row(ListView list, String text) throws InterruptedException
    {
        // A one-slot array, because the lambda cannot assign a local; the loop stops at the first
        // match.
        View[] found = new View[1];
        // Only children already attached to the list are searched, and waitFor retries until
        // layout puts the matching row there.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++)
                if (shows(list.getChildAt(i), text))
                    found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean shows(View view, String text)
    {
        // A TextView only counts while shown, so hidden text views holding the same text never
        // match.
        if (view instanceof TextView)
            return view.isShown() && text.equals(((TextView) view).getText().toString());
        // Searches depth first through ViewGroups; any other kind of view gives false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text))
                return true;
        return false;
    }

    /** What the chat screen shows, top to bottom: text, [图片] or [语音], "我:" before my own. */
    private static List<String> rows(ChatSecretActivity chat)
    {
        ListView list = list(chat, R.id.lv_chat_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
        {
            // Every message row has both sides' layouts; a child without the own-side one is
            // skipped.
            View me = list.getChildAt(i).findViewById(R.id.content_me_layout);
            if (me == null)
                continue; // the list's pull header
            // The own side if it is shown, otherwise the other user's side.
            View side = me.isShown() ? me : list.getChildAt(i).findViewById(R.id.content_friend_layout);
            String who = side == me ? "我:" : "";
            // Text is checked first, then picture, then audio; a side with none of them shown adds
            // no entry, so the list counts only recognised messages.
            if (side.findViewById(R.id.tv_chat_msg).isShown())
                rows.add(who + ((TextView) side.findViewById(R.id.tv_chat_msg)).getText());
            else if (side.findViewById(R.id.fl_chat_pic).isShown())
                rows.add(who + "[图片]");
            else if (side.findViewById(R.id.ll_chat_audio).isShown())
                rows.add(who + "[语音]");
        }
        return rows;
    }

    /** The stand-in server's answer to a GET as the given user. */
    private JSONObject asUser(long uid, String path) throws Exception
    {
        HttpURLConnection c = (HttpURLConnection) new URL("http://sapi.musicsite.example/" + path).openConnection();
        // A fresh token for any uid from the store, so a test can read as 1002 without that user
        // logging in.
        c.setRequestProperty("Authorization", "Bearer " + server.store.newToken(uid));
        try (InputStream in = c.getInputStream())
        {
            // Reads the whole body as UTF-8 and parses one JSON object; HttpURLConnection throws
            // from getInputStream on an error status, which fails the test.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
