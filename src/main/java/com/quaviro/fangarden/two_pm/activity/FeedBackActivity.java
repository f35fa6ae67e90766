/*
 * Collects feedback text and a contact email, checks them, sends them with TaskHelper.suggest, and
 * closes when sending succeeds. The soft keyboard is hidden on back, on success and in onDestroy.
 * The feedback box's height is chosen by screen size in initialize.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.StringUtils;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class FeedBackActivity extends BaseActivity {

    private EditText mFeedText;
    private EditText mFeedEmail;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                // 返回时隐藏软键盘
                StarApp.getMyApplication().ctrlInputSoft(mFeedEmail, false);
                StarApp.getMyApplication().ctrlInputSoft(mFeedText, false);
                finish();
                break;
            case R.id.iv_title_right:
                // Both fields are trimmed before the checks, which run in order: empty content,
                // empty email, email format, then content longer than 500 characters; only the
                // first failure is shown.
                String content = mFeedText.getText().toString().trim();
                String email = mFeedEmail.getText().toString().trim();
                if (Utils.isEmpty(content)) {
                    StarApp.getMyApplication().showWarnToast(getString(R.string.feedback_content_none));
                } else if (Utils.isEmpty(email)) {
                    StarApp.getMyApplication().showWarnToast(getString(R.string.feedback_email_hint));
                } else if (!StringUtils.emailCheck(email)) {
                    StarApp.getMyApplication().showWarnToast(getString(R.string.yyt_register_email_error));
                } else if (content.trim().length() > 500) {
                    StarApp.getMyApplication().showWarnToast(getString(R.string.suggest_too_long));
                } else {
                    mLoadingDialog.showDialog(getString(R.string.wait_upload));
                    // The loading dialog is dismissed in processTaskFinish whichever way the
                    // request ends.
                    TaskHelper.suggest(this, mListener, content.trim(), email);
                }
                break;
        }
    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity) {
        mLoadingDialog.dismiss();
        if (result == 0) {
            StarApp.getMyApplication().showOkToast(getString(R.string.send_ok));
            // 隐藏软键盘
            StarApp.getMyApplication().ctrlInputSoft(mFeedEmail, false);
            StarApp.getMyApplication().ctrlInputSoft(mFeedText, false);
            finish();
        } else {
            // On failure the activity stays open so the text can be sent again.
            StarApp.getMyApplication().showErrorToast(entity);
        }
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_feedback);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.opinion_title);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_right), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        mFeedText = (EditText) findViewById(R.id.feed_content_text);
        mFeedEmail = (EditText) findViewById(R.id.feed_email_text);
        // Density has to be set before the dip2px calls below use it.
        Utils.initDip2px(this); // 初始化density
        LinearLayout.LayoutParams params = null;
        // The box is 140dp tall on extra-large screens, 100dp on large ones and 80dp otherwise.
        if (Utils.canXLarge()) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilsHelper.dip2px(140.0F));
        } else if (Utils.canLarge()) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilsHelper.dip2px(100.0F));
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UtilsHelper.dip2px(80.0F));
        }
        if (params != null)
            mFeedText.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        StarApp.getMyApplication().ctrlInputSoft(mFeedText, false);
        StarApp.getMyApplication().ctrlInputSoft(mFeedEmail, false);
        super.onDestroy();
    }
}
