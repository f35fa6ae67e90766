/*
 * Stand-in server area (see StubServer): the alarm clock's star voices. audio/record/list pages the seeded
 * voices (data/alarm.json: name, picUrl, audioUrl); audio/voice/<name> serves a voice or its picture from
 * stubs/server/data/alarm/ (short sox tones and small PNGs).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class AlarmApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        // audio/record/list (offset, size): the signed-in caller's page of voices ({audio:[...]})
        server.on("audio/record/list", r -> {
            r.needUser();
            JSONArray voices = store.seedArray("alarm");
            JSONArray page = new JSONArray();
            int offset = r.intParam("offset", 0);
            for (int i = offset; i < voices.length() && i < offset + r.intParam("size", 15); i++)
                page.put(voices.get(i));
            return new JSONObject().put("audio", page);
        });
        // audio/voice/<name>: the file itself, sent in its own type (audio/mpeg, image/png)
        server.on("audio/voice/*", r -> {
            String name = r.path.substring("audio/voice/".length());
            File file = new File(System.getProperty("stub.data", "stubs/server/data"), "alarm/" + name);
            if (name.contains("..") || !file.isFile())
                throw new StubServer.ApiError(404, "no such file: " + name);
            try (InputStream in = new FileInputStream(file))
            {
                return StubServer.readAll(in);
            }
        });
    }
}
