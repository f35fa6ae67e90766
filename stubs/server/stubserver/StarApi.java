/*
 * Stand-in server area (see StubServer): the star's content. star/news/*, star/trace/* and star/image/*
 * (lists, single items, a trace's likes and joins) and the comments on news, traces and images; the video
 * play statistics (client.stats host, newvv). The state is the seed data/starhub.json itself, changed in
 * place (Store.seedObject("starhub"): "news", "traces", "packages", "images", "comments", "stats").
 * A seeded trace names its date relative to today's month ("month": 0 this month, 1 the next; "day",
 * "hour"), so the schedule always has something to show; its performDate is worked out at start.
 * Pictures are seeded files under data/files (UploadApi serves them).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class StarApi implements StubServer.Area
{
    /** What comments can be on, and the parameter that names the item. */
    private static final String[][] KINDS = { { "news", "newsId" }, { "trace", "traceId" }, { "image", "imageId" } };

    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        JSONObject state = store.seedObject("starhub");
        try
        {
            JSONArray traces = state.getJSONArray("traces");
            for (int i = 0; i < traces.length(); i++)
            {
                JSONObject trace = traces.getJSONObject(i);
                Calendar date = Calendar.getInstance();
                date.set(Calendar.DAY_OF_MONTH, 1);
                date.add(Calendar.MONTH, trace.optInt("month"));
                date.set(Calendar.DAY_OF_MONTH, trace.getInt("day"));
                date.set(Calendar.HOUR_OF_DAY, trace.optInt("hour"));
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);
                trace.put("performDate", date.getTimeInMillis());
            }
        }
        catch (JSONException e)
        {
            throw new IllegalStateException("starhub seed unreadable", e);
        }

        // news: newest first (offset, size)
        server.on("star/news/list", r -> {
            List<JSONObject> all = sorted(state.getJSONArray("news"), "newsTime", true);
            JSONArray out = new JSONArray();
            for (JSONObject news : page(all, r))
                out.put(news(state, news));
            return new JSONObject().put("news", out);
        });
        server.on("star/news/show", r -> news(state, find(state, "news", r.longParam("newsId", 0))));

        // traces between startDate and endDate (yyyy-MM-dd, both days included), in date order
        server.on("star/trace/list", r -> {
            long from = day(r.need("startDate"), 0);
            long to = day(r.need("endDate"), 1);
            JSONArray out = new JSONArray();
            for (JSONObject trace : sorted(state.getJSONArray("traces"), "performDate", false))
                if (trace.getLong("performDate") >= from && trace.getLong("performDate") < to
                        && out.length() < r.intParam("size", 120))
                    out.put(trace(state, trace, r.user()));
            return new JSONObject().put("traces", out);
        });
        server.on("star/trace/show", r -> trace(state, find(state, "traces", r.longParam("traceId", 0)), r.user()));
        // like / unlike / join / unjoin: the caller is added to or taken from the trace's likers or goers
        String[][] marks = { { "like", "likedBy", "add" }, { "unlike", "likedBy", "" }, { "join", "joinedBy", "add" },
                { "unjoin", "joinedBy", "" } };
        for (String[] mark : marks)
            server.on("star/trace/" + mark[0], r -> {
                long uid = r.needUser().getLong("uid");
                JSONObject trace = find(state, "traces", r.longParam("traceId", 0));
                JSONArray uids = trace.optJSONArray(mark[1]);
                JSONArray kept = new JSONArray();
                for (int i = 0; uids != null && i < uids.length(); i++)
                    if (uids.getLong(i) != uid)
                        kept.put(uids.getLong(i));
                if (!mark[2].isEmpty())
                    kept.put(uid);
                trace.put(mark[1], kept);
                return trace(state, trace, r.user());
            });

        // packages of a type (0 all, 1 video, 2 image), newest first, each with its number of items
        server.on("star/image/packages", r -> {
            int type = r.intParam("type", 0);
            JSONArray out = new JSONArray();
            for (JSONObject pack : page(sorted(state.getJSONArray("packages"), "performDate", true), r, p -> type == 0
                    || p.optInt("type") == type))
                out.put(pack(state, pack));
            return new JSONObject().put("packages", out);
        });
        server.on("star/image/package", r -> pack(state, find(state, "packages", r.longParam("pid", 0))));
        // a package's images or videos (packageId, offset, size), in the package's order
        server.on("star/image/images", r -> {
            long pid = r.longParam("packageId", 0);
            find(state, "packages", pid);
            JSONArray out = new JSONArray();
            for (JSONObject image : page(list(state.getJSONArray("images")), r, i -> i.optLong("pid") == pid))
                out.put(image(state, image));
            return new JSONObject().put("images", out);
        });
        server.on("star/image/show", r -> image(state, find(state, "images", r.longParam("imageId", 0))));

        for (String[] kind : KINDS)
            comments(server, store, state, kind[0], kind[1]);

        // the video player's statistics (uuid, reqid 1 start / 2 end / 3 buffering / 4 finish, vid, vurl...)
        server.on("newvv", r -> {
            JSONObject record = new JSONObject(r.params);
            state.getJSONArray("stats").put(record);
            return new JSONObject().put("success", true);
        });
    }

    /** comment/show, /post and /delete under star/KIND/ for the item the parameter KEY names. */
    private static void comments(StubServer server, Store store, JSONObject state, String kind, String key)
    {
        String items = kind.equals("news") ? "news" : kind + "s";
        // newest first (offset, size), with the total
        server.on("star/" + kind + "/comment/show", r -> {
            long id = find(state, items, r.longParam(key, 0)).getLong("id");
            List<JSONObject> all = on(state, kind, id);
            JSONArray out = new JSONArray();
            for (JSONObject comment : page(all, r))
                out.put(comment(store, state, comment));
            return new JSONObject().put("comments", out).put("totalCount", all.size());
        });
        // text and/or audioId; commentId: the comment answered; mentions: "uid,uid,"
        server.on("star/" + kind + "/comment/post", r -> {
            long uid = r.needUser().getLong("uid");
            long id = find(state, items, r.longParam(key, 0)).getLong("id");
            String text = r.param("text", "").trim();
            String audioId = r.param("audioId", "");
            if (text.isEmpty() && audioId.isEmpty())
                throw new StubServer.ApiError(20201, "评论内容不能为空");
            JSONObject comment = new JSONObject().put("id", store.nextId()).put("on", kind + ":" + id).put("uid", uid)
                    .put("createdAt", System.currentTimeMillis()).put("text", text);
            if (!audioId.isEmpty())
                comment.put("audioUrl", UploadApi.url(store, audioId))
                        .put("audioDuration", UploadApi.seconds(store, audioId));
            long answered = r.longParam("commentId", 0);
            if (answered > 0)
            {
                if (!comment(state, answered).getString("on").equals(comment.getString("on")))
                    throw new StubServer.ApiError(20202, "评论不存在");
                comment.put("replyTo", answered);
            }
            JSONArray mentions = CommentApi.mentions(store, r);
            if (mentions.length() > 0)
                comment.put("mentions", mentions);
            state.getJSONArray("comments").put(comment);
            return comment(store, state, comment);
        });
        // one's own comment
        server.on("star/" + kind + "/comment/delete", r -> {
            long uid = r.needUser().getLong("uid");
            JSONObject comment = comment(state, r.longParam("commentId", 0));
            if (comment.getLong("uid") != uid || !comment.getString("on").startsWith(kind + ":"))
                throw new StubServer.ApiError(20203, "只能删除自己的评论");
            JSONArray all = state.getJSONArray("comments");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i) == comment)
                    all.remove(i);
            return new JSONObject().put("success", true);
        });
    }

    // ---- the items as the API sends them

    private static JSONObject news(JSONObject state, JSONObject news) throws JSONException
    {
        return copy(news).put("commentCount", on(state, "news", news.getLong("id")).size());
    }

    private static JSONObject trace(JSONObject state, JSONObject trace, JSONObject viewer) throws JSONException
    {
        JSONObject out = copy(trace);
        for (String[] field : new String[][] { { "likedBy", "likeCount", "liked" }, { "joinedBy", "joinCount", "joined" } })
        {
            JSONArray uids = trace.optJSONArray(field[0]);
            boolean mine = false;
            for (int i = 0; uids != null && i < uids.length(); i++)
                mine |= viewer != null && uids.getLong(i) == viewer.getLong("uid");
            out.remove(field[0]);
            out.put(field[1], uids == null ? 0 : uids.length()).put(field[2], mine);
        }
        out.remove("month");
        out.remove("day");
        out.remove("hour");
        return out.put("commentCount", on(state, "trace", trace.getLong("id")).size());
    }

    private static JSONObject pack(JSONObject state, JSONObject pack) throws JSONException
    {
        int count = 0;
        for (JSONObject image : list(state.getJSONArray("images")))
            if (image.optLong("pid") == pack.getLong("id"))
                count++;
        return copy(pack).put("imageCount", count);
    }

    private static JSONObject image(JSONObject state, JSONObject image) throws JSONException
    {
        JSONObject out = copy(image);
        out.remove("pid");
        return out.put("commentsCount", on(state, "image", image.getLong("id")).size());
    }

    /** The comment with its author, and the comment it answers while that is there. */
    private static JSONObject comment(Store store, JSONObject state, JSONObject comment) throws JSONException
    {
        JSONObject out = copy(comment);
        out.remove("on");
        out.remove("uid");
        out.remove("replyTo");
        JSONObject author = store.user(comment.getLong("uid"));
        out.put("user", new JSONObject().put("uid", author.getLong("uid")).put("nickName", author.optString("nickName"))
                .put("smallAvatar", author.optString("smallAvatar")));
        if (comment.has("replyTo"))
        {
            try
            {
                out.put("originalComment", comment(store, state, comment(state, comment.getLong("replyTo"))));
            }
            catch (StubServer.ApiError deleted)
            {
                // the answered comment is gone: shown as a plain comment
            }
        }
        return out;
    }

    // ---- finding

    /** The item with that id in the state's array NAME, or error 20404. */
    private static JSONObject find(JSONObject state, String name, long id) throws JSONException, StubServer.ApiError
    {
        for (JSONObject item : list(state.getJSONArray(name)))
            if (item.getLong("id") == id)
                return item;
        throw new StubServer.ApiError(20404, "内容不存在");
    }

    private static JSONObject comment(JSONObject state, long id) throws JSONException, StubServer.ApiError
    {
        for (JSONObject comment : list(state.getJSONArray("comments")))
            if (comment.getLong("id") == id)
                return comment;
        throw new StubServer.ApiError(20202, "评论不存在");
    }

    /** The comments on one item, newest first. */
    private static List<JSONObject> on(JSONObject state, String kind, long id) throws JSONException
    {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject comment : sorted(state.getJSONArray("comments"), "createdAt", true))
            if (comment.getString("on").equals(kind + ":" + id))
                out.add(comment);
        return out;
    }

    private static List<JSONObject> page(List<JSONObject> all, StubServer.Request r)
    {
        return page(all, r, x -> true);
    }

    /** The items kept, from "offset" on, at most "size" of them. */
    private static List<JSONObject> page(List<JSONObject> all, StubServer.Request r,
            java.util.function.Predicate<JSONObject> keep)
    {
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (JSONObject item : all)
            if (keep.test(item))
                kept.add(item);
        int from = Math.min(r.intParam("offset", 0), kept.size());
        return kept.subList(from, Math.min(kept.size(), from + r.intParam("size", 20)));
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException
    {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++)
            out.add(array.getJSONObject(i));
        return out;
    }

    private static List<JSONObject> sorted(JSONArray array, String field, boolean newestFirst) throws JSONException
    {
        List<JSONObject> out = list(array);
        out.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(field)));
        if (newestFirst)
            java.util.Collections.reverse(out);
        return out;
    }

    private static JSONObject copy(JSONObject item) throws JSONException
    {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = item.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            out.put(key, item.get(key));
        }
        return out;
    }

    /** The start of the day yyyy-MM-dd, plus some days, in epoch ms; error 10001 for a date it can't read. */
    private static long day(String date, int plus) throws StubServer.ApiError
    {
        try
        {
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            day.add(Calendar.DAY_OF_MONTH, plus);
            return day.getTimeInMillis();
        }
        catch (ParseException e)
        {
            throw new StubServer.ApiError(10001, "日期格式不对 " + date);
        }
    }
}
