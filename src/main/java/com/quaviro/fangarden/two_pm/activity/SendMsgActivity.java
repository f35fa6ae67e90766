/*
 * Sends one typed text as a group message through TaskHelper.sendGroupMsg. A TextWatcher keeps the
 * remaining-count label in step with the text. sendMsg checks the trimmed text against the same
 * rounded count, and the mInSending flag blocks repeat sends until processTaskFinish clears it. On
 * success the keyboard is hidden and the screen closes; on failure the text stays so it can be
 * sent again.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 群发私信: 认证用户给所有粉丝发一条私信
 */
public class SendMsgActivity extends BaseActivity {
    /** 与私信相同的字数限制 */
    private static final int MAX_MSG = 300;

    private EditText mContentView;
    private TextView mValidText; // 剩余字数
    /**
     * Set when a request starts and cleared in processTaskFinish, so further taps on send are
     * ignored while one is running.
     */
    private boolean mInSending;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_seng_msg);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.group_send_title);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_right), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_clear_text), this);

        mContentView = (EditText) findViewById(R.id.et_info_content);
        mValidText = (TextView) findViewById(R.id.tv_valid_size);
        // Starts at the full limit because the box starts empty.
        mValidText.setText(String.valueOf(MAX_MSG));
        mContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The label is recomputed from the whole text on every change: a getTextNum of 12.5
            // rounds up to 13 and shows 287, and 301 shows -1.
            @Override
            public void afterTextChanged(Editable s) {
                // 字数可能带半个, 向上取整; 超出时显示负数
                mValidText.setText(String.valueOf(MAX_MSG - (int) Math.ceil(Utils.getTextNum(s))));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                StarApp.getMyApplication().ctrlInputSoft(mContentView, false);
                finish();
                break;
            case R.id.iv_clear_text:
                mContentView.setText("");
                break;
            case R.id.iv_title_right:
                sendMsg();
                break;
            default:
                break;
        }
    }

    private void sendMsg() {
        if (mInSending) {
            return;
        }
        // Trimmed before both checks and before sending, so text made only of spaces counts as
        // empty and surrounding blanks are never sent.
        String content = mContentView.getText().toString().trim();
        if (Utils.isEmpty(content)) {
            StarApp.getMyApplication().showWarnToast(getString(R.string.null_content));
        } else if (Math.ceil(Utils.getTextNum(content)) > MAX_MSG) {
            StarApp.getMyApplication().showWarnToast(getString(R.string.over_content));
        } else {
            mInSending = true;
            mLoadingDialog.showDialog();
            TaskHelper.sendGroupMsg(this, mListener, content);
        }
    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity) {
        // Cleared for success and failure alike, so a failed send can be tried again.
        mInSending = false;
        mLoadingDialog.dismiss();
        if (result == 0) {
            StarApp.getMyApplication().showOkToast(getString(R.string.send_ok));
            StarApp.getMyApplication().ctrlInputSoft(mContentView, false);
            finish();
        } else {
            StarApp.getMyApplication().showErrorToast(entity);
        }
    }
}
