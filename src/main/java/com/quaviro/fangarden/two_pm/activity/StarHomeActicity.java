/*
 * Star home screen: the right title button and four entry buttons each open one activity, chosen
 * in onClick through a single target class. The left title button and the hardware back key both
 * go through goBack, so both ways of leaving behave the same.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 明星主页: 新闻、图片视频、行程、作品和认证用户的入口
 */
public class StarHomeActicity extends BaseActivity {

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_star_home);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.star_home_title);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_right), R.drawable.star_home_members_btn);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_right), this);
        ViewUtils.setClickListener(findViewById(R.id.ib_star_news), this);
        ViewUtils.setClickListener(findViewById(R.id.ib_star_video), this);
        ViewUtils.setClickListener(findViewById(R.id.ib_star_trace), this);
        ViewUtils.setClickListener(findViewById(R.id.ib_star_info), this);
    }

    @Override
    public void onClick(View v) {
        // Each handled case sets it. The left button and unknown ids return early, so
        // startActivity never gets null.
        Class<?> target = null;
        switch (v.getId()) {
            case R.id.iv_title_left:
                goBack();
                return;
            case R.id.iv_title_right: // 认证用户
                target = VerifyListActivity.class;
                break;
            case R.id.ib_star_news:
                target = StarNewsActivity.class;
                break;
            case R.id.ib_star_video: // 图片和视频
                target = StarVideoesActivity.class;
                break;
            case R.id.ib_star_trace:
                target = StarRouteActivity.class;
                break;
            case R.id.ib_star_info: // 作品
                target = StarWorksActivity.class;
                break;
            default:
                return;
        }
        startActivity(new Intent(this, target));
    }

    /**
     * 由推送打开 (主页面不在) 时, 返回先回到主页
     */
    private void goBack() {
        // checkBackDisplay is given HomeActivity before this screen finishes.
        checkBackDisplay(HomeActivity.class);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes the key, so the default back handling does not run as well.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
