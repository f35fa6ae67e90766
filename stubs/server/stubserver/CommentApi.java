/*
 * Stand-in server area (see StubServer): one message's detail and its comments. statuses/show, the
 * comments of a status (show, post, delete, get), deleting one's own status and reporting one, over
 * Store.statuses (WallApi) and Store.comments (seeded from data/comments.json). A status' commentsCount
 * follows its comments.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class CommentApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        try
        {
            JSONArray seeded = store.seedObject("comments").getJSONArray("comments");
            for (int i = 0; i < seeded.length(); i++)
            {
                JSONObject comment = new JSONObject(seeded.getJSONObject(i).toString());
                list(store, comment.getLong("sid")).add(comment);
            }
            for (JSONObject status : store.statuses)
                status.put("commentsCount", list(store, status.getLong("id")).size());
        }
        catch (JSONException e)
        {
            throw new IllegalStateException("comments seed unreadable", e);
        }

        // show (sid): one status, with the number of its comments
        server.on("star/statuses/show", r -> {
            JSONObject status = WallApi.find(store, r.longParam("sid", 0));
            return WallApi.render(store, status, r.user()).put("commentsCount", list(store, status.getLong("id")).size());
        });

        // comments/show (sid, maxId: older than that id, 0 = newest; size): newest first, with the total
        server.on("star/comments/show", r -> {
            List<JSONObject> all = list(store, WallApi.find(store, r.longParam("sid", 0)).getLong("id"));
            long maxId = r.longParam("maxId", 0);
            JSONArray out = new JSONArray();
            for (JSONObject comment : all)
                if (out.length() < r.intParam("size", 20) && (maxId == 0 || comment.getLong("id") < maxId))
                    out.put(render(store, comment));
            return new JSONObject().put("comments", out).put("totalCount", all.size());
        });

        // comments/post (sid, text and/or audioId, commentId: the comment answered, mentions: "uid,uid,")
        server.on("star/comments/post", r -> {
            long uid = r.needUser().getLong("uid");
            JSONObject status = WallApi.find(store, r.longParam("sid", 0));
            String text = r.param("text", "").trim();
            String audioId = r.param("audioId", "");
            if (text.isEmpty() && audioId.isEmpty())
                throw new StubServer.ApiError(20201, "评论内容不能为空");
            JSONObject comment = new JSONObject().put("id", store.nextId()).put("sid", status.getLong("id"))
                    .put("uid", uid).put("createdAt", System.currentTimeMillis()).put("text", text);
            if (!audioId.isEmpty())
                comment.put("audioUrl", UploadApi.url(store, audioId)).put("audioDuration", UploadApi.seconds(store, audioId));
            long answered = r.longParam("commentId", 0);
            if (answered > 0)
            {
                if (find(store, answered).getLong("sid") != status.getLong("id"))
                    throw new StubServer.ApiError(20202, "评论不存在");
                comment.put("replyTo", answered);
            }
            JSONArray mentions = mentions(store, r);
            if (mentions.length() > 0)
                comment.put("mentions", mentions);
            list(store, status.getLong("id")).add(0, comment);
            status.put("commentsCount", list(store, status.getLong("id")).size());
            return render(store, comment);
        });

        // comments/delete (id): one's own comment
        server.on("star/comments/delete", r -> {
            long uid = r.needUser().getLong("uid");
            JSONObject comment = find(store, r.longParam("id", 0));
            if (comment.getLong("uid") != uid)
                throw new StubServer.ApiError(20203, "只能删除自己的评论");
            List<JSONObject> all = list(store, comment.getLong("sid"));
            all.remove(comment);
            WallApi.find(store, comment.getLong("sid")).put("commentsCount", all.size());
            return new JSONObject().put("success", true);
        });

        // comments/get (cid): one comment, as a notification about it names it
        server.on("star/comments/get", r -> render(store, find(store, r.longParam("cid", 0))));

        // statuses/delete (id): one's own status, with its comments
        server.on("star/statuses/delete", r -> {
            JSONObject user = r.needUser();
            JSONObject status = WallApi.find(store, r.longParam("id", 0));
            if (status.optLong("uid") != user.getLong("uid"))
                throw new StubServer.ApiError(20102, "只能删除自己的消息");
            JSONObject out = WallApi.render(store, status, user);
            store.statuses.remove(status);
            store.comments.remove(status.getLong("id"));
            return out;
        });

        // statuses/complain (sid): each user reports a status once
        server.on("star/statuses/complain", r -> {
            long uid = r.needUser().getLong("uid");
            long sid = WallApi.find(store, r.longParam("sid", 0)).getLong("id");
            store.complaints.putIfAbsent(sid, new HashSet<Long>());
            if (!store.complaints.get(sid).add(uid))
                throw new StubServer.ApiError(30115, "您已经举报过这条消息了");
            return new JSONObject().put("success", true);
        });
    }

    /** A status' comments, newest first (made empty on first use). */
    static List<JSONObject> list(Store store, long sid)
    {
        store.comments.putIfAbsent(sid, new ArrayList<JSONObject>());
        return store.comments.get(sid);
    }

    /** The stored comment with that id, or error 20202. */
    private static JSONObject find(Store store, long id) throws StubServer.ApiError
    {
        for (List<JSONObject> all : store.comments.values())
            for (JSONObject comment : all)
                if (comment.optLong("id") == id)
                    return comment;
        throw new StubServer.ApiError(20202, "评论不存在");
    }

    /** The users a comment's "mentions" parameter names (uid and nickName); StarApi's comments take them too. */
    static JSONArray mentions(Store store, StubServer.Request r) throws JSONException
    {
        JSONArray mentions = new JSONArray();
        for (String mentioned : r.param("mentions", "").split(","))
            if (mentioned.matches("\\d+") && store.user(Long.parseLong(mentioned)) != null)
                mentions.put(new JSONObject().put("uid", Long.parseLong(mentioned))
                        .put("nickName", store.user(Long.parseLong(mentioned)).optString("nickName")));
        return mentions;
    }

    /** The comment as the API sends it: its author, and the comment it answers while that is there. */
    private static JSONObject render(Store store, JSONObject comment) throws JSONException
    {
        JSONObject out = new JSONObject(comment.toString());
        out.remove("sid");
        out.remove("uid");
        out.remove("replyTo");
        JSONObject author = store.user(comment.getLong("uid"));
        out.put("user", new JSONObject().put("uid", author.getLong("uid")).put("nickName", author.optString("nickName"))
                .put("smallAvatar", author.optString("smallAvatar")));
        if (comment.has("replyTo"))
        {
            try
            {
                out.put("originalComment", render(store, find(store, comment.getLong("replyTo"))));
            }
            catch (StubServer.ApiError deleted)
            {
                // the answered comment is gone: shown as a plain comment
            }
        }
        return out;
    }
}
