/*
 * Push payloads arrive as JSON text in a broadcast and are parsed into a PushItem. Depending on
 * the per-category switches in PushController, a notification may be posted whose tap opens a
 * matching screen. If the user is not logged in, the payload is dropped and only a login check is
 * started, with this receiver as task listener. Every item that parses is stored in PushController
 * and rebroadcast under BaseFragmentActivity.PUSH_MSG, whether or not a notification was shown.
 * Each category uses a fixed notification id, so a newer push replaces the older notification of
 * the same category.
 */
package com.quaviro.fangarden.two_pm.reciever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.activity.ChatContactsActivity;
import com.quaviro.fangarden.two_pm.activity.SettingActivity;
import com.quaviro.fangarden.two_pm.activity.StarImageListActivity;
import com.quaviro.fangarden.two_pm.activity.StarNewsActivity;
import com.quaviro.fangarden.two_pm.activity.StarNewsDetailActivity;
import com.quaviro.fangarden.two_pm.activity.StarRouteActivity;
import com.quaviro.fangarden.two_pm.activity.StarRouteDetailActivity;
import com.quaviro.fangarden.two_pm.activity.StarVideoesActivity;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.acthelper.YytOAuthHelper;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.BoxInfoModel;
import com.quaviro.starapp.entity.PushItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.elderen.client.XmppConstants;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK推送广播接收器
 * 
 */
public class PushSdkMsgReceiver extends BroadcastReceiver implements ITaskListener
{
    
    /**
     * These four ids serve both as notification ids and as PendingIntent request codes in
     * showNotification.
     */
    public static final int PUSH_CHAT_ID   = 1541;
    
    public static final int PUSH_MSG_ID    = 1542;
    
    public static final int PUSH_APP_ID    = 1543;
    
    public static final int PUSH_UPDATE_ID = 1544;
    
    private Notification    notification   = null;
    
    private Context        mContext;
    
    public static String    CLIENTID = "";
    
    private Handler         mHandler;

