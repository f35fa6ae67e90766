/*
 * Keeps one authenticated XMPP connection for push delivery and turns each incoming notification
 * IQ into a broadcast within this app. connect and disconnect are synchronized on the manager, and
 * the stopped flag makes disconnect final: after it, connect and startReconnection do nothing. A
 * failed connect, or a connection closed on error, starts at most one MyReconnectionThread, which
 * receives this manager. setXmppHost and setXmppPort change the address that the next connect
 * uses. A successful sign-in sets the shared XmppUtil connected flag and interrupts any running
 * reconnection thread.
 */
package org.elderen.client;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quaviro.starapp.httputils.DeviceInfoUtils;
import com.quaviro.tools.elderen.client.NotificationIQ;
import com.quaviro.tools.elderen.client.NotificationIQProvider;
import com.quaviro.tools.elderen.client.XmppConstants;
import com.quaviro.tools.elderen.client.XmppUtil;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送长连接：连到 apns/apn_server 给出的 XMPP 服务器，以设备的 XMPP device token 登录（首次先带内注册），
 * 收到的 NotificationIQ 转成 APNs 格式的 JSON，以 XmppConstants.ACTION_SHOW_NOTIFICATION 广播交给
 * PushSdkMsgReceiver 显示。连接失败或断开时由 MyReconnectionThread 重新取地址并重连。
 */
public class XmppManager
{
    private static final String LOGTAG = XmppUtil.makeLogTag(XmppManager.class);

    /** 登录用的资源名，后台按 token@服务器/elderen 发送推送 */
    private static final String RESOURCE = "elderen";

    private final Context context;

    private final Handler handler;

    private String xmppHost;

    private int xmppPort;

    private XMPPConnection connection;

    private MyReconnectionThread reconnection;

    /** disconnect 之后不再连接 */
    private boolean stopped;

    private final ConnectionListener connectionListener = new ConnectionListener()
    {
        @Override
        public void connectionClosed()
        {
            XmppUtil.setXmppCon(false);
        }

        @Override
        public void connectionClosedOnError(Exception e)
        {
            Log.d(LOGTAG, "connectionClosedOnError: " + e);
            XmppUtil.setXmppCon(false);
            // Only a close on error starts a reconnection; a normal connectionClosed just clears
            // the flag.
            startReconnection();
        }

        @Override
        public void reconnectingIn(int seconds)
        {
        }

        @Override
        public void reconnectionSuccessful()
        {
        }

        @Override
        public void reconnectionFailed(Exception e)
        {
            Log.d(LOGTAG, "reconnection ended: " + e);
        }
    };

