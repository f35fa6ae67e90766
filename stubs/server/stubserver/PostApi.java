/*
 * Stand-in server area (see StubServer): posting to the message wall. star/statuses/post stores the
 * caller's new status (text, the uploaded picture and recording by their ids, the place, the @-mentioned
 * users) as the newest of WallApi's statuses and answers it as the wall shows it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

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
    }
}
