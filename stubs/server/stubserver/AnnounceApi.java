/* Stand-in server area (see StubServer): the daily announcement. */
package stubserver;

class AnnounceApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        // announce/show: today's announcement and whether the app shows it ({show, announce{...}})
        server.on("announce/show", r -> store.seedObject("announce"));
    }
}
