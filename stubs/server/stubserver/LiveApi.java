/*
 * Stand-in server area (see StubServer): the live host (live.musicsite.example). The lives and their
 * rooms come from data/live.json; each room's chat is a channel of events polled at pubpoll/<channel>
 * (the channel is the room's code, named in live-info's clientConfig), kept in the seed object under
 * "events" (by channel, oldest first). A line sent with mobile/chat is the channel's next event, so the
 * next poll brings it; mobile/login-log keeps who came and went under "logs".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

class LiveApi implements StubServer.Area
{
    /** The live host as the app reaches it, named in clientConfig for the chat poll. */
    private static final String HOST = "live.musicsite.example";

    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        JSONObject seed = store.seedObject("live");

        // live-list (appid): every live without its rooms
        server.on("mobile/live-list", r -> {
            JSONArray lives = new JSONArray();
            JSONArray all = seed.getJSONArray("lives");
            for (int i = 0; i < all.length(); i++)
            {
                JSONObject live = new JSONObject(all.getJSONObject(i).toString());
                live.remove("rooms");
                lives.put(live);
            }
            return new JSONObject().put("lives", lives);
        });
        // room-list (liveId, appid): the live's stage and rooms
        server.on("mobile/room-list", r -> {
            JSONObject live = live(seed, r.need("liveId"));
            JSONArray rooms = new JSONArray();
            for (int i = 0; i < live.getJSONArray("rooms").length(); i++)
            {
                JSONObject room = new JSONObject(live.getJSONArray("rooms").getJSONObject(i).toString());
                room.remove("liveSourceUrl");
                rooms.put(room);
            }
            return new JSONObject().put("stage", live.getString("stage")).put("rooms", rooms);
        });
        // live-info (liveId, roomId, appid): the room's stream and where its chat is polled
        server.on("mobile/live-info", r -> {
            JSONObject room = room(live(seed, r.need("liveId")), "roomId", r.need("roomId"));
            JSONObject config = new JSONObject().put("host", HOST).put("channel", room.getString("roomCode"))
                    .put("s", r.param("liveId")).put("key", room.getString("roomCode")).put("evtcnl", "chat")
                    .put("maxCount", 50);
            return new JSONObject().put("roomCode", room.getString("roomCode"))
                    .put("liveSourceUrl", room.getString("liveSourceUrl")).put("clientConfig", config);
        });
        // pubpoll/<channel> (eventid, maxCount): the events after eventid, newest first, or {eventid, timeCode}
        server.on("pubpoll/*", r -> {
            JSONArray events = events(seed, r.path.substring("pubpoll/".length()));
            long after = r.longParam("eventid", 0);
            JSONArray news = new JSONArray();
            for (int i = events.length() - 1; i >= 0 && news.length() < r.intParam("maxCount", 50); i--)
                if (events.getJSONObject(i).getLong("eventid") > after)
                    news.put(events.getJSONObject(i));
            if (news.length() == 0)
                return new JSONObject().put("eventid", after).put("timeCode", r.param("timeCode", "0"));
            return news;
        });
        // chat (liveId, subRoomId = room code, content): the caller's line, the channel's next event
        server.on("mobile/chat", r -> {
            JSONObject user = r.needUser();
            JSONObject room = room(live(seed, r.need("liveId")), "roomCode", r.need("subRoomId"));
            String content = r.need("content");
            JSONArray events = events(seed, room.getString("roomCode"));
            JSONObject line = new JSONObject().put("commentId", store.nextId()).put("userId", user.getLong("uid"))
                    .put("userName", user.optString("nickName")).put("content", content)
                    .put("dateCreatedStr", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            add(events, line);
            return new JSONObject().put("commentId", line.getLong("commentId"));
        });
        // login-log (userId, liveId, logType in/out): kept in order; the live's online count follows
        server.on("mobile/login-log", r -> {
            JSONObject live = live(seed, r.need("liveId"));
            String type = r.need("logType");
            live.put("onlineCount", Math.max(0, live.getLong("onlineCount") + ("in".equals(type) ? 1 : -1)));
            JSONObject log = new JSONObject().put("userId", r.longParam("userId", 0))
                    .put("liveId", live.getLong("liveId")).put("logType", type);
            if (!seed.has("logs"))
                seed.put("logs", new JSONArray());
            seed.getJSONArray("logs").put(log);
            return log;
        });
    }

    private static JSONObject live(JSONObject seed, String liveId) throws Exception
    {
        JSONArray lives = seed.getJSONArray("lives");
        for (int i = 0; i < lives.length(); i++)
            if (lives.getJSONObject(i).getString("liveId").equals(liveId))
                return lives.getJSONObject(i);
        throw new StubServer.ApiError(30001, "直播不存在");
    }

    private static JSONObject room(JSONObject live, String key, String value) throws Exception
    {
        JSONArray rooms = live.getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++)
            if (rooms.getJSONObject(i).getString(key).equals(value))
                return rooms.getJSONObject(i);
        throw new StubServer.ApiError(30002, "房间不存在");
    }

    /** The channel's events, made from its seeded lines on first use. */
    private static JSONArray events(JSONObject seed, String channel) throws Exception
    {
        if (!seed.has("events"))
            seed.put("events", new JSONObject());
        JSONArray events = seed.getJSONObject("events").optJSONArray(channel);
        if (events == null)
        {
            events = new JSONArray();
            JSONArray lines = seed.getJSONObject("chat").optJSONArray(channel);
            for (int i = 0; lines != null && i < lines.length(); i++)
                add(events, new JSONObject(lines.getJSONObject(i).toString()));
            seed.getJSONObject("events").put(channel, events);
        }
        return events;
    }

    /** A chat line as the channel's next event; its content goes URL-encoded, as the poll sends it. */
    private static void add(JSONArray events, JSONObject line) throws Exception
    {
        line.put("content", URLEncoder.encode(line.getString("content"), "UTF-8"));
        events.put(new JSONObject().put("eventid", events.length() + 1)
                .put("timeCode", String.valueOf(System.currentTimeMillis())).put("text", line));
    }
}
