/* Stand-in server area (see StubServer): server time and the app's configured resources. */
package stubserver;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class CommonApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        // common/time: this server's clock, in the app's "yyyy/MM/dd HH:mm:ss"
        server.on("common/time", r -> new JSONObject()
                .put("time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date())));
        // common/resources: the "custom" settings (official admin uid, free-flow hosts)
        server.on("common/resources", r -> new JSONObject()
                .put("custom", store.seedObject("common").getJSONObject("custom")));
        // star/common/resource (rname): one named resource set, e.g. config_res (share picture and link)
        server.on("star/common/resource", r -> {
            JSONObject resource = store.seedObject("common").getJSONObject("resources").optJSONObject(r.need("rname"));
            if (resource == null)
                throw new StubServer.ApiError(10002, "资源不存在");
            return resource;
        });
    }
}
