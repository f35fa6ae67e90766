/*
 * Stand-in server area (see StubServer): people. Follow and unfollow, fans and following (Store.follows),
 * a user as the viewer sees him (following, followMe), profile edits, verified users, user search, fan
 * clubs (seed data/people.json), a verified user's message to all his fans (ChatApi's box) and one
 * user's statuses (on WallApi's Store.statuses).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

class PeopleApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        JSONArray clubs = store.seedObject("people").optJSONArray("clubs");

        // uid: the caller follows / stops following him (a new follow tells him in his box); answers
        // him as the caller now sees him
        server.on("star/friendships/create", r -> {
            JSONObject user = other(store, r);
            long me = r.needUser().getLong("uid");
            if (store.following(me).add(user.getLong("uid")))
                ChatApi.notify(store, user.getLong("uid"), me, "follow", "关注了你", null);
            return seen(store, user, r.user());
        });
        server.on("star/friendships/delete", r -> {
            JSONObject user = other(store, r);
            store.following(r.needUser().getLong("uid")).remove(user.getLong("uid"));
            return seen(store, user, r.user());
        });
        // uid, offset, size: his fans / whom he follows
        server.on("star/friendships/followers", r -> users(store, r, store.fans(user(store, r).getLong("uid")), u -> true));
        server.on("star/friendships/friends", r -> users(store, r,
                new java.util.TreeSet<Long>(store.following(user(store, r).getLong("uid"))), u -> true));

        server.on("star/user/verified", r -> users(store, r, new java.util.TreeSet<Long>(store.users.keySet()),
                u -> u.optBoolean("verified")));
        // offset, size and one of nickName (part of it), location (part of it), fanclubId
        server.on("star/user/search", r -> {
            String nick = r.param("nickName", null), location = r.param("location", null);
            long club = r.longParam("fanclubId", 0);
            return users(store, r, new java.util.TreeSet<Long>(store.users.keySet()), u ->
                    nick != null ? u.optString("nickName").contains(nick)
                            : location != null ? u.optString("location").contains(location) : u.optLong("fanclubId") == club && club > 0);
        });
        server.on("star/fanclub/list", r -> new JSONObject().put("clubs", clubs));

        // the fields given change on the caller; an empty or taken nickname, an unknown club or picture is refused
        server.on("star/user/update", r -> {
            JSONObject me = r.needUser();
            String nick = r.params.get("nickName");
            if (nick != null)
            {
                if (nick.trim().isEmpty())
                    throw new StubServer.ApiError(20301, "昵称不能为空");
                for (JSONObject u : store.users.values())
                    if (u != me && nick.equals(u.optString("nickName")))
                        throw new StubServer.ApiError(20302, "昵称已被使用");
                me.put("nickName", nick);
            }
            String[][] fields = { { "gender", "gender" }, { "birthday", "birthday" }, { "location", "location" },
                    { "star", "star" }, { "description", "description" } };
            for (String[] field : fields)
                if (r.params.containsKey(field[0]))
                    me.put(field[1], r.param(field[0]));
            if (r.params.containsKey("avatarPicId"))
            {
                String url = UploadApi.url(store, r.need("avatarPicId"));
                me.put("smallAvatar", url).put("largeAvatar", url);
            }
            if (r.params.containsKey("bgImageId"))
            {
                // an uploaded picture, or one of the app's own backgrounds by name
                String id = r.need("bgImageId");
                me.put("bgImage", id.matches("\\d+") ? UploadApi.url(store, id) : id);
            }
            if (r.params.containsKey("fanclubId"))
            {
                long id = r.longParam("fanclubId", 0);
                String name = "";
                for (int i = 0; i < clubs.length(); i++)
                    if (clubs.getJSONObject(i).getLong("id") == id)
                        name = clubs.getJSONObject(i).getString("name");
                if (id != 0 && name.isEmpty())
                    throw new StubServer.ApiError(20303, "后援会不存在");
                me.put("fanclubId", id).put("fanclub", name);
            }
            return seen(store, me, me);
        });

        // msg: a verified user's message goes to the box of each of his fans
        server.on("star/box/group_send", r -> {
            JSONObject me = r.needUser();
            if (!me.optBoolean("verified"))
                throw new StubServer.ApiError(20601, "认证用户才能群发私信");
            String msg = r.need("msg");
            for (long fan : store.fans(me.getLong("uid")))
                ChatApi.notify(store, fan, me.getLong("uid"), "groupSend", msg, new JSONObject().put("msg", msg));
            return new JSONObject().put("success", true);
        });

        // uid, maxId, size: his statuses, newest first
        server.on("star/statuses/timeline/user", r -> {
            long uid = user(store, r).getLong("uid");
            return WallApi.timeline(store, WallApi.page(store, r, s -> s.optLong("uid") == uid), r.user());
        });
    }

    /** The user as the viewer (may be null) sees him: whether each follows the other. */
    static JSONObject seen(Store store, JSONObject user, JSONObject viewer) throws JSONException
    {
        long uid = user.getLong("uid");
        boolean following = false, followMe = false;
        if (viewer != null && viewer.getLong("uid") != uid)
        {
            following = store.following(viewer.getLong("uid")).contains(uid);
            followMe = store.following(uid).contains(viewer.getLong("uid"));
        }
        return store.publicUser(user).put("following", following).put("followMe", followMe);
    }

    /** The user the "uid" parameter names, or error 20003. */
    private static JSONObject user(Store store, StubServer.Request r) throws StubServer.ApiError
    {
        JSONObject user = store.user(r.longParam("uid", 0));
        if (user == null)
            throw new StubServer.ApiError(20003, "用户不存在");
        return user;
    }

    /** As user(), refusing the caller himself. */
    private static JSONObject other(Store store, StubServer.Request r) throws Exception
    {
        JSONObject user = user(store, r);
        if (user.getLong("uid") == r.needUser().getLong("uid"))
            throw new StubServer.ApiError(20501, "不能关注自己");
        return user;
    }

    /** {users}: the users of these uids that pass, as the caller sees them, at offset, at most size. */
    static JSONObject users(Store store, StubServer.Request r, Collection<Long> uids, Predicate<JSONObject> keep)
            throws JSONException
    {
        List<JSONObject> kept = new ArrayList<JSONObject>();
        for (long uid : uids)
            if (store.user(uid) != null && keep.test(store.user(uid)))
                kept.add(store.user(uid));
        int offset = Math.min(r.intParam("offset", 0), kept.size());
        JSONArray out = new JSONArray();
        for (JSONObject user : kept.subList(offset, Math.min(offset + r.intParam("size", 20), kept.size())))
            out.put(seen(store, user, r.user()));
        return new JSONObject().put("users", out);
    }
}
