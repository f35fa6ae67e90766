/*
 * Wraps a Context to send start and stop requests to the push service. Both requests use the same
 * package-bound intent, so stop targets exactly the service that start launched.
 */
package org.elderen.client;

import android.content.Context;
import android.content.Intent;

import com.quaviro.tools.elderen.client.XmppConstants;

/**
 * 启动、停止推送服务 NotificationService（按 XmppConstants.SERVICE_NAME 动作，限本应用）。
 */
public class ServiceManager
{
    private final Context context;

    public ServiceManager(Context context)
    {
        this.context = context;
    }

    public void startService()
    {
        context.startService(serviceIntent());
    }

    public void stopService()
    {
        context.stopService(serviceIntent());
    }

    private Intent serviceIntent()
    {
        Intent intent = new Intent(XmppConstants.SERVICE_NAME);
        // The package restriction makes the action intent resolve only inside this app, which
        // newer Android releases require for service intents.
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
