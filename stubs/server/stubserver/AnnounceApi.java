/*
 * Stand-in server area (see StubServer): the daily announcement, for VIPs and, for the trial's days
 * (data/announce.json's trialDays) from his account's creation, for any signed-in user.
 */
package stubserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;

class AnnounceApi implements StubServer.Area
{
    private static final long DAY = 24L * 3600 * 1000;

    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        // announce/show: today's announcement and whether the app shows it ({show, announce{...}}); past
        // the trial a caller who isn't VIP gets error 30112 (the app's ERROR_OVER_TIME)
        server.on("announce/show", r -> {
            JSONObject seed = store.seedObject("announce");
            JSONObject user = r.user();
            long trialEnd = user == null ? 0 : new SimpleDateFormat("yyyy-MM-dd").parse(user.getString("createdAt")).getTime()
                    + seed.getLong("trialDays") * DAY;
            if (user == null || !store.isVip(user) && trialEnd <= System.currentTimeMillis())
                throw new StubServer.ApiError(30112, "试用已结束，开通会员后可以继续观看");
            return new JSONObject().put("show", seed.get("show")).put("announce", seed.get("announce"));
        });
    }
}
