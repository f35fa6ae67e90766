/*
 * Stand-in server area (see StubServer): the settings screen's requests. common/app_version answers the
 * release in data/settings.json ("release": the version the clients in use run, the newest one, its notes
 * and its package, served under files/<file>); common/feedback keeps what is sent in the state's
 * "feedback" list; star/user/credit/add adds "shareCredit" points to the caller's credit for a share;
 * artist/rule and artist/copyright are the credit rules' and the copyright notice's pages ("pages").
 */
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SettingsApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        JSONObject settings = store.seedObject("settings");
        try
        {
            JSONObject release = settings.getJSONObject("release");
            store.files.put(release.getString("file"), pack(release.getString("newVersion"), release.getInt("size")));
        }
        catch (Exception e)
        {
            throw new IllegalStateException("settings seed unreadable", e);
        }
        // common/app_version: the release; newAppUrl is where its package is served
        server.on("common/app_version", r -> {
            JSONObject release = settings.getJSONObject("release");
            return new JSONObject().put("currentVersion", release.getString("currentVersion"))
                    .put("newVersion", release.getString("newVersion")).put("message", release.getString("message"))
                    .put("newAppUrl", UploadApi.FILES + release.getString("file"));
        });
        // common/feedback (content, email): kept with the caller's uid (0 when not signed in)
        server.on("common/feedback", r -> {
            JSONObject user = r.user();
            settings.getJSONArray("feedback").put(new JSONObject().put("content", r.need("content"))
                    .put("email", r.need("email")).put("uid", user == null ? 0 : user.getLong("uid"))
                    .put("createdAt", System.currentTimeMillis()));
            return new JSONObject().put("success", true);
        });
        // star/user/credit/add (creditType=ShareStatus, dataid): a share earns the caller credit
        server.on("star/user/credit/add", r -> {
            JSONObject user = r.needUser();
            if (!"ShareStatus".equals(r.need("creditType")) || r.longParam("dataid", 0) <= 0)
                throw new StubServer.ApiError(10002, "参数错误");
            user.put("credit", user.optInt("credit") + settings.getInt("shareCredit"));
            return new JSONObject().put("success", true).put("credit", user.getInt("credit"));
        });
        // artist/rule, artist/copyright: the page's title and text, as a plain HTML page
        for (String name : new String[] { "rule", "copyright" })
            server.on("artist/" + name, r -> {
                JSONObject page = settings.getJSONObject("pages").getJSONObject(name);
                return "<html><head><meta charset=\"utf-8\"></head><body><h1>" + page.getString("title") + "</h1><p>"
                        + page.getString("text") + "</p></body></html>";
            });
    }

    /** The release's package: an archive of the given size holding its version and filler. */
    private static byte[] pack(String version, int size) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out))
        {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] filler = new byte[size];
            new Random(version.hashCode()).nextBytes(filler);
            zip.write(filler);
        }
        return out.toByteArray();
    }
}
