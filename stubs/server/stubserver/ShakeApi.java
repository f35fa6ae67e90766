/*
 * Stand-in server area (see StubServer): shake (star/shake/*). A shake draws at random from the seed
 * (data/shake.json: CP pairs, stickers; the pictures are files under data/files, served by UploadApi's
 * files/<name>) or from the other users; a sticker costs the caller 1 credit. Each user's stickers (with
 * how often each came) and users are kept in the seed's "history" by uid, newest first.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class ShakeApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        JSONObject seed = store.seedObject("shake");
        Random random = new Random();

        // a CP pair: {success, img1, img2, name, matchRate, description}; success false with a hint when none
        server.on("star/shake/cp", r -> {
            r.needUser();
            JSONArray cps = seed.getJSONArray("cps");
            if (cps.length() == 0)
                return new JSONObject().put("success", false).put("description", "暂时没有CP可摇");
            return new JSONObject(cps.getJSONObject(random.nextInt(cps.length())).toString()).put("success", true);
        });

        // a sticker for 1 credit: {code 0, img, member}, or {code 1, errMsg} without credit
        server.on("star/shake/sticker", r -> {
            JSONObject me = r.needUser();
            if (me.optInt("credit") <= 0)
                return new JSONObject().put("code", 1).put("errMsg", "积分不足，不能摇贴图");
            me.put("credit", me.optInt("credit") - 1);
            JSONArray stickers = seed.getJSONArray("stickers");
            JSONObject sticker = stickers.getJSONObject(random.nextInt(stickers.length()));
            // it moves to the front of his stickers, counted once more
            JSONArray mine = history(seed, me).getJSONArray("stickers");
            JSONArray kept = new JSONArray();
            int count = 1;
            for (int i = 0; i < mine.length(); i++)
                if (mine.getJSONObject(i).getString("img").equals(sticker.getString("img")))
                    count += mine.getJSONObject(i).getInt("count");
                else
                    kept.put(mine.get(i));
            history(seed, me).put("stickers", prepend(new JSONObject().put("img", sticker.getString("img")).put("count", count), kept));
            return new JSONObject().put("code", 0).put("img", sticker.getString("img")).put("member", sticker.getString("member"));
        });

        // another user, as the caller sees him
        server.on("star/shake/user", r -> {
            JSONObject me = r.needUser();
            List<JSONObject> others = new ArrayList<JSONObject>();
            for (JSONObject user : store.users.values())
                if (user.getLong("uid") != me.getLong("uid"))
                    others.add(user);
            if (others.isEmpty())
                throw new StubServer.ApiError(20701, "没有摇到人");
            JSONObject user = others.get(random.nextInt(others.size()));
            // he moves to the front of the caller's users
            JSONArray mine = history(seed, me).getJSONArray("users");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < mine.length(); i++)
                if (mine.getLong(i) != user.getLong("uid"))
                    kept.put(mine.getLong(i));
            history(seed, me).put("users", prepend(user.getLong("uid"), kept));
            return PeopleApi.seen(store, user, me);
        });

        // offset, size: {totalCount, stickers:[{img, member, count}]}
        server.on("star/shake/my_sticker", r -> {
            JSONArray mine = history(seed, r.needUser()).getJSONArray("stickers");
            JSONArray page = new JSONArray();
            for (int i = r.intParam("offset", 0); i < mine.length() && page.length() < r.intParam("size", 20); i++)
            {
                JSONObject sticker = new JSONObject(mine.getJSONObject(i).toString());
                page.put(sticker.put("member", member(seed, sticker.getString("img"))));
            }
            return new JSONObject().put("totalCount", mine.length()).put("stickers", page);
        });

        // offset, size: {users}, as the caller sees them
        server.on("star/shake/my_user", r -> {
            JSONObject me = r.needUser();
            JSONArray mine = history(seed, me).getJSONArray("users");
            JSONArray page = new JSONArray();
            for (int i = r.intParam("offset", 0); i < mine.length() && page.length() < r.intParam("size", 20); i++)
                page.put(PeopleApi.seen(store, store.user(mine.getLong(i)), me));
            return new JSONObject().put("users", page);
        });
    }

    /** The user's history ({stickers, users}), made empty on his first shake. */
    static JSONObject history(JSONObject seed, JSONObject user) throws JSONException
    {
        JSONObject all = seed.optJSONObject("history");
        if (all == null)
            seed.put("history", all = new JSONObject());
        String uid = String.valueOf(user.getLong("uid"));
        if (!all.has(uid))
            all.put(uid, new JSONObject().put("stickers", new JSONArray()).put("users", new JSONArray()));
        return all.getJSONObject(uid);
    }

    private static String member(JSONObject seed, String img) throws JSONException
    {
        JSONArray stickers = seed.getJSONArray("stickers");
        for (int i = 0; i < stickers.length(); i++)
            if (stickers.getJSONObject(i).getString("img").equals(img))
                return stickers.getJSONObject(i).getString("member");
        return "";
    }

    private static JSONArray prepend(Object first, JSONArray rest) throws JSONException
    {
        JSONArray out = new JSONArray().put(first);
        for (int i = 0; i < rest.length(); i++)
            out.put(rest.get(i));
        return out;
    }
}
