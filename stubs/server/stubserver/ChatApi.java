/*
 * Stand-in server area (see StubServer): private messages and the notification box. A message one user
 * posts to another is stored once (Store.messages) and shows in both their conversations and contact
 * lists; delete and clear hide messages from the caller only. Each user's notification box is
 * Store.box (by uid, newest first); other areas put an entry there with notify(). Opening the box
 * (star/box/me) marks its entries "seen" (star/remind/unread_count counts those not yet seen).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChatApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        try
        {
            JSONObject seed = store.seedObject("chat");
            JSONArray messages = seed.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++)
                store.messages.add(new JSONObject(messages.getJSONObject(i).toString()).put("hiddenFor", new JSONArray()));
            JSONArray box = seed.getJSONArray("box");
            for (int i = box.length() - 1; i >= 0; i--)
            {
                JSONObject n = box.getJSONObject(i);
                notify(store, n.getLong("to"), n.getLong("from"), n.getString("source"), n.getString("content"),
                        n.optJSONObject("data")).put("createdAt", n.getLong("createdAt"));
            }
        }
        catch (JSONException e)
        {
            throw new IllegalStateException("chat seed unreadable", e);
        }

        // conversations (uid = the other user, offset, size): newest first; what the caller receives is read
        server.on("star/message/conversations", r -> {
            String me = r.needUser().getString("uid");
            String peer = r.need("uid");
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject m : visible(store, me))
                if (peer.equals(other(m, me)))
                {
                    list.add(render(m));
                    if (m.getString("to").equals(me))
                        m.put("read", true);
                }
            return new JSONObject().put("messages", page(list, r));
        });
        // post (uid, text or pid or audioId): a message from the caller to uid
        server.on("star/message/post", r -> {
            String me = r.needUser().getString("uid");
            JSONObject to = store.user(r.longParam("uid", 0));
            if (to == null)
                throw new StubServer.ApiError(20003, "用户不存在");
            JSONObject m = new JSONObject().put("id", store.nextId()).put("from", me).put("to", to.getString("uid"))
                    .put("text", r.param("text", "")).put("createAt", System.currentTimeMillis()).put("hiddenFor", new JSONArray());
            if (r.param("pid", null) != null)
                m.put("image", UploadApi.url(store, r.param("pid")));
            else if (r.param("audioId", null) != null)
            {
                // the backend hands recordings out as mp3 (the app plays only mp3 links); the same bytes stand in
                String id = r.param("audioId");
                store.files.put(id + ".mp3", store.files.get(UploadApi.url(store, id).substring(UploadApi.FILES.length())));
                m.put("audioUrl", UploadApi.FILES + id + ".mp3").put("audioDuration", UploadApi.seconds(store, id));
            }
            else if (m.getString("text").isEmpty())
                throw new StubServer.ApiError(10001, "缺少参数 text");
            store.messages.add(m);
            return render(m);
        });
        // delete (mid): one message leaves the caller's conversation
        server.on("star/message/delete", r -> {
            String me = r.needUser().getString("uid");
            for (JSONObject m : visible(store, me))
                if (m.getLong("id") == r.longParam("mid", 0))
                {
                    m.getJSONArray("hiddenFor").put(me);
                    return new JSONObject().put("success", true);
                }
            throw new StubServer.ApiError(30201, "私信不存在");
        });
        // clear (uid): the whole conversation with uid leaves the caller's side
        server.on("star/message/clear", r -> {
            String me = r.needUser().getString("uid");
            String peer = r.need("uid");
            for (JSONObject m : visible(store, me))
                if (peer.equals(other(m, me)))
                    m.getJSONArray("hiddenFor").put(me);
            return new JSONObject().put("success", true);
        });
        // contacts (offset, size): one row per person talked with, latest message first, with the unread count
        server.on("star/message/contacts", r -> {
            String me = r.needUser().getString("uid");
            Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
            for (JSONObject m : visible(store, me))
            {
                JSONObject row = rows.get(other(m, me));
                if (row == null)
                {
                    JSONObject user = store.user(Long.parseLong(other(m, me)));
                    rows.put(other(m, me), row = new JSONObject().put("user", shortUser(user)).put("lastMsg", render(m)).put("unreadCount", 0));
                }
                if (m.getString("to").equals(me) && !m.optBoolean("read"))
                    row.put("unreadCount", row.getInt("unreadCount") + 1);
            }
            return new JSONObject().put("contacts", page(new ArrayList<JSONObject>(rows.values()), r));
        });

        // box/me (offset, size): the caller's notifications, all seen now; box/delete (id): one of them goes
        server.on("star/box/me", r -> {
            List<JSONObject> box = box(store, r.needUser().getLong("uid"));
            for (JSONObject n : box)
                n.put("seen", true);
            return new JSONObject().put("notifications", page(box, r));
        });
        server.on("star/box/delete", r -> {
            long id = r.longParam("id", 0);
            for (Iterator<JSONObject> it = box(store, r.needUser().getLong("uid")).iterator(); it.hasNext(); )
                if (it.next().getLong("id") == id)
                {
                    it.remove();
                    return new JSONObject().put("success", true);
                }
            throw new StubServer.ApiError(30202, "通知不存在");
        });
    }

    /**
     * Puts a notification in user to's box, newest first, and returns it: source (e.g. "follow",
     * "comment", "groupSend"; see BoxInfoAdapter.gotoSeeMsg), content shown in the row, data its target
     * (sid, newsId, imageId, traceId, dataId, cid, msg) or null; the sender from's uid, name and avatar.
     */
    static JSONObject notify(Store store, long to, long from, String source, String content, JSONObject data) throws JSONException
    {
        JSONObject n = new JSONObject().put("id", store.nextId()).put("source", source).put("content", content)
                .put("createdAt", System.currentTimeMillis()).put("user", shortUser(store.user(from)));
        if (data != null)
            n.put("data", data);
        box(store, to).add(0, n);
        return n;
    }

    static List<JSONObject> box(Store store, long uid)
    {
        List<JSONObject> box = store.box.get(uid);
        if (box == null)
            store.box.put(uid, box = new ArrayList<JSONObject>());
        return box;
    }

    /** The user's private messages not yet read. */
    static int unreadMessages(Store store, String uid) throws JSONException
    {
        int count = 0;
        for (JSONObject m : visible(store, uid))
            if (m.getString("to").equals(uid) && !m.optBoolean("read"))
                count++;
        return count;
    }

    /** The user's box entries not yet seen. */
    static int unseenNotifications(Store store, long uid)
    {
        int count = 0;
        for (JSONObject n : box(store, uid))
            if (!n.optBoolean("seen"))
                count++;
        return count;
    }

    /** The caller's messages not deleted or cleared on their side, newest first. */
    private static List<JSONObject> visible(Store store, String me) throws JSONException
    {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject m : store.messages)
            if ((m.getString("from").equals(me) || m.getString("to").equals(me)) && !m.getJSONArray("hiddenFor").toString().contains("\"" + me + "\""))
                list.add(0, m);
        return list;
    }

    private static String other(JSONObject m, String me) throws JSONException
    {
        return m.getString("from").equals(me) ? m.getString("to") : m.getString("from");
    }

    /** A message as the app reads it (Chat). */
    private static JSONObject render(JSONObject m) throws JSONException
    {
        JSONObject out = new JSONObject(m.toString());
        out.remove("hiddenFor");
        out.remove("read");
        return out;
    }

    private static JSONObject shortUser(JSONObject user) throws JSONException
    {
        return new JSONObject().put("uid", user.getLong("uid")).put("nickName", user.optString("nickName"))
                .put("smallAvatar", user.optString("smallAvatar"));
    }

    private static JSONArray page(List<JSONObject> list, StubServer.Request r)
    {
        int from = Math.min(r.intParam("offset", 0), list.size());
        return new JSONArray(list.subList(from, Math.min(list.size(), from + r.intParam("size", 20))));
    }
}
