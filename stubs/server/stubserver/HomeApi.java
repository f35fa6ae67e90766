/*
 * Stand-in server area (see StubServer): the daily check-in and the fans' ranking. Check-ins are kept
 * on the stored users (lastSignDate, continueSignDays, credit); the ranking orders the fans by credit.
 * The fans of data/fans.json join the seeded users.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class HomeApi implements StubServer.Area
{
    private static final long DAY = 24L * 3600 * 1000;

    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        JSONArray fans = store.seedArray("fans");
        for (int i = 0; i < fans.length(); i++)
            store.users.put(fans.optJSONObject(i).optLong("uid"), fans.optJSONObject(i));
        // a seeded streak (continueSignDays without a date) ran up to yesterday
        try
        {
            for (JSONObject user : store.users.values())
                if (user.optInt("continueSignDays") > 0 && !user.has("lastSignDate"))
                    user.put("lastSignDate", format(new Date(System.currentTimeMillis() - DAY)));
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }

        // star/user/sign_in: once a day; the streak goes on from yesterday or starts again, the
        // points added grow with it, and allSignInCount is the caller's place among today's check-ins
        server.on("star/user/sign_in", r -> {
            JSONObject user = r.needUser();
            String today = day(System.currentTimeMillis());
            String last = user.optString("lastSignDate");
            if (last.startsWith(today))
                throw new StubServer.ApiError(20801, "今天已经签过到了");
            int days = last.startsWith(day(System.currentTimeMillis() - DAY)) ? user.optInt("continueSignDays") + 1 : 1;
            int added = Math.min(days, 10);
            String now = format(new Date());
            user.put("lastSignDate", now).put("continueSignDays", days).put("credit", user.optInt("credit") + added);
            int count = 0;
            for (JSONObject u : store.users.values())
                if (u.optString("lastSignDate").startsWith(today))
                    count++;
            return new JSONObject().put("allSignInCount", count).put("signAdded", added)
                    .put("lastSignDate", now).put("continueDays", days);
        });
        // star/user/top (offset, size): the fans (not the artists) by credit, highest first
        server.on("star/user/top", r -> {
            List<JSONObject> ranked = new ArrayList<JSONObject>();
            for (JSONObject u : store.users.values())
                if (!u.optBoolean("artist"))
                    ranked.add(u);
            ranked.sort((a, b) -> a.optInt("credit") != b.optInt("credit") ? b.optInt("credit") - a.optInt("credit")
                    : Long.compare(a.optLong("uid"), b.optLong("uid")));
            int offset = r.intParam("offset", 0);
            JSONArray users = new JSONArray();
            for (int i = offset; i < ranked.size() && i < offset + r.intParam("size", 20); i++)
                users.put(PeopleApi.seen(store, ranked.get(i), r.user()));
            return new JSONObject().put("users", users);
        });
    }

    private static String format(Date date)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static String day(long time)
    {
        return format(new Date(time)).substring(0, 10);
    }
}
