/*
 * Stand-in server area (see StubServer): the message wall (statuses). Timelines, like/unlike, pin/unpin,
 * topics, the wall's counters and its suggestion banner, all answered from Store.statuses (newest first).
 * Other areas reach a status through find(), show it with render() and store a new one with add(); page()
 * and timeline() make a timeline of the statuses a filter keeps.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WallApi implements StubServer.Area
{
    private static final Pattern TOPIC = Pattern.compile("#(\\S+?)#");

    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        JSONObject seed = store.seedObject("wall");
        try
        {
            JSONArray statuses = seed.getJSONArray("statuses");
            for (int i = 0; i < statuses.length(); i++)
                store.statuses.add(new JSONObject(statuses.getJSONObject(i).toString()));
            JSONArray topics = seed.getJSONArray("topics");
            for (int i = 0; i < topics.length(); i++)
                store.topics.put(topics.getJSONObject(i).getString("name"), topics.getJSONObject(i).getLong("id"));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException("wall seed unreadable", e);
        }

        // timelines (maxId, sinceId, size): newest first; the public one starts with the wall's pinned status
        server.on("star/statuses/timeline/public", r -> {
            JSONObject pinned = wallTop(store);
            List<JSONObject> list = page(store, r, s -> s != pinned);
            if (pinned != null && r.longParam("maxId", 0) == 0 && r.longParam("sinceId", -1) < 0)
            {
                list.add(0, pinned);
                if (list.size() > r.intParam("size", 20))
                    list.remove(list.size() - 1);
            }
            return timeline(store, list, r.user());
        });
        server.on("star/statuses/timeline/friends", r -> {
            long uid = r.needUser().getLong("uid");
            Set<Long> follows = store.follows.get(uid);
            return timeline(store, page(store, r, s -> s.optLong("uid") == uid || follows.contains(s.optLong("uid"))), r.user());
        });
        server.on("star/statuses/timeline/verified", r -> timeline(store,
                page(store, r, s -> store.user(s.optLong("uid")).optBoolean("verified")), r.user()));
        server.on("star/statuses/timeline/topic", r -> {
            String tag = "#" + r.need("topic") + "#";
            return timeline(store, page(store, r, s -> s.optString("text").contains(tag)), r.user());
        });

        // like (sid) / unlike (sid): the caller joins or leaves the status' likers
        server.on("star/statuses/like", r -> {
            JSONObject status = find(store, r.longParam("sid", 0));
            long uid = r.needUser().getLong("uid");
            if (!likers(status).contains(uid))
                status.getJSONArray("likedBy").put(uid);
            return render(store, status, r.user());
        });
        server.on("star/statuses/unlike", r -> {
            JSONObject status = find(store, r.longParam("sid", 0));
            long uid = r.needUser().getLong("uid");
            JSONArray likedBy = status.getJSONArray("likedBy");
            for (int i = likedBy.length() - 1; i >= 0; i--)
                if (likedBy.getLong(i) == uid)
                    likedBy.remove(i);
            return render(store, status, r.user());
        });

        // top / untop (sid): the official admin pins on the wall, a verified user pins his own status;
        // each keeps one pinned status
        server.on("star/statuses/top", r -> {
            JSONObject status = find(store, r.longParam("sid", 0));
            long uid = mayPin(store, r.needUser(), status);
            for (JSONObject s : store.statuses)
                if (s.optLong("topBy") == uid)
                    s.remove("topBy");
            status.put("topBy", uid);
            return new JSONObject().put("success", true);
        });
        server.on("star/statuses/untop", r -> {
            JSONObject status = find(store, r.longParam("sid", 0));
            mayPin(store, r.needUser(), status);
            status.remove("topBy");
            return new JSONObject().put("success", true);
        });

        // topics: hot (offset, size) by status count, get (topic) one topic's counts
        server.on("star/topic/hot", r -> {
            List<JSONObject> topics = new ArrayList<JSONObject>();
            for (String name : topicNames(store))
                topics.add(topic(store, name));
            topics.sort((a, b) -> b.optInt("statusCount") - a.optInt("statusCount"));
            int offset = r.intParam("offset", 0);
            int size = r.intParam("size", 20);
            return new JSONObject().put("topics",
                    new JSONArray(topics.subList(Math.min(offset, topics.size()), Math.min(offset + size, topics.size()))));
        });
        server.on("star/topic/get", r -> {
            String name = r.need("topic");
            if (!topicNames(store).contains(name))
                throw new StubServer.ApiError(20801, "话题不存在");
            return topic(store, name);
        });

        // unread_count: the wall header's online (signed-in) and total user counts; for a signed-in caller
        // also msgNum (private messages to him not yet read) and notifyNum (his box entries not yet seen)
        server.on("star/remind/unread_count", r -> {
            JSONObject count = new JSONObject().put("onlineUser", new HashSet<Long>(store.tokens.values()).size())
                    .put("totalUser", store.users.size());
            JSONObject user = r.user();
            return user == null ? count : count.put("msgNum", ChatApi.unreadMessages(store, user.getString("uid")))
                    .put("notifyNum", ChatApi.unseenNotifications(store, user.getLong("uid")));
        });

        // suggestions/wall (offset, size): the banner's items, a top-level array
        server.on("star/suggestions/wall", r -> {
            JSONArray all = seed.getJSONArray("suggestions");
            JSONArray out = new JSONArray();
            int offset = r.intParam("offset", 0);
            for (int i = offset; i < all.length() && i < offset + r.intParam("size", 20); i++)
                out.put(all.get(i));
            return out;
        });
    }

    /** The stored status with that id, or error 20101. */
    static JSONObject find(Store store, long id) throws StubServer.ApiError
    {
        for (JSONObject status : store.statuses)
            if (status.optLong("id") == id)
                return status;
        throw new StubServer.ApiError(20101, "消息不存在");
    }

    /** Stores a new status (the stored form, without id/createdAt) as the newest and returns it. */
    static JSONObject add(Store store, JSONObject status) throws JSONException
    {
        status.put("id", store.nextId()).put("createdAt", System.currentTimeMillis());
        if (!status.has("likedBy"))
            status.put("likedBy", new JSONArray());
        store.statuses.add(0, status);
        return status;
    }

    /** The status as the API sends it to the viewer (may be null): author, like count and state, pin, repost. */
    static JSONObject render(Store store, JSONObject status, JSONObject viewer) throws JSONException
    {
        JSONObject out = new JSONObject(status.toString());
        out.remove("likedBy");
        out.remove("topBy");
        out.remove("retweetedId");
        out.remove("uid");
        JSONObject author = store.user(status.optLong("uid"));
        out.put("user", new JSONObject().put("uid", author.getLong("uid")).put("nickName", author.optString("nickName"))
                .put("smallAvatar", author.optString("smallAvatar")).put("artist", author.optBoolean("artist")));
        Set<Long> likers = likers(status);
        out.put("likeCount", likers.size());
        out.put("liked", viewer != null && likers.contains(viewer.getLong("uid")));
        out.put("top", status.has("topBy"));
        if (status.has("retweetedId"))
        {
            try
            {
                out.put("retweetedStatus", render(store, find(store, status.getLong("retweetedId")), viewer));
            }
            catch (StubServer.ApiError deleted)
            {
                // the original is gone: shown as a plain status
            }
        }
        return out;
    }

    /** The statuses a filter keeps, newest first, after sinceId or before maxId (0 = newest), at most size. */
    static List<JSONObject> page(Store store, StubServer.Request r, Predicate<JSONObject> keep)
    {
        long maxId = r.longParam("maxId", 0);
        long sinceId = r.longParam("sinceId", -1);
        int size = r.intParam("size", 20);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject status : store.statuses)
        {
            long id = status.optLong("id");
            if (list.size() < size && keep.test(status) && (maxId == 0 || id < maxId) && id > sinceId)
                list.add(status);
        }
        return list;
    }

    /** The statuses as a timeline reply ({statuses: [...]}) for the viewer (may be null). */
    static JSONObject timeline(Store store, List<JSONObject> list, JSONObject viewer) throws JSONException
    {
        JSONArray out = new JSONArray();
        for (JSONObject status : list)
            out.put(render(store, status, viewer));
        return new JSONObject().put("statuses", out);
    }

    private static Set<Long> likers(JSONObject status)
    {
        Set<Long> uids = new HashSet<Long>();
        JSONArray likedBy = status.optJSONArray("likedBy");
        for (int i = 0; likedBy != null && i < likedBy.length(); i++)
            uids.add(likedBy.optLong(i));
        return uids;
    }

    /** The official admin (common.json custom.starAdmin), the one who pins on the wall. */
    private static long admin(Store store) throws JSONException
    {
        return Long.parseLong(store.seedObject("common").getJSONObject("custom").getString("starAdmin"));
    }

    private static JSONObject wallTop(Store store) throws JSONException
    {
        long admin = admin(store);
        for (JSONObject status : store.statuses)
            if (status.optLong("topBy", -1) == admin)
                return status;
        return null;
    }

    /** The caller's uid when he may pin or unpin the status, else error 20802. */
    private static long mayPin(Store store, JSONObject user, JSONObject status) throws JSONException, StubServer.ApiError
    {
        long uid = user.getLong("uid");
        if (uid == admin(store) || (user.optBoolean("verified") && status.optLong("uid") == uid))
            return uid;
        throw new StubServer.ApiError(20802, "没有置顶权限");
    }

    /** Every topic: the known ones and those the statuses name; a new name gets an id. */
    private static Set<String> topicNames(Store store)
    {
        for (JSONObject status : store.statuses)
            for (Matcher m = TOPIC.matcher(status.optString("text")); m.find(); )
                if (!store.topics.containsKey(m.group(1)))
                    store.topics.put(m.group(1), store.nextId());
        return store.topics.keySet();
    }

    /** A topic with its status count and the number of users who wrote them. */
    private static JSONObject topic(Store store, String name) throws JSONException
    {
        int count = 0;
        Set<Long> users = new HashSet<Long>();
        for (JSONObject status : store.statuses)
            if (status.optString("text").contains("#" + name + "#"))
            {
                count++;
                users.add(status.optLong("uid"));
            }
        return new JSONObject().put("id", store.topics.get(name)).put("name", name)
                .put("statusCount", count).put("userCount", users.size());
    }
}
