/*
 * Runs weibo login as a chain. onActivityResult hands the SSO result to the helper, request 7
 * reports the authorization, and success starts YytOAuthHelper's login, reported as request 14. A
 * bound account fetches user info, broadcasts the login and binds push, and processGetUser then
 * opens the home page. An unbound account goes to email binding. The other buttons open account
 * login, registration or the guest message wall.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.acthelper.WeiboOAuthHelper;
import com.quaviro.starapp.acthelper.YytOAuthHelper;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.tools.openshare.Config;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 登录页: 新浪微博登录、帐号登录、注册, 或不登录随便看看.
 * SHOW_LOGIN 为 true 时是从游客页面来登录的: 不再给随便看看, 返回回到原页面;
 * 否则 (注销、改密码后) 返回退出应用.
 */
public class LogInActivity extends BaseFragmentActivity {
    /**
     * Intent extra key; AccountActivity sets it to true when adding an account.
     */
    public static final String SHOW_LOGIN = "SHOW_LOGIN";
    /** 新浪微博 SSO 的请求码 */
    private static final int SINA_SSO_REQUEST = 32973;

    /**
     * Defaults to false when the extra is missing, which makes back exit the app.
     */
    private boolean mShowLogin;
    private WeiboOAuthHelper mWeiboHelper;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_login);
        if (getIntent() != null) {
            mShowLogin = getIntent().getBooleanExtra(SHOW_LOGIN, false);
        }
        ViewUtils.setClickListener(findViewById(R.id.iv_weibo_login), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_yyt_login), this);
        ViewUtils.setClickListener(findViewById(R.id.tv_login_hint), this);
        // Coming from the guest page hides the browse-as-guest button; otherwise that button gets
        // the click listener.
        if (mShowLogin) {
            ViewUtils.setViewState(findViewById(R.id.iv_splash_watch), View.GONE);
        } else {
            ViewUtils.setClickListener(findViewById(R.id.iv_splash_watch), this);
        }
        // 在帐号登录、注册或绑定邮箱页登录成功后, 本页随之关闭
        regLoginInBroadCast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_weibo_login:
                // A new helper on each tap, kept in a field so onActivityResult can pass it the
                // SSO result.
                mWeiboHelper = new WeiboOAuthHelper(this, mListener);
                mWeiboHelper.startOAuthSSO(Config.mWeiboParam, getString(R.string.firstoauth_share_content),
                        Config.AD_PIC_URL, true);
                break;
            case R.id.iv_yyt_login:
                startActivity(new Intent(this, YytLoginActivity.class));
                break;
            case R.id.tv_login_hint:
                startActivity(new Intent(this, YytRegisterActivity.class));
                break;
            case R.id.iv_splash_watch: // 游客只能看留言墙, 返回时回到本页
                startActivity(new Intent(this, MsgWallActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving before any weibo login tap have no helper and are ignored.
        if (requestCode == SINA_SSO_REQUEST && mWeiboHelper != null) {
            mWeiboHelper.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity) {
        super.processTaskFinish(result, request, entity);
        switch (request) {
            case 7: // 微博授权: 0 成功, 1 失败, 2 取消
                if (result == 0) {
                    // This dialog stays up until the request 14 result or processGetUser closes
                    // it.
                    mLoadingDialog.showDialog();
                    new YytOAuthHelper(this, mListener).processLoginOpen();
                } else if (result == 1) {
                    StarApp.getMyApplication().showErrorToast(entity);
                }
                break;
            case 14: // 用微博帐号登录
                if (result != 0) {
                    mLoadingDialog.dismiss();
                    StarApp.getMyApplication().showErrorToast(entity);
                } else if (((YytAuthInfo) entity).isBindYyt) {
                    // The result comes back through processGetUser, which opens the home page.
                    getUserInfo(true);
                    // 自己的广播不关本页, 取到用户信息后再去主页
                    unregisterReceiver(mLoginReceiver);
                    // Cleared after unregistering so the field no longer points at the removed
                    // receiver.
                    mLoginReceiver = null;
                    sendLoginBroadCast(true);
                    TaskHelper.bindApns(null, mListener);
                } else {
                    // 还没有绑定邮箱: 先绑定
                    mLoadingDialog.dismiss();
                    // BIND_EMAIL sends the account page into email binding before login can
                    // finish.
                    Intent intent = new Intent(this, YytLoginActivity.class);
                    intent.putExtra(YytLoginActivity.BIND_EMAIL, true);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 登录后取到用户信息 (成功与否) 就去主页
     */
    @Override
    protected void processGetUser(int result, boolean isUpdate, Object entity) {
        // Called on success and on failure alike, so login always ends on the home page.
        mLoadingDialog.dismiss();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected boolean onBackClick() {
        // When not in guest mode, back exits the whole app through StarApp.exit and reports the
        // event as handled.
        if (!mShowLogin) {
            StarApp.getMyApplication().exit();
            return true;
        }
        return super.onBackClick();
    }
}
