/*
 * Stand-in server area (see StubServer): posting to the message wall. star/statuses/post stores the
 * caller's new status (text, the uploaded picture and recording by their ids, the place, the @-mentioned
 * users) as the newest of WallApi's statuses and answers it as the wall shows it. star/friendships/contacts
 * are the @-picker's recent contacts.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class PostApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        // post (text, pid, audioId, lat + lng + location, mentions "uid,uid,")
        server.on("star/statuses/post", r -> {
            JSONObject user = r.needUser();
            JSONObject status = new JSONObject().put("uid", user.getLong("uid")).put("source", "post")
                    .put("text", r.param("text", ""));
            String pid = r.param("pid", null);
            String audioId = r.param("audioId", null);
            if (status.getString("text").trim().isEmpty() && pid == null && audioId == null)
                throw new StubServer.ApiError(20019, "发布内容不能为空");
            if (pid != null)
            {
                String url = UploadApi.url(store, pid);
                status.put("thumbnailPic", url).put("middlePic", url).put("originalPic", url);
            }
            if (audioId != null)
                status.put("audioUrl", UploadApi.url(store, audioId)).put("audioDuration", UploadApi.seconds(store, audioId));
            if (r.param("location", null) != null)
                status.put("geo", new JSONObject().put("lat", Double.parseDouble(r.need("lat")))
                        .put("lng", Double.parseDouble(r.need("lng"))).put("location", r.param("location")));
            JSONArray mentions = new JSONArray();
            for (String uid : r.param("mentions", "").split(","))
            {
                JSONObject mentioned = uid.isEmpty() ? null : store.user(Long.parseLong(uid));
                if (mentioned != null)
                    mentions.put(new JSONObject().put("uid", mentioned.getLong("uid")).put("nickName", mentioned.optString("nickName")));
            }
            if (mentions.length() > 0)
                status.put("mentions", mentions);
            return WallApi.render(store, WallApi.add(store, status), user);
        });

        // contacts (offset, size): whom the caller @-mentioned, latest first, then whom he follows
        server.on("star/friendships/contacts", r -> {
            long me = r.needUser().getLong("uid");
            Set<Long> uids = new LinkedHashSet<Long>();
            for (JSONObject status : store.statuses)
                for (int i = 0; status.optLong("uid") == me && status.has("mentions") && i < status.getJSONArray("mentions").length(); i++)
                    uids.add(status.getJSONArray("mentions").getJSONObject(i).getLong("uid"));
            uids.addAll(store.following(me));
            List<Long> list = new ArrayList<Long>(uids);
            int offset = Math.min(r.intParam("offset", 0), list.size());
            JSONArray users = new JSONArray();
            for (long uid : list.subList(offset, Math.min(offset + r.intParam("size", 20), list.size())))
                users.put(PeopleApi.seen(store, store.user(uid), r.user()));
            return new JSONObject().put("users", users);
        });
    }
}
