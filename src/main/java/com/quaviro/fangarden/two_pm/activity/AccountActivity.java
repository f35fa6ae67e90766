/*
 * Lists the uids saved on this device, with a footer for adding or registering an account. The
 * title button switches the adapter in and out of edit mode, and leaving edit mode commits the
 * removals. Tapping another account loads its saved info and, if the network is up, runs two
 * push-binding requests in turn: the first with the bearer header cleared, the second under the
 * new token. processTaskFinish counts the successes, restores the old token on any failure, and
 * calls switchAccount after the second success.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.api.util.TencentUtil;
import com.weibo.sdk.android.MyAccessToken;
import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.AccountAdapter;
import com.quaviro.starapp.acthelper.AlarmClockHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.openshare.ShareConfig;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 帐号管理: 本机登录过的帐号, 切换、删除、添加和注册
 */
public class AccountActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    /** 切换时两次推送取绑都成功才换帐号 */
    private int mBindCount = 0;
    /** 切换前帐号的 token, 取绑失败时还原 */
    private String mOldToken;

    private AccountAdapter mAdapter;
    /**
     * Row positions index this list; the footer row sits at position mUids.size().
     */
    private ArrayList<String> mUids;
    private TextView mEditBtn;
    /** 要切换到的帐号 */
    private YytAuthInfo mUserInfo;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_account);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.account_title);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        mEditBtn = (TextView) findViewById(R.id.iv_title_right);
        mEditBtn.setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.lv_account);
        View footer = LayoutInflater.from(this).inflate(R.layout.vw_account_footer_view, null);
        ViewUtils.setClickListener(footer.findViewById(R.id.tv_add_account), this);
        ViewUtils.setClickListener(footer.findViewById(R.id.tv_register), this);
        listView.addFooterView(footer);

        // 最近登录的在前, 第一个是当前帐号
        String[] uids = FileController.getInstance().getAccout();
        // Null from storage gives an empty list, and the copy into an ArrayList makes it
        // resizable, which the fixed-size Arrays.asList view is not.
        mUids = uids != null ? new ArrayList<String>(Arrays.asList(uids)) : new ArrayList<String>();
        mAdapter = new AccountAdapter(this, mUids);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        // 添加的帐号登录成功后本页关闭
        regLoginInBroadCast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.iv_title_right:
                // isFlag() is edit mode; the second tap commits the removals and leaves edit mode.
                if (mAdapter.isFlag()) {
                    // 结束编辑: 清除移除的帐号
                    mAdapter.deletDate();
                    mAdapter.clearDeletList();
                    mAdapter.setFlag(false);
                    mEditBtn.setText(R.string.account_administer);
                } else {
                    mAdapter.setFlag(true);
                    mEditBtn.setText(R.string.dlg_ok);
                }
                // Runs in both branches so rows redraw for the new mode.
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_add_account: {
                Intent intent = new Intent(this, LogInActivity.class);
                // With this extra the login page hides the guest entry and back returns here
                // instead of exiting the app.
                intent.putExtra("SHOW_LOGIN", true);
                startActivity(intent);
                break;
            }
            case R.id.tv_register:
                startActivity(new Intent(this, YytRegisterActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 编辑中、点当前帐号或页脚都不切换
        if (mAdapter.isFlag() || position >= mUids.size() || mUids.get(position)
                .equals(String.valueOf(UserDataController.getInstance().getYytToken().yytUid))) {
            return;
        }
        mUserInfo = FileController.getInstance().getUserInfo(mUids.get(position));
        // Null means no saved info for this uid, so the user is told the login has expired.
        if (mUserInfo == null) {
            StarApp.getMyApplication().showWarnToast(R.string.account_out_date);
        } else if (StarApp.getMyApplication().isNetValid()) {
            mLoadingDialog.showDialog();
            // Reset for each attempt so the count for the new pair of requests starts at 0.
            mBindCount = 0;
            // 先不带授权取消本机的推送绑定, 再用新帐号的 token 绑定
            mOldToken = UserDataController.getInstance().getYytToken().yytToken;
            HttpUtils.OAUTH_BEARER_HEADER = "";
            // The result arrives in processTaskFinish and starts the second step.
            TaskHelper.bindApns(null, mListener);
        } else {
            StarApp.getMyApplication().showWarnToast(R.string.net_none);
        }
    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity) {
        super.processTaskFinish(result, request, entity);
        // Only requests 1 and 2 belong to the switch; everything else is left to the base class.
        if (request != 1 && request != 2) {
            return;
        }
        // A failure at either step restores the old token, closes the dialog and stays on this
        // page.
        if (result != 0) {
            UserDataController.getInstance().updateYytToken(mOldToken);
            mLoadingDialog.dismiss();
            StarApp.getMyApplication().showErrorToast(entity);
        } else if (++mBindCount == 2) {
            mLoadingDialog.dismiss();
            switchAccount();
        } else {
            // The new token is installed before the second bind so that bind runs under the chosen
            // account.
            UserDataController.getInstance().updateYytToken(mUserInfo.yytToken);
            TaskHelper.bindApns(null, mListener);
        }
    }

    /**
     * 与设置页注销后切换帐号相同: 清掉当前帐号的数据, 换上选中帐号的 token, 回主页
     */
    private void switchAccount() {
        // The shared data, the alarm reminder flag and the current login are cleared before the
        // new token is set and saved.
        ShareConfig.clearData(StarApp.getMyApplication().getContext());
        new AlarmClockHelper(StarApp.getMyApplication().getContext()).setNeedRemind(true);
        UserDataController.getInstance().logOut();

        FileController.getInstance().putAccount(mUserInfo.yytUid,
                FileController.getInstance().getAccountAdmin(String.valueOf(mUserInfo.yytUid)));
        UserDataController.getInstance().setYytToken(mUserInfo);
        FileController.getInstance().saveYytToken(mUserInfo);
        // Set on the in-memory object after it has been saved.
        mUserInfo.isLogin = true;

        // 该帐号绑定过的新浪、腾讯微博
        HashMap<String, String> sina = FileController.getInstance().getSinaAccessToken(mUserInfo.yytUid);
        // The token is restored only when all three fields are present; otherwise it is cleared so
        // the previous account's token does not remain.
        if (!Utils.isEmpty(sina.get("access_token")) && !Utils.isEmpty(sina.get("expires_in"))
                && !Utils.isEmpty(sina.get("uid"))) {
            ShareConfig.setSina_token(new MyAccessToken(sina.get("access_token"), sina.get("expires_in"),
                    sina.get("uid")));
        } else {
            ShareConfig.setSina_token(null);
        }
        HashMap<String, String> tencent = TencentUtil.getTencentAccessToken(this, mUserInfo.yytUid);
        // When the stored token is empty nothing is written here.
        if (!Utils.isEmpty(tencent.get("tencent_token"))) {
            TencentUtil.saveSharePersistent(this, "ACCESS_TOKEN", tencent.get("tencent_token"));
            TencentUtil.saveSharePersistent(this, "EXPIRES_IN", tencent.get("tencent_expires_in"));
            TencentUtil.saveSharePersistent(this, "OPEN_ID", tencent.get("tencent_open_uid"));
            TencentUtil.saveSharePersistent(this, "REFRESH_TOKEN", tencent.get("tencent_refresh_token"));
            TencentUtil.saveSharePersistent(this, "CLIENT_ID", tencent.get("tencent_client_id"));
            TencentUtil.saveSharePersistent(this, "AUTHORIZETIME", tencent.get("tencent_authorizetime"));
        }

        // 主页重新打开, 设置页和本页随之关闭
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP finishes every activity above an existing HomeActivity, including this page
        // and the settings page.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
