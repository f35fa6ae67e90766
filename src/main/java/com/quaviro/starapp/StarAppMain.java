/*
 * Sets up process-wide static state from a StarAppParams: action and service names derived from
 * the package name, the log directory and logger, device info, the HTTP basic header and the test
 * flag. init must run before anything reads these statics. Until then showToast drops every
 * message because mContext is null, and AlarmClockHelper.ALARMCLOCK_BROADCAST keeps its hard-coded
 * default.
 */
package com.quaviro.starapp;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.quaviro.starapp.acthelper.AlarmClockHelper;
import com.quaviro.starapp.httputils.DeviceInfoUtils;
import com.quaviro.starapp.httputils.DeviceInfoUtilsV1;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.elderen.client.XmppConstants;
import com.quaviro.tools.utils.LogUtil;

public class StarAppMain
{

    public static Context mContext = null;

    public static String PackageName = null;

    public static void init(Context context, StarAppParams params)
    {
        mContext = context;
        PackageName = mContext.getPackageName();
        // Each name is the package name plus a fixed suffix, so a package "a.b" gets
        // "a.b.activity.alarmclock" and "a.b.SHOW_NOTIFICATION".
        AlarmClockHelper.ALARMCLOCK_BROADCAST = PackageName + ".activity.alarmclock";
        XmppConstants.ACTION_SHOW_NOTIFICATION = PackageName + ".SHOW_NOTIFICATION";
        XmppConstants.ACTION_NOTIFICATION_CLICKED = PackageName + ".NOTIFICATION_CLICKED";
        XmppConstants.ACTION_NOTIFICATION_CLEARED = PackageName + ".NOTIFICATION_CLEARED";
        XmppConstants.SERVICE_NAME = PackageName + ".NotificationService";
        params.isDebugable();
        String log_path = "";
        // With external storage mounted, logs go to the storage root plus params.getLog_path(),
        // which starts with a slash. Otherwise they go to the app's cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            log_path = Environment.getExternalStorageDirectory() + params.getLog_path();
        else
            log_path = context.getCacheDir().getAbsolutePath();
        LogUtil.init(params.getLog_tag(), log_path, params.isDebugable());
        DeviceInfoUtils.getDeviceInfo(params.getApp_id(), params.getChannel_id());
        DeviceInfoUtilsV1.getDeviceInfo(params.getApp_id(), params.getChannel_id());
        HttpUtils.OAUTH_BASIC_HEADER = params.getBasicHeader();
        IS_TEST = params.isIs_test();
        LogUtil.i("StarAppMain init");
        LogUtil.i("AlarmClockHelper.ALARMCLOCK_BROADCAST:" + AlarmClockHelper.ALARMCLOCK_BROADCAST);
    }

    public static boolean IS_TEST = false;

    public static void showToast(String content)
    {
        // Calls made before init set the context are ignored rather than failing.
        if (mContext != null)
            Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
    }

}