    private final PacketListener notificationListener = new PacketListener()
    {
        @Override
        public void processPacket(Packet packet)
        {
            NotificationIQ notification = (NotificationIQ) packet;
            // Only SET pushes are acknowledged and shown; any other type of this IQ class is
            // dropped without a reply.
            if (notification.getType() != IQ.Type.SET)
                return;
            // The result IQ acknowledges the push to the server before the broadcast is sent.
            connection.sendPacket(IQ.createResultIQ(notification));
            Intent intent = new Intent(XmppConstants.ACTION_SHOW_NOTIFICATION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(XmppConstants.NOTIFICATION_DATA, toJson(notification));
            context.sendBroadcast(intent);
        }
    };

    public XmppManager(Context context)
    {
        this.context = context;
        // Bound to the main looper whatever the calling thread is, so anything posted through
        // getHandler runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        xmppHost = XmppUtil.getXmppHost();
        xmppPort = XmppUtil.getXmppPort();
        // ProviderManager is a process-wide singleton, so this parser mapping applies to every
        // connection and is re-registered by each new manager.
        ProviderManager.getInstance().addIQProvider("notification", "elderen:iq:notification",
                new NotificationIQProvider());
    }

    /**
     * Connects, registers the device account if the server doesn't have it yet, and signs in. Runs on
     * the caller's thread; on failure the reconnection thread tries again.
     */
    public synchronized void connect()
    {
        // Returns early once disconnected or already signed in, so repeated start commands do not
        // open a second connection.
        if (stopped || (connection != null && connection.isAuthenticated()))
            return;
        // The device token serves as both the account name and the password.
        String user = DeviceInfoUtils.getXmppDeviceToken();
        try
        {
            ConnectionConfiguration config = new ConnectionConfiguration(xmppHost, xmppPort);
            // 重连由 MyReconnectionThread 负责（它会重新取服务器地址）
            config.setReconnectionAllowed(false);
            connection = new XMPPConnection(config);
            connection.connect();
            try
            {
                // In-band registration runs on every connect: a "conflict" error means the account
                // already exists and login goes ahead, while any other error aborts the attempt.
                new AccountManager(connection).createAccount(user, user);
            }
            catch (XMPPException e)
            {
                // conflict: 已注册过
                if (e.getXMPPError() == null || !"conflict".equals(e.getXMPPError().getCondition()))
                    throw e;
            }
            // Added before login so that a push arriving right after authentication is not missed;
            // the filter passes only NotificationIQ packets, which is why the cast in
            // processPacket holds.
            connection.addPacketListener(notificationListener, new PacketTypeFilter(NotificationIQ.class));
            connection.login(user, user, RESOURCE);
            // Attached only after login succeeds, so a failure during connect or login goes
            // through the catch block below, not connectionClosedOnError.
            connection.addConnectionListener(connectionListener);
            XmppUtil.setXmppCon(true);
            Log.d(LOGTAG, "signed in as " + connection.getUser());
            // Stops any reconnection thread once signed in, even when this call is running on that
            // thread.
            if (reconnection != null)
                reconnection.interrupt();
        }
        catch (Exception e)
        {
            Log.d(LOGTAG, "connect to " + xmppHost + ":" + xmppPort + " failed: " + e);
            // Closes whatever was opened before the failure, then schedules a retry.
            if (connection != null)
                connection.disconnect();
            startReconnection();
        }
    }

    public synchronized void disconnect()
    {
        stopped = true;
        if (reconnection != null)
            reconnection.interrupt();
        if (connection != null)
        {
            // Removing the listener first keeps this deliberate close from reaching
            // connectionClosed or connectionClosedOnError.
            connection.removeConnectionListener(connectionListener);
            connection.disconnect();
        }
        XmppUtil.setXmppCon(false);
    }

    private synchronized void startReconnection()
    {
        // At most one live reconnection thread: a call while one is running does nothing.
        if (!stopped && (reconnection == null || !reconnection.isAlive()))
        {
            reconnection = new MyReconnectionThread(this);
            reconnection.start();
        }
    }

    /** The push as PushSdkMsgReceiver.processPushMsg reads it: {"aps":{alert,badge,sound},"data":{...}}. */
    private static String toJson(NotificationIQ iq)
    {
        try
        {
            // putOpt skips null values, so fields missing from the IQ are left out of the JSON
            // instead of being written as null.
            JSONObject aps = new JSONObject().putOpt("alert", iq.getAlert()).putOpt("badge", iq.getBadge())
                    .putOpt("sound", iq.getSound());
            JSONObject data = new JSONObject().putOpt("type", iq.getDataType()).putOpt("source", iq.getDataSource())
                    .putOpt("fromUid", iq.getDataFromUid()).putOpt("dataId", iq.getDataId())
                    .putOpt("cid", iq.getDataCid()).putOpt("unreadCount", iq.getUnreadCount())
                    .putOpt("version", iq.getVersion()).putOpt("url", iq.getUrl())
                    .putOpt("description", iq.getDescription()).putOpt("updateStrategy", iq.getUpdateStrategy());
            return new JSONObject().put("aps", aps).put("data", data).toString();
        }
        catch (JSONException e)
        {
            // Rethrown unchecked, so it propagates out of processPacket and no broadcast is sent.
            throw new IllegalStateException(e);
        }
    }

    public Handler getHandler()
    {
        return handler;
    }

    public ConnectionListener getConnectionListener()
    {
        return connectionListener;
    }

    public void setXmppHost(String xmppHost)
    {
        this.xmppHost = xmppHost;
    }

    public void setXmppPort(int xmppPort)
    {
        this.xmppPort = xmppPort;
    }
}
