/* Stand-in server area (see StubServer): the home radio's playlist. */
package stubserver;

import org.json.JSONObject;

class RadioApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        // radio/playlist (control, kbs): the station's songs
        server.on("radio/playlist", r -> new JSONObject().put("songs", store.seedArray("songs")));
    }
}
