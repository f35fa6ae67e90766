/*
 * Stand-in server area (see StubServer): weibo friends (star/user/open). The stand-in has no weibo of its
 * own to ask, so every weibo account it knows is taken for a friend of the caller's: the accounts seeded
 * in data/search.json (some of them app users) and each weibo sign-in (Store.openUsers), except the
 * caller's own. User search itself is PeopleApi's star/user/search.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class SearchApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        // seeded weibo accounts by open id; those with a uid have signed in to the app with it
        Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
        JSONArray seeded = store.seedObject("search").optJSONArray("weibo");
        for (int i = 0; i < seeded.length(); i++)
        {
            JSONObject account = seeded.optJSONObject(i);
            accounts.put(account.optString("openId"), account);
            if (account.has("uid"))
                store.openUsers.put("SINA:" + account.optString("openId"), account.optLong("uid"));
        }

        // optype (SINA), token, openUid, starUser, offset, size: the caller's weibo friends that use the
        // app (as users) or, with starUser=false, that don't (as weibo accounts, to be invited)
        server.on("star/user/open", r -> {
            if (!"SINA".equals(r.need("optype")))
                throw new StubServer.ApiError(10008, "不支持的账号类型");
            r.need("token");
            String me = r.need("openUid");
            Map<String, Long> onApp = new TreeMap<String, Long>();
            for (Map.Entry<String, Long> open : store.openUsers.entrySet())
                if (open.getKey().startsWith("SINA:"))
                    onApp.put(open.getKey().substring(5), open.getValue());
            onApp.remove(me);
            if (Boolean.parseBoolean(r.need("starUser")))
            {
                List<Long> uids = new ArrayList<Long>(new java.util.LinkedHashSet<Long>(onApp.values()));
                if (r.user() != null)
                    uids.remove(r.user().getLong("uid"));
                return PeopleApi.users(store, r, uids, u -> true);
            }
            List<JSONObject> invite = new ArrayList<JSONObject>();
            for (JSONObject account : accounts.values())
                if (!onApp.containsKey(account.optString("openId")) && !account.optString("openId").equals(me))
                    invite.add(account);
            int offset = Math.min(r.intParam("offset", 0), invite.size());
            JSONArray out = new JSONArray();
            for (JSONObject account : invite.subList(offset, Math.min(offset + r.intParam("size", 10), invite.size())))
                out.put(new JSONObject().put("openId", account.optString("openId"))
                        .put("openUserName", account.optString("openUserName")).put("openAvatar", account.optString("openAvatar")));
            return new JSONObject().put("users", out);
        });
    }
}
