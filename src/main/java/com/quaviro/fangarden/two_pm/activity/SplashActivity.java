/*
 * Chooses where the app goes after the splash layout. On first run the guide is marked as shown
 * and then opened. Otherwise, or when the guide returns, the saved login is checked through
 * YytOAuthHelper, and its result opens HomeActivity or LogInActivity before the splash finishes.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.acthelper.YytOAuthHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;

/**
 * 启动页：显示 act_splash；第一次运行先显示引导页，关闭后检查保存的登录，
 * 有效进入首页，否则进入登录页。
 */
public class SplashActivity extends BaseActivity
{
    private static final int REQUEST_GUIDE = 1;

    @Override
    protected void initialize(Bundle savedInstanceState)
    {
        setContentView(R.layout.act_splash);
        if (FileController.getInstance().guideNeedShow())
        {
            FileController.getInstance().guideShown();
            // checkLogin is not called on this path until the guide returns with REQUEST_GUIDE in
            // onActivityResult.
            startActivityForResult(new Intent(this, GuideActivity.class), REQUEST_GUIDE);
        }
        else
        {
            checkLogin();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 引导页关闭后继续
        if (requestCode == REQUEST_GUIDE)
            checkLogin();
    }

    private void checkLogin()
    {
        // 结果以请求 15 回到 processTaskFinish
        new YytOAuthHelper(this, mListener).checkLogin();
    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity)
    {
        // Every other request is ignored, so only the login check can move on from the splash.
        if (request != 15)
            return;
        Intent intent;
        // 找到保存的令牌且已绑定通行证才算登录（首页的 checkValid 同样要求）
        if (result == 0 && UserDataController.getInstance().isLogin())
            intent = new Intent(this, HomeActivity.class);
        else
            intent = new Intent(this, LogInActivity.class);
        startActivity(intent);
        // Finishing the splash keeps it out of the back stack behind the next screen.
        finish();
    }
}
