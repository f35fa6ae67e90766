/*
 * Sets up the title bar with a back button and shows the package's version name in a formatted
 * string.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 关于: 显示当前版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_about);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.about_app_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        // Starts empty so the version line is still shown if the lookup fails.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // String.valueOf keeps a null exception message from reaching the log call as null.
            LogUtil.e(String.valueOf(e.getMessage()));
        }
        // The version name goes into the about_version format string.
        ViewUtils.setTextView(findViewById(R.id.tv_version), getString(R.string.about_version, version));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
