/*
 * Stand-in server area (see StubServer): the alarm clock's star voices. audio/record/list pages the seeded
 * voices (data/alarm.json: name, picUrl, audioUrl); the voices (short sox tones) and their pictures are
 * files under data/files, served by UploadApi's files/<name>.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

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
    }
}
