/*
 * Stand-in server area (see StubServer): the push channel. apns/apn_server names the XMPP server
 * (system properties xmpp.host and xmpp.port, default 127.0.0.1:5222); apns/bind ties the
 * device to the signed-in user, or unties it when the request carries no valid token.
 */
package stubserver;

import org.json.JSONObject;

class ApnsApi implements StubServer.Area
{
    @Override
    public void register(StubServer server)
    {
        Store store = server.store;
        server.on("apns/apn_server", r -> {
            r.need("device_token");
            return new JSONObject().put("ip", System.getProperty("xmpp.host", "127.0.0.1"))
                    .put("port", Integer.getInteger("xmpp.port", 5222));
        });
        server.on("apns/bind", r -> {
            String device = r.need("device_token");
            JSONObject user = r.user();
            if (user == null)
                store.devices.remove(device);
            else
                store.devices.put(device, user.getLong("uid"));
            return new JSONObject().put("success", true);
        });
    }
}
