/*
 * Settings screen: initialize routes each row's click to onClick, which opens another screen,
 * starts an update check, or logs the current account off. Log-off clears the current account's
 * stored share tokens and user info. It then switches to the first uid in FileController's account
 * list or, when that list is empty, logs out to the login screen. A switch sends two push-unbind
 * requests in a row and only installs the new account after the second succeeds. processTaskFinish
 * branches on taskId to finish each flow, using userInfo, mOldToken, exitLastAccount and
 * BIND_COUNT set in onClick.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.weibo.sdk.android.api.util.TencentUtil;
import com.weibo.sdk.android.MyAccessToken;
import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.service.UpdateService;
import com.quaviro.starapp.acthelper.AlarmClockHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.UpdateInfo;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.openshare.ShareConfig;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.HashMap;

/**
 * 设置
 */
public class SettingActivity extends BaseFragmentActivity {
    /**
     * Intent extra flag; when true the screen shows the new-version marker instead of opening an
     * update dialog.
     */
    public static final String KEY_UNREAD_UPDATE = "unread_update";
    /**
     * Static, so every instance shares it: counts successful replies to the unbind requests of one
     * account switch, and onClick resets it to 0 before the first request.
     */
    private static int BIND_COUNT = 0;

    /**
     * Built by the first showUpdateDialog call that gets a non-null info, and reused after that.
     */
    private ShareAlertDialog mUpdateDlg;
    /**
     * Stored user info of the account being switched to, loaded in onClick and installed once both
     * unbind replies have succeeded.
     */
    private YytAuthInfo userInfo = null;
    /** token of the account being logged off, put back when an unbind fails */
    private String mOldToken;
    /**
     * Set only when no other stored account exists. Then a successful reply in the taskId 1 or 2
     * branch goes straight to login, and a failed one leaves the token untouched.
     */
    private boolean exitLastAccount = false;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_setting);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.setting_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        // The left title button closes the screen; every other listed view is told apart by id in
        // onClick.
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_logoff), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_setting_jifen), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_setting_push), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_setting_share), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_setting_check), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_setting_suggest), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_setting_guide), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_setting_copyright), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_setting_version), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_setting_account), this);

        // The unread-update flag wins over a passed UpdateInfo: with both extras present, only the
        // marker shows and no dialog opens.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra(KEY_UNREAD_UPDATE, false)) {
                ViewUtils.setViewState(findViewById(R.id.iv_setting_new_version), View.VISIBLE);
                // Marks the push controller's unread state as read once the marker is visible.
                PushController.getInstance().setReadFinish(true);
            } else if (getIntent().hasExtra("UpdateInfo")) {
                UpdateInfo updateInfo = (UpdateInfo) getIntent().getSerializableExtra(
                        "UpdateInfo");
                showUpdateDialog(updateInfo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.rl_setting_share:
                Intent intentShare = new Intent(SettingActivity.this, ShareSetActivity.class);
                startActivity(intentShare);
                break;
            case R.id.rl_setting_account:
                Intent intentAccon = new Intent(SettingActivity.this, AccountActivity.class);
                startActivity(intentAccon);
                break;
            case R.id.rl_setting_push:
                Intent intentPush = new Intent(SettingActivity.this, PushSetActivity.class);
                startActivity(intentPush);
                break;
            case R.id.rl_setting_jifen:
                Intent intent = new Intent(SettingActivity.this, WebViewActivity.class);
                // WebViewActivity receives url_type 1, a drawable id for its title image and the
                // page address.
                intent.putExtra("url_type", 1);
                intent.putExtra("web_title", R.drawable.set_jifen_title);
                intent.putExtra("web_url", "http://sapi.starfan.example/artist/rule");
                startActivity(intent);
                break;
            case R.id.rl_setting_check:
                // Hides the new-version marker and shows a waiting dialog before the check starts;
                // the check gets mListener, the same listener passed to the account tasks.
                ViewUtils.setViewState(findViewById(R.id.iv_setting_new_version), View.GONE);
                mLoadingDialog.showDialog(getString(R.string.wait_checking));
                TaskHelper.checkUpdate(this, mListener);
                break;
            case R.id.rl_setting_suggest:
                Intent intentFeedBack = new Intent(SettingActivity.this, FeedBackActivity.class);
                startActivity(intentFeedBack);
                break;
            case R.id.rl_setting_guide:
                Intent intentGuide = new Intent(SettingActivity.this, GuideActivity.class);
                startActivity(intentGuide);
                break;
            case R.id.rl_setting_copyright:
                Intent intentCopyright = new Intent(SettingActivity.this, WebViewActivity.class);
                intentCopyright.putExtra("url_type", 1);
                intentCopyright.putExtra("web_title", R.drawable.copyright_title);
                intentCopyright.putExtra("web_url", "http://sapi.starfan.example/artist/copyright");
                startActivity(intentCopyright);
                break;
            case R.id.rl_setting_version:
                Intent intentAbout = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.iv_logoff:
                // Log-off first wipes the current account's Sina and Tencent tokens, in memory and
                // in the per-uid files, plus its stored user info, before any network call.
                mLoadingDialog.showDialog();
                ShareConfig.setSina_token(null);
                FileController.getInstance().putSinaAccessToken("", "", "",
                        UserDataController.getInstance().getYytToken().yytUid);
                TencentUtil.clearSharePersistent(this);
                TencentUtil.putTencentAccessToken(this, "", "", "", "", "", "",
                        UserDataController.getInstance().getYytToken().yytUid);
                Long yytUid = UserDataController.getInstance().getYytToken().yytUid;
                FileController.getInstance().clearUserInfo(String.valueOf(yytUid));
                TencentUtil.clearUserTencentInfo(this, String.valueOf(yytUid));
                
                // When the account list still has entries, its first uid becomes the account to
                // switch to; a null or empty list leads to a full logout instead.
                String[] account = FileController.getInstance().getAccout();
                if (account != null && account.length > 0) {
                    //清除一下缓存时，最新的uid
                    String lastUid = account[0];
                    userInfo = FileController.getInstance().getUserInfo(lastUid);
                    if (UtilsHelper.isNetValid()) {
                        // Resets the counter so this switch needs two fresh successes. It also
                        // keeps the current token in mOldToken for the failure path and blanks the
                        // bearer header before the first unbind request goes out.
                        BIND_COUNT = 0;
                        mOldToken = UserDataController.getInstance().getYytToken().yytToken;
                        HttpUtils.OAUTH_BEARER_HEADER = "";
                        cancelApnsBind();
                    } else {
                        // Without network nothing is sent: the waiting dialog closes and a warning
                        // toast shows.
                        mLoadingDialog.dismiss();
                        StarApp.getMyApplication().showWarnToast(R.string.net_none);
                    }
                } else {
                    LogUtil.i("登出一个账号进入登录页面");
                    // With this flag set, the later unbind success leads to the login screen
                    // rather than to an account switch.
                    exitLastAccount = true;
                    TaskHelper.yytLogout(SettingActivity.this, mListener);
                }
                break;
        }
    }

    /**
     * goto login activity
     */
    private void gotoLogin() {
        // Sends the login broadcast with false, then opens LogInActivity with SHOW_LOGIN false and
        // finishes this screen so back does not return here.
        sendLoginBroadCast(false);
        Intent intent = new Intent(SettingActivity.this, LogInActivity.class);
        intent.putExtra("SHOW_LOGIN", false);
        startActivity(intent);
        finish();
    }

    /**
     * 取消推送账号绑定
     */
    private void cancelApnsBind() {
        // Each call sends one request with mListener; a switch calls this twice, once from onClick
        // and once after the first success.
        TaskHelper.bindApns(null, mListener);
    }

    @Override
    public void processTaskFinish(int tag, int taskId, Object data) {
        // On success this taskId 12 branch clears ShareConfig data, turns the alarm reminder back
        // on, sends an unbind request and opens the login screen.
        if (taskId == 12) {
            LogUtil.i("登出" + data);
            mLoadingDialog.dismiss();
            if (tag == 0) {
                /*** clear the sina account **/
                ShareConfig.clearData(StarApp.getMyApplication().getContext());
                AlarmClockHelper alarmHelper = new AlarmClockHelper(StarApp.getMyApplication()
                        .getContext());
                alarmHelper.setNeedRemind(true);
                cancelApnsBind();
                gotoLogin();
            } else {
                long errorId = StarApp.getMyApplication().showErrorToast(data);
                // Among failures, only error id 20314 gets the same cleanup as success, plus
                // UserDataController.logOut; any other error only shows its toast and stays here.
                if (errorId == 20314L) {
                    UserDataController.getInstance().logOut();
                    ShareConfig.clearData(StarApp.getMyApplication().getContext());
                    AlarmClockHelper alarmHelper = new AlarmClockHelper(StarApp.getMyApplication()
                            .getContext());
                    alarmHelper.setNeedRemind(true);
                    cancelApnsBind();
                    gotoLogin();
                }

            }
        } else if (taskId == 4) {
            // Example: current version 1.2 and new version 1.3 differ, so the update dialog opens.
            // Equal strings, or data that is not an UpdateInfo, give the no-update toast, and a
            // failed tag only shows the error toast.
            mLoadingDialog.dismiss();
            if (tag == 0) {
                UpdateInfo info = null;
                if (data instanceof UpdateInfo) {
                    info = (UpdateInfo) data;
                    if (!info.getCurrentVersion().equals(info.getNewVersion())) {
                        processUpdate(true, info);
                    } else {
                        processUpdate(false, null);
                    }
                } else {
                    processUpdate(false, null);
                }
            } else {
                StarApp.getMyApplication().showErrorToast(data);
            }
        } else if (taskId == 1
                || taskId == 2) {
            if (tag == 0) {//切换帐号为空时，优先退出当前操作的活动
                // With exitLastAccount set, a single success is enough to go to login.
                if (exitLastAccount) {
                    mLoadingDialog.dismiss();
                    gotoLogin();
                } else {
                    // The first success raises BIND_COUNT to 1, swaps in the new account's token
                    // and sends the second unbind. The second success raises it to 2 and completes
                    // the switch.
                    BIND_COUNT++;
                    if (2 == BIND_COUNT) { //保证两次取绑都成功才调用登录成功的动作
                        mLoadingDialog.dismiss();
                        ShareConfig.clearData(StarApp.getMyApplication().getContext());
                        AlarmClockHelper alarmHelper = new AlarmClockHelper(StarApp.getMyApplication()
                                .getContext());
                        alarmHelper.setNeedRemind(true);
                        // The old session is logged out first. Then the new account is recorded,
                        // its token and uid set and saved, so the share lookups below read files
                        // under the new uid.
                        UserDataController.getInstance().logOut();

                        FileController.getInstance().putAccount(userInfo.yytUid,
                                FileController.getInstance().getAccountAdmin(String.valueOf(userInfo.yytUid)));
                        UserDataController.getInstance().updateYytToken(userInfo.yytToken);
                        UserDataController.getInstance().getYytToken().yytUid = userInfo.yytUid;
                        UserDataController.getInstance().setYytToken(userInfo);
                        FileController.getInstance().saveYytToken(userInfo);
                        userInfo.isLogin = true;
                        LogUtil.i("个人信息" + userInfo.yytUid);

                        // Both helpers key their lookups on getYytToken().yytUid, which by now
                        // holds the new account's uid.
                        getSinaBindInfo();
                        getTencentBindInfo();
                        gotoHome();
                    } else {
                        // The second unbind request goes out with the new account's token in
                        // place.
                        UserDataController.getInstance().updateYytToken(userInfo.yytToken);
                        cancelApnsBind();
                    }
                }
            } else {
                if (!exitLastAccount) {
                    // A failed reply during a switch puts back the token saved in mOldToken.
                    // BIND_COUNT is left as is until the next log-off tap resets it.
                    UserDataController.getInstance().updateYytToken(mOldToken);
                }
                mLoadingDialog.dismiss();
                StarApp.getMyApplication().showErrorToast(data);
            }
        }
    }

    /**
     * 从文件中提取新浪的token, 并配置到ShareConfig
     */
    private void getSinaBindInfo() {
        // Reads the token map stored for the current uid.
        HashMap<String, String> sinaSpecialMap = FileController.getInstance().getSinaAccessToken(
                UserDataController.getInstance().getYytToken().yytUid);
        String token = sinaSpecialMap.get("access_token");
        String expires_in = sinaSpecialMap.get("expires_in");
        String uid = sinaSpecialMap.get("uid");
        // Builds an in-memory token only when token, expiry and uid are all non-empty; any missing
        // field sets the in-memory Sina token to null.
        if (!Utils.isEmpty(token) && !Utils.isEmpty(expires_in) && !Utils.isEmpty(uid)) {
            // 保存到内存
            MyAccessToken mWeibToken = new MyAccessToken(token, expires_in, uid);
            ShareConfig.setSina_token(mWeibToken);
        } else {// 清空
            ShareConfig.setSina_token(null);
        }
    }

    /**
     * 从文件中提取腾讯的token, 并配置到TencentUtil.saveSharePersistent()
     */
    private void getTencentBindInfo() {
        HashMap<String, String> tencentSpecialMap = TencentUtil.getTencentAccessToken(this,
                UserDataController.getInstance().getYytToken().yytUid);
        // Copies the six stored values into the persistent keys only when the stored token is
        // non-empty. Otherwise nothing is written, and the store cleared during log-off stays
        // empty.
        if (!Utils.isEmpty(tencentSpecialMap.get("tencent_token"))) {
            // 保存到持久化
            TencentUtil.saveSharePersistent(this, "ACCESS_TOKEN",
                    tencentSpecialMap.get("tencent_token"));
            TencentUtil.saveSharePersistent(this, "EXPIRES_IN",
                    tencentSpecialMap.get("tencent_expires_in"));
            TencentUtil.saveSharePersistent(this, "OPEN_ID",
                    tencentSpecialMap.get("tencent_open_uid"));
            TencentUtil.saveSharePersistent(this, "REFRESH_TOKEN",
                    tencentSpecialMap.get("tencent_refresh_token"));
            TencentUtil.saveSharePersistent(this, "CLIENT_ID",
                    tencentSpecialMap.get("tencent_client_id"));
            TencentUtil.saveSharePersistent(this, "AUTHORIZETIME",
                    tencentSpecialMap.get("tencent_authorizetime"));
        }
    }

    /**
     * 处理升级
     * 
     * @param needUpdate
     * @param info
     */
    private void processUpdate(boolean needUpdate, UpdateInfo info) {
        // Called only from the taskId 4 branch, where true always comes with a non-null info.
        if (needUpdate) {
            showUpdateDialog(info);
        } else {
            StarApp.getMyApplication().showOkToast(getString(R.string.update_none));
        }
    }

    /**
     * 显示升级提示
     * 
     * @param info
     */
    private void showUpdateDialog(UpdateInfo info) {
        // A null info shows nothing.
        if (info != null) {
            //只有需要升级的时候再提示更新日志
            String message = info.getMessage();
            // Replacements run from longest pattern to shortest. Example: the text a, two
            // backslashes, n, b becomes a, newline, b in the first step. Doing the last step first
            // would match only the second backslash with n and leave a stray backslash before the
            // newline.
            message = message.replace("\\\\n", "\n");
            message = message.replace("\\\n", "\n");
            message = message.replace("\\n", "\n");
            // Example: with new version 1.3 the title reads the app name, then " V1.3 ", then the
            // update_exist string.
            String title = new StringBuilder(getString(R.string.app_name)).append(" V")
                    .append(info.getNewVersion()).append(" ").append(getString(R.string.update_exist))
                    .toString();

            // Only the first call builds the dialog, so later calls show its first title, message
            // and info.
            if (mUpdateDlg == null) {
                mUpdateDlg = new ShareAlertDialog(this, new AlertDialogListener(info),
                        5, title, message);
            }

            // Keeps an already visible dialog from being shown again.
            if (!mUpdateDlg.isShowing()) {
                mUpdateDlg.show();
            }
        }
    }

    /**
     * 只有确定升级时，才启动升级服务
     */
    class AlertDialogListener implements BaseDialog.MyDialogListener {
        private UpdateInfo mInfo;

        public AlertDialogListener(UpdateInfo info) {
            mInfo = info;
        }

        @Override
        public boolean onResult(boolean isCancel) {
            // The update service starts only on confirm and only when checkSdCard passes. It gets
            // the UpdateInfo under the same extra key that initialize reads.
            if (!isCancel && StarApp.getMyApplication().checkSdCard()) {
                Intent intent = new Intent();
                intent.putExtra("UpdateInfo", mInfo);
                intent.setClass(SettingActivity.this, UpdateService.class);
                SettingActivity.this.startService(intent);
            }

            // Returns true whether the user confirmed or cancelled.
            return true;
        }

    }

    /**
     * 前往首页
     */
    private void gotoHome() {
        // Opens HomeActivity with login_flag true and finishes this screen.
        Intent intent = new Intent(this, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("login_flag", true);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
}
