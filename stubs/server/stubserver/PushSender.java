/*
 * Stand-in for the backend's push sender: what the app's server does to push a notification over XMPP.
 * It signs in to the XMPP server (XmppServer) as "backend" (registered in band on first use) and sends
 * an IQ of type set, <notification xmlns="elderen:iq:notification">, to the device's JID (its XMPP device
 * token at the server, resource "elderen"), with the fields NotificationIQProvider reads; it then waits
 * for the device's answer.
 */
package stubserver;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class PushSender
{
    private static final String USER = "backend";

    private static final String PASSWORD = "backend-secret";

    /**
     * Sends one notification. fields are name/value pairs put inside <data type="...">
     * (source, fromUid, sid/newsId/imageId/traceId/dataId, cid, unreadCount, version, url, ...).
     * Returns true when the device answered with a result.
     */
    public static boolean send(String deviceToken, String alert, String type, String... fields) throws XMPPException
    {
        StringBuilder xml = new StringBuilder("<notification xmlns=\"elderen:iq:notification\">");
        xml.append("<alert>").append(StringUtils.escapeForXML(alert)).append("</alert>");
        xml.append("<badge>1</badge><sound>default</sound>");
        xml.append("<data type=\"").append(type).append("\">");
        for (int i = 0; i + 1 < fields.length; i += 2)
            xml.append('<').append(fields[i]).append('>').append(StringUtils.escapeForXML(fields[i + 1]))
                    .append("</").append(fields[i]).append('>');
        xml.append("</data></notification>");
        final String child = xml.toString();
        IQ iq = new IQ()
        {
            @Override
            public String getChildElementXML()
            {
                return child;
            }
        };
        iq.setType(IQ.Type.SET);
        iq.setTo(deviceToken.toLowerCase() + "@" + XmppServer.HOST + "/elderen");

        XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(XmppServer.HOST, XmppServer.port()));
        try
        {
            connection.connect();
            try
            {
                new AccountManager(connection).createAccount(USER, PASSWORD);
            }
            catch (XMPPException e)
            {
                if (e.getXMPPError() == null || !"conflict".equals(e.getXMPPError().getCondition()))
                    throw e;
            }
            connection.login(USER, PASSWORD, "sender");
            PacketCollector answers = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
            connection.sendPacket(iq);
            Packet answer = answers.nextResult(SmackConfiguration.getPacketReplyTimeout());
            answers.cancel();
            return answer instanceof IQ && ((IQ) answer).getType() == IQ.Type.RESULT;
        }
        finally
        {
            connection.disconnect();
        }
    }
}
