/*
 * Shows a reusable prompt that sends the user to log in, to the VIP web page, or back to login
 * after a password change, and can post a status-bar notification that opens the same web page.
 * The constructor fixes the message text and the two flags. The dialog's listener reads those
 * flags to choose what confirm and cancel do. The dialog is created on the first showLoginHint
 * call and reused afterwards.
 */
package com.quaviro.fangarden.two_pm.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.activity.HomeActivity;
import com.quaviro.fangarden.two_pm.activity.LogInActivity;
import com.quaviro.fangarden.two_pm.activity.WebViewActivity;
import com.quaviro.fangarden.two_pm.activity.YytLoginActivity;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;

public class LoginHelper {

    /**
     * Created once by showLoginHint and shown again on later calls, so its message and style stay
     * as first built.
     */
    private ShareAlertDialog mDialog;
    private Context          mContext;
    private String           mMsg;
    private boolean          isVipHint       = false;
    private boolean          isPassModified  = false;

    public LoginHelper(Context context) {
        this(context, false);
    }

    /**
     * isPassModified stays false here, so only the VIP text or the login text can be chosen.
     */
    public LoginHelper(Context context, boolean toVip) {
        mContext = context;
        isVipHint = toVip;
        if (toVip) {
            mMsg = context.getString(R.string.vip_alert_1);
        } else {
            mMsg = context.getString(R.string.no_login);
        }
    }

    /**
     * VIP wins over password-modified when choosing the text. For example, toVip=true and
     * isPassModified=true shows the vip_alert_1 text, and confirm opens the web page. Cancel still
     * exits the app when the context is a HomeActivity.
     */
    public LoginHelper(Context context, boolean toVip, boolean isPassModified) {
        mContext = context;
        isVipHint = toVip;
        this.isPassModified = isPassModified;
        if (toVip) {
            mMsg = context.getString(R.string.vip_alert_1);
        } else if (isPassModified) {
            mMsg = context.getString(R.string.password_modified);
        } else {
            mMsg = context.getString(R.string.no_login);
        }
    }

    public void showLoginHint() {
        if (mDialog == null) {
            if (isPassModified) {
                // In the password-modified case, touching outside the dialog does not close it, so
                // the user has to answer with a dialog button.
                mDialog = new ShareAlertDialog(mContext, new LoginDialogListener(), 10, mMsg);
                mDialog.setCanceledOnTouchOutside(false);
            } else {
                mDialog = new ShareAlertDialog(mContext, new LoginDialogListener(), mMsg);
            }
        }
        mDialog.show();
    }

    public void showDailyNotify() {
        Intent notificationIntent = new Intent(mContext, WebViewActivity.class);
        notificationIntent.putExtra("url_type", 2);

        // Request code 0 with FLAG_UPDATE_CURRENT means a repeated call updates the extras of the
        // existing PendingIntent instead of adding another one.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = contentIntent;// 用来响应用户点击状态时间时显示的信息
        notification.tickerText = mContext.getString(R.string.vip_alert_2);
        notification.icon = R.drawable.ic_launcher;

        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_push);
        contentView.setImageViewResource(R.id.notification_icon, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.notification_title, mContext.getString(R.string.vip_alert_2));
        notification.contentView = contentView;
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the string resource id, so each call replaces the earlier
        // notification instead of stacking a new one.
        nm.notify(R.string.vip_alert_2, notification);
    }

    private class LoginDialogListener implements BaseDialog.MyDialogListener {

        @Override
        public boolean onResult(boolean isCancel) {
            // Cancel only has an effect after a password change inside HomeActivity: it closes
            // that screen and exits the app. In every other case it just closes the dialog.
            if (isCancel) {
                if (isPassModified && mContext instanceof HomeActivity) { // 已修改密码
                    final HomeActivity act = (HomeActivity) mContext;
                    act.finish();
                    StarApp.getMyApplication().exit();
                }
            } else {
                if (isVipHint) { // vip提示
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url_type", 2);
                    mContext.startActivity(intent);
                } else if (isPassModified && mContext instanceof HomeActivity) { // 已修改密码
                    final HomeActivity act = (HomeActivity) mContext;
                    // The PASS_MODIFIED extra goes to the login screen, and finishing HomeActivity
                    // keeps Back from returning to it.
                    Intent intent = new Intent(mContext, YytLoginActivity.class);
                    intent.putExtra("PASS_MODIFIED", true);
                    act.startActivity(intent);
                    act.finish();
                } else {  // 登录提示
                    Intent intent = new Intent(mContext, LogInActivity.class);
                    intent.putExtra("SHOW_LOGIN", true);
                    mContext.startActivity(intent);
                }

            }
            return true;
        }

    }

}