    /**
     * Hands the pushed payload (XmppConstants.ACTION_SHOW_NOTIFICATION from the XMPP channel) to
     * processPushMsg.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        processPushMsg(intent.getStringExtra(XmppConstants.NOTIFICATION_DATA), context);
    }
    
    private void processPushMsg(String data, Context context)
    {
        // When not logged in, the payload is neither parsed, stored nor rebroadcast, so it is
        // lost.
        if (!UserDataController.getInstance().isLogin())
        {
            YytOAuthHelper mHelper = new YytOAuthHelper(null, PushSdkMsgReceiver.this);
            mHelper.checkLogin();
        }
        else
        {
            JSONObject jsonObj = null;
            try
            {
                LogUtil.i(data);
                // Malformed JSON is only logged, which leaves jsonObj null and drops the push.
                jsonObj = new JSONObject(data);
            }
            catch (JSONException e)
            {
                LogUtil.e(e.getMessage());
            }
            if (jsonObj != null)
            {
                PushItem pushData = new PushItem();
                // If fromJson reports failure, nothing is shown, stored or broadcast.
                if (pushData.fromJson(jsonObj))
                {
                    // Update pushes depend only on the upgrade switch. Every other push first
                    // needs the all-on switch, then its own category switch inside
                    // checkIfShowNotification.
                    if (pushData.isUpdate())
                    {
                        if (PushController.getInstance().isUpgradeOn())
                        {
                            checkIfShowNotification(context, pushData);
                        }
                    }
                    else
                    {
                        if (PushController.getInstance().isAllOn())
                        {
                            checkIfShowNotification(context, pushData);
                        }
                    }
                    /** 消息获取到 */
                    PushController.getInstance().setPushResult(pushData);
                    /** 广播推送消息 */
                    Intent intent = new Intent(BaseFragmentActivity.PUSH_MSG);
                    intent.putExtra("push_data", pushData);
                    // Only receivers holding INNER_PERMISSION get this broadcast. It is sent even
                    // when the switches suppressed the notification.
                    context.sendBroadcast(intent, BaseFragmentActivity.INNER_PERMISSION);
                }
            }
        }
    }
    
    /**
     * 处理是否显示notification
     * 
     * @param context Context
     * @param pushData PushItem
     */
    private void checkIfShowNotification(Context context, PushItem pushData)
    {
        if (pushData != null)
        {          
            // The update check comes first, so an update item never reaches the chat, group or app
            // branches. An item that matches no branch, or whose switch is off, shows nothing.
            if (pushData.isUpdate())
            {
                Intent intent = new Intent();
                intent.setClass(context, SettingActivity.class);
                intent.putExtra("UpdateInfo", pushData.getDataUpdate());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Tapping the update notification opens SettingActivity with the update data under
                // "UpdateInfo".
                showNotification(context, pushData.getAps_alert(), intent, PUSH_UPDATE_ID);
            }
            else if (pushData.isChat() && PushController.getInstance().isChatOn())
            {
                // Unlike group and app pushes, chat pushes are shown even when the alert text is
                // empty.
                initNotification(context, pushData.getAps_alert(), PUSH_CHAT_ID);
            }
            else if (pushData.isGroupMsg() && PushController.getInstance().isGroupMsgOn()
                && !Utils.isEmpty(pushData.getAps_alert()))
            {
                initNotification(context, pushData.getAps_alert(), PUSH_MSG_ID);
            }else if (pushData.isAppMsg() && PushController.getInstance().isAppOn()
                && !Utils.isEmpty(pushData.getAps_alert()))
            {
                initAppNotification(context, pushData, PUSH_APP_ID);
            }
        }
    }
    
    /**
     * The model's source picks the screen to open. A positive data_sid opens a detail screen with
     * that id, otherwise a list screen. For example, "newsMessage" with data_sid 12 opens
     * StarNewsDetailActivity with CONTENT_ITEM_ID=12, while a null or 0 data_sid opens
     * StarNewsActivity.
     */
    private void initAppNotification(Context context, PushItem pushData, int id)
    {
        if (pushData != null)
        {
            BoxInfoModel model = pushData.getDataMsg();
            if(model != null)
            {
                String source = model.getSource();
                if(!Utils.isEmpty(source))
                {
                    Intent intent = null;
                    if(source.equals("newsMessage"))
                    {
                        // getData_sid is tested for null before the comparison, because comparing
                        // a null boxed value with 0 would throw NullPointerException on unboxing.
                        if(model.getData_sid() != null && model.getData_sid() > 0)
                        {
                            intent = new Intent(context, StarNewsDetailActivity.class);
                            intent.putExtra("CONTENT_ITEM_ID", model.getData_sid());
                        }
                        else
                        {
                            intent = new Intent(context, StarNewsActivity.class);
                        }                        
                    }
                    else if(source.equals("imageMessage"))
                    {
                        if(model.getData_sid() != null && model.getData_sid() > 0)
                        {
                            intent = new Intent(context, StarImageListActivity.class);
                            // Image pushes use the key "package_id" rather than CONTENT_ITEM_ID,
                            // and fall back to StarVideoesActivity.
                            intent.putExtra("package_id", model.getData_sid());
                        }
                        else
                        {
                            intent = new Intent(context, StarVideoesActivity.class);
                        }
                    }
                    else if(source.equals("traceMessage"))
                    {
                        if(model.getData_sid() != null && model.getData_sid() > 0)
                        {
                            intent = new Intent(context, StarRouteDetailActivity.class);
                            intent.putExtra("CONTENT_ITEM_ID", model.getData_sid());
                        }
                        else
                        {
                            intent = new Intent(context, StarRouteActivity.class);
                        }                        
                    }
                    else if(source.equals("customMessage"))
                    {
                        // A custom message gets an intent with no target class, carrying only the
                        // extras and flag set below.
                        intent = new Intent();
                    }else{
                        // An unrecognised source returns here, so no notification is posted.
                        return ;
                    }
                    // "is_push_data" is added only when ViewUtils.checkMain returns false, whereas
                    // "is_push_data_first" is always added.
                    if(!ViewUtils.checkMain(context))
                    {
                        intent.putExtra("is_push_data", true);
                    }
                    intent.putExtra("is_push_data_first", true);
                    // With FLAG_ACTIVITY_SINGLE_TOP, an instance of the target already at the top
                    // of its task receives the intent through onNewIntent instead of a new
                    // instance being created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    showNotification(context, pushData.getAps_alert(), intent, id);
                }
            }
        }
    }
    
    private void initNotification(Context context, String content, int id)
    {
        Intent intent = new Intent(context, ChatContactsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Group pushes add list_type=false, while chat pushes leave the extra absent. This is the
        // only difference between the two in ChatContactsActivity.
        if (id == PUSH_MSG_ID)
        {
            intent.putExtra("list_type", false);
        }
        showNotification(context, content, intent, id);
    }
    
    private void showNotification(Context context, String content, Intent intent, int id)
    {
        // Builds a Notification through its legacy public fields, with a custom RemoteViews layout
        // that shows the alert text as its title.
        NotificationManager mNotificationManager = (NotificationManager)context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the request code, so each category keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes its extras with the latest intent of that category.
        PendingIntent pIntent = PendingIntent.getActivity(context, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new android.app.Notification();
        notification.icon = R.drawable.ic_launcher;
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        // 在Notification的下拉列表中显示一个自定义View
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_push);
        views.setImageViewResource(R.id.notification_icon, R.drawable.ic_launcher);
        // The alert text is the only text placed in the layout.
        views.setTextViewText(R.id.notification_title, content);
        notification.contentView = views;
        notification.icon = R.drawable.ic_launcher;
        notification.contentIntent = pIntent;
        // DEFAULT_SOUND plays the system default notification sound each time a push is shown.
        notification.defaults |= android.app.Notification.DEFAULT_SOUND;
        // Calling notify again with the same category id replaces the notification already shown
        // for that category instead of adding another.
        mNotificationManager.notify(id, notification);
    }

    @Override
    public void onTaskFinish(final int result, final int request, final Object entity)
    {
        if (mHandler != null)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    switch (request)
                    {
                        case 1 :
                            if (result == 0 && entity != null)
                            {
                                LogUtil.i("PushSdkMsgReceiver apn bind success  success.");
                            }
                            else
                            {
                                LogUtil.i("PushSdkMsgReceiver apn bind failed  failed.");
                                //注册失败的情况
                                String access_token = UserDataController.getInstance().getYytToken().yytToken;
                                if (!Utils.isEmpty(access_token) && Utils.isNetValid(StarApp.getMyApplication().getContext()))
                                {
                                    TaskHelper.bindApns(mContext, PushSdkMsgReceiver.this, "gt-"+CLIENTID);
                                }
                            }
                            break;
                    }
                }
            });
        }
    }
}
