/*
 * The stand-in server's state (see StubServer): in memory, seeded from stubs/server/data/<name>.json
 * (directory: system property stub.data), fresh for each StubServer.start().
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store
{
    /** Fields of a stored user that are never sent to the app. */
    private static final String[] PRIVATE = { "password", "token", "follows" };

    private final Map<String, Object> seeds = new HashMap<String, Object>();

    /** Every user, by uid. */
    public final Map<Long, JSONObject> users = new HashMap<Long, JSONObject>();

    /** Valid access tokens and whose they are. */
    public final Map<String, Long> tokens = new HashMap<String, Long>();

    /** Whom each user follows (uids), seeded from the users' private "follows" field. */
    public final Map<Long, Set<Long>> follows = new HashMap<Long, Set<Long>>();

    /**
     * Every status (wall message), newest first, in the stored form WallApi keeps: "id", "uid" (author),
     * the Status fields the app reads, and private "likedBy" (uids), "retweetedId", "topBy" (uid who
     * pinned it). WallApi.find/render/add read and write them; seeded from data/wall.json.
     */
    public final List<JSONObject> statuses = new ArrayList<JSONObject>();

    /** Each status' comments (by status id), newest first, in CommentApi's stored form. */
    public final Map<Long, List<JSONObject>> comments = new HashMap<Long, List<JSONObject>>();

    /** Who has reported each status (CommentApi, star/statuses/complain). */
    public final Map<Long, Set<Long>> complaints = new HashMap<Long, Set<Long>>();

    /** Topic names and their ids (WallApi). */
    public final Map<String, Long> topics = new LinkedHashMap<String, Long>();

    /** Push devices (apns/bind device_token) and the user each is bound to. */
    public final Map<String, Long> devices = new HashMap<String, Long>();

    /** Sign-ins by another site's account ("SINA:opuid", account/login_by_open) and whose they are. */
    public final Map<String, Long> openUsers = new HashMap<String, Long>();

    /** Uploaded files (UploadApi) by name ("<id>.<ext>"), served back under /files/<name>. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /**
     * Private messages (ChatApi), oldest first: the Chat fields the app reads ("id", "from", "to" as uid
     * strings, "text", "image" or "audioUrl", "audioDuration", "createAt") and private "read" (seen by
     * its receiver) and "hiddenFor" (uids that deleted or cleared it); seeded from data/chat.json.
     */
    public final List<JSONObject> messages = new ArrayList<JSONObject>();

    /**
     * Each user's notification box (star/box/me) by uid, newest first, in the Notification form the app
     * reads. Add one with ChatApi.notify(store, toUid, fromUid, source, content, data).
     */
    public final Map<Long, List<JSONObject>> box = new HashMap<Long, List<JSONObject>>();

    private long lastId = 100000;

    Store()
    {
        try
        {
            seedUsers();
        }
        catch (JSONException e)
        {
            throw new IllegalStateException("users seed unreadable", e);
        }
    }

    private void seedUsers() throws JSONException
    {
        JSONArray seeded = seedArray("users");
        for (int i = 0; i < seeded.length(); i++)
        {
            JSONObject user = seeded.getJSONObject(i);
            users.put(user.getLong("uid"), user);
            // a creation date given in days before today ("createdDaysAgo") is dated at seeding
            Object daysAgo = user.remove("createdDaysAgo");
            if (daysAgo != null)
                user.put("createdAt", new java.text.SimpleDateFormat("yyyy-MM-dd")
                        .format(new java.util.Date(System.currentTimeMillis() - ((Number) daysAgo).longValue() * 24 * 3600 * 1000)));
            if (user.has("token"))
                tokens.put(user.getString("token"), user.getLong("uid"));
            Set<Long> followed = new HashSet<Long>();
            JSONArray list = user.optJSONArray("follows");
            for (int j = 0; list != null && j < list.length(); j++)
                followed.add(list.getLong(j));
            follows.put(user.getLong("uid"), followed);
        }
    }

    /** The seed file data/NAME.json as an object, read once per state. */
    public JSONObject seedObject(String name)
    {
        return (JSONObject) seed(name);
    }

    /** The seed file data/NAME.json as an array, read once per state. */
    public JSONArray seedArray(String name)
    {
        return (JSONArray) seed(name);
    }

    private Object seed(String name)
    {
        Object value = seeds.get(name);
        if (value == null)
        {
            String dir = System.getProperty("stub.data", "stubs/server/data");
            try (FileInputStream in = new FileInputStream(dir + "/" + name + ".json"))
            {
                String text = new String(StubServer.readAll(in), StandardCharsets.UTF_8).trim();
                value = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
            }
            catch (IOException | JSONException e)
            {
                throw new IllegalStateException("seed " + name + " unreadable", e);
            }
            seeds.put(name, value);
        }
        return value;
    }

    /** A new id, unique in this state and above every seeded one. */
    public long nextId()
    {
        return ++lastId;
    }

    /** Issues a new access token for the user. */
    public String newToken(long uid)
    {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    public JSONObject user(long uid)
    {
        return users.get(uid);
    }

    /** Whom the user follows (a user made after the seed starts with nobody). */
    public Set<Long> following(long uid)
    {
        return follows.computeIfAbsent(uid, k -> new HashSet<Long>());
    }

    /** Who follows the user, by uid. */
    public Set<Long> fans(long uid)
    {
        Set<Long> fans = new java.util.TreeSet<Long>();
        for (Map.Entry<Long, Set<Long>> e : follows.entrySet())
            if (e.getValue().contains(uid))
                fans.add(e.getKey());
        return fans;
    }

    public JSONObject userByToken(String token)
    {
        Long uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** Whether the user is VIP now: made VIP and not past his vipExpire. */
    public boolean isVip(JSONObject user)
    {
        return user.optBoolean("vip") && user.optLong("vipExpire") > System.currentTimeMillis();
    }

    /**
     * The user as the API sends it: every stored field but the private ones, the counts from the follows, and
     * not VIP (no VIP level) once his vipExpire has passed.
     */
    public JSONObject publicUser(JSONObject user) throws JSONException
    {
        JSONObject out = new JSONObject();
        for (Iterator<String> keys = user.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            if (!java.util.Arrays.asList(PRIVATE).contains(key))
                out.put(key, user.get(key));
        }
        long uid = user.getLong("uid");
        return out.put("followersCount", fans(uid).size()).put("friendsCount", following(uid).size())
                .put("vip", isVip(user)).put("vipLevel", isVip(user) ? user.optInt("vipLevel") : 0);
    }
}
