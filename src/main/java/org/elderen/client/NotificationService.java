/*
 * Runs the push connection inside an Android service: onCreate builds the manager, each start
 * command queues a connect, and onDestroy queues a disconnect.
 */
package org.elderen.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送服务（XmppConstants.SERVICE_NAME）：持有一个 XmppManager，启动时连接，销毁时断开。
 * 连接和断开都在同一个后台线程上依次执行，所以 HomeActivity 先停后启时，旧连接先断开，新连接才登录。
 */
public class NotificationService extends Service
{
    /**
     * Static, so one queue serves every service instance and keeps their work ordered across
     * restarts.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private XmppManager xmppManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Each service instance gets a fresh manager, because disconnect marks a manager stopped
        // for good.
        xmppManager = new XmppManager(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        WORKER.execute(new Runnable()
        {
            @Override
            public void run()
            {
                xmppManager.connect();
            }
        });
        // START_STICKY asks the system to recreate a killed service, which calls onStartCommand
        // again and queues another connect.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        // Copied to a final local for the anonymous Runnable; the disconnect runs on the worker
        // after this method returns.
        final XmppManager manager = xmppManager;
        WORKER.execute(new Runnable()
        {
            @Override
            public void run()
            {
                manager.disconnect();
            }
        });
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
