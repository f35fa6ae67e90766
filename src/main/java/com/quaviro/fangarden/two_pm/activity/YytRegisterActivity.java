/*
 * Runs a registration screen with email, nickname and password fields, checks the input locally
 * and then hands it to YytOAuthHelper. Every field shares one kind of text watcher. It turns the
 * register button on or off and shows or hides each clear button. The nickname watcher also keeps
 * the shared mCharNum count. When focus leaves the email field, a valid address is sent off for an
 * existence check. After a successful registration the same email and password are used to log in,
 * and processGetUser then opens the home screen.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.YytOAuthHelper;
import com.quaviro.tools.utils.StringUtils;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class YytRegisterActivity extends BaseFragmentActivity {
    /**
     * Nickname length bounds, compared against mCharNum in checkRegister rather than against the
     * raw string length.
     */
    private final int MAX_NAME = 15;
    private final int MIN_NAME = 2;
    private float mCharNum; // 当前输入字符数
    // 输入框
    private EditText mEmailText;
    private EditText mNameText;
    private EditText mPswText;
    // 注册按钮
    private View mRegisterBtn;

    // 清空按钮
    private ImageView mDelEmail;
    private ImageView mDelName;
    private ImageView mDelPsw;

    // 辅助类
    private YytOAuthHelper mYytHelper;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_yyt_register);

        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.yyt_register_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        initView();

        // 初始化辅助类
        mYytHelper = new YytOAuthHelper(this, mListener);
    }

    private void initView() {
        mEmailText = (EditText) findViewById(R.id.et_yyt_register_email);
        mEmailText.addTextChangedListener(new MyTextWatcher(false));
        // The email field starts focused, so its icon is set to the focused variant straight away
        // instead of waiting for a focus change.
        mEmailText.requestFocus();
        findViewById(R.id.iv_yyt_email).setBackgroundResource(R.drawable.login_email_icon_ok);
        mEmailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, an empty or malformed address only shows a warning, and just a
                // valid address reaches the helper's existence check.
                if (!hasFocus) {
                    if (checkEmail()) {
                        mYytHelper.checkEmail(mEmailText.getText().toString());
                    }
                }

                if (hasFocus) {
                    findViewById(R.id.iv_yyt_email).setBackgroundResource(R.drawable.login_email_icon_ok);
                } else {
                    findViewById(R.id.iv_yyt_email).setBackgroundResource(R.drawable.login_email_icon);
                }
            }
        });

        mNameText = (EditText) findViewById(R.id.et_yyt_register_name);
        mNameText.addTextChangedListener(new MyTextWatcher(true));
        mNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.iv_yyt_name).setBackgroundResource(R.drawable.login_nickname_icon_ok);
                } else {
                    findViewById(R.id.iv_yyt_name).setBackgroundResource(R.drawable.login_nickname_icon);
                }
            }
        });

        mPswText = (EditText) findViewById(R.id.et_yyt_register_psw);
        mPswText.addTextChangedListener(new MyTextWatcher(false));
        mPswText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.iv_yyt_psw).setBackgroundResource(R.drawable.login_psw_icon_ok);
                } else {
                    findViewById(R.id.iv_yyt_psw).setBackgroundResource(R.drawable.login_psw_icon);
                }
            }
        });

        mRegisterBtn = findViewById(R.id.btn_register_ok);
        mRegisterBtn.setOnClickListener(this);
        // The button starts disabled with the inactive background, and only
        // MyTextWatcher.onTextChanged can enable it.
        mRegisterBtn.setBackgroundResource(R.drawable.button_cancel);
        mRegisterBtn.setEnabled(false);

        mDelEmail = (ImageView) findViewById(R.id.yyt_register_email_clear_btn);
        mDelEmail.setOnClickListener(this);

        mDelName = (ImageView) findViewById(R.id.yyt_register_name_clear_btn);
        mDelName.setOnClickListener(this);

        mDelPsw = (ImageView) findViewById(R.id.yyt_register_psw_clear_btn);
        mDelPsw.setOnClickListener(this);
    }

    /**
     * 检测邮箱输入
     *
     * @return 邮箱是否有效
     */
    private boolean checkEmail() {
        // The address is trimmed here and again when sent to the helper, so surrounding spaces
        // never reach validation or the server.
        String email = mEmailText.getText().toString().trim();
        if (Utils.isEmpty(email)) {
            StarApp.getMyApplication().showWarnToast(getString(R.string.reg_email_null));
            return false;
        }

        if (!StringUtils.emailCheck(email)) {
            StarApp.getMyApplication().showWarnToast(getString(R.string.yyt_register_email_error));
            return false;
        }

        return true;
    }

    /**
     * 检测注册输入
     *
     * @return 输入是否有效
     */
    private boolean checkRegister() {
        // Checks run in screen order and stop at the first failure, so at most one warning toast
        // is shown per attempt.
        if (!checkEmail()) {
            return false;
        }

        // 检测昵称
        String nickname = mNameText.getText().toString();
        if (Utils.isEmpty(nickname)) {
            StarApp.getMyApplication().showWarnToast(getString(R.string.reg_name_null));
            return false;
        }
        if (!StringUtils.checkNickName(nickname)) {
            StarApp.getMyApplication().showWarnToast(getString(R.string.yyt_register_nickname_error));
            return false;
        }

        // The upper bound rounds up and the lower bound truncates. With mCharNum 15.5, ceil gives
        // 16 > 15 and the name is rejected. With 1.5, (int) gives 1 < 2 and it is also rejected.
        // 2.0 through 15.0 pass.
        if ((int) Math.ceil(mCharNum) > MAX_NAME || (int) mCharNum < MIN_NAME) {
            StarApp.getMyApplication().showWarnToast(getString(R.string.over_content_name));
            return false;
        }

        // 检测密码
        String psw = mPswText.getText().toString();
        if (Utils.isEmpty(psw)) {
            StarApp.getMyApplication().showWarnToast(getString(R.string.reg_password_null));
            return false;
        }
        if (!StringUtils.checkPsw(psw)) {
            StarApp.getMyApplication().showWarnToast(getString(R.string.yyt_register_password_error));
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                // Hides the soft keyboard for each of the three fields before the screen closes.
                StarApp.getMyApplication().ctrlInputSoft(mEmailText, false);
                StarApp.getMyApplication().ctrlInputSoft(mPswText, false);
                StarApp.getMyApplication().ctrlInputSoft(mNameText, false);
                finish();
                break;
            case R.id.yyt_register_email_clear_btn:
                mEmailText.setText("");
                break;
            case R.id.yyt_register_name_clear_btn:
                mNameText.setText("");
                break;
            case R.id.yyt_register_psw_clear_btn:
                mPswText.setText("");
                break;
            case R.id.btn_register_ok:
                if (checkRegister()) {
                    mLoadingDialog.showDialog();
                    // The email is sent trimmed, while the nickname and password go exactly as
                    // typed. The loading dialog stays up until processTaskFinish dismisses it on
                    // failure.
                    mYytHelper.processYytRegister(mEmailText.getText().toString().trim(), mNameText.getText().toString(), mPswText.getText()
                            .toString());
                }
            default:
                break;
        }
    }

    private void gotoHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        Bundle bundle = new Bundle();
        // Tells HomeActivity it was opened after a login. This activity then finishes, so back
        // does not return to registration.
        bundle.putBoolean("login_flag", true);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void processGetUser(int result, boolean isInit, Object obj) {
        // Goes home no matter what result, isInit or obj hold.
        gotoHome();
    }

    @Override
    protected void processTaskFinish(int result, int request, Object obj) {
        // The base class handles the result first, and this method then reacts only to request
        // codes 13, 10 and 9.
        super.processTaskFinish(result, request, obj);
        if (request == 13) {
            // 注册
            if (result == 0) {
                // A successful registration logs in right away with the same trimmed email and
                // untrimmed password. The loading dialog stays open through the login.
                mYytHelper.processYytLogin(mEmailText.getText().toString().trim(), mPswText.getText().toString());
            } else {
                mLoadingDialog.dismiss();
                StarApp.getMyApplication().showErrorToast(obj);
            }
        } else if (request == 10) {
            // 登录
            if (result == 0) {
                // After login succeeds, the user info is fetched and a login broadcast is sent.
                // The dialog is not dismissed on this path.
                getUserInfo(true);
                sendLoginBroadCast(true);
            } else {
                StarApp.getMyApplication().showErrorToast(obj);
                mLoadingDialog.dismiss();
            }
        } else if (request == 9) {
            // 检测邮箱
            if (result == 0 && obj != null && obj instanceof Boolean) {
                existEmail((Boolean) obj);
            } else {
                StarApp.getMyApplication().showErrorToast(obj);
            }
        }
    }

    /**
     * Warns only when the address is already taken. A free address gives no feedback.
     */
    public void existEmail(boolean exist) {
        Context context = StarApp.getMyApplication().getContext();
        if (exist) {
            StarApp.getMyApplication().showWarnToast(context.getString(R.string.reg_email_not_valid));
        }
    }

    /**
     * 输入监听
     */
    private class MyTextWatcher implements TextWatcher {
        /**
         * True only for the nickname watcher. It decides whether this watcher resets and
         * recomputes mCharNum.
         */
        private boolean mIsName;

        public MyTextWatcher(boolean isName) {
            mIsName = isName;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mIsName) {
                // Zeroes the count before each nickname edit, so between edits mCharNum always
                // reflects the latest afterTextChanged result.
                mCharNum = 0;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each watcher reads all three fields rather than just its own, so an edit anywhere
            // refreshes the button and every clear icon. For example, a trimmed email of 4
            // characters, a name of 1 and a password of 4 enable the button, while a 3-character
            // password keeps it off.
            int emailLength = mEmailText.getText().toString().trim().length();
            int nameLength = mNameText.getText().toString().trim().length();
            int pswLength = mPswText.getText().toString().trim().length();
            if (emailLength >= 4 && nameLength >= 1 && pswLength >= 4) {
                mRegisterBtn.setEnabled(true);
                mRegisterBtn.setBackgroundResource(R.drawable.button_ok_selector);
            } else {
                mRegisterBtn.setEnabled(false);
                mRegisterBtn.setBackgroundResource(R.drawable.button_cancel);
            }

            // Each clear button is shown only while its trimmed field has text, so a field of just
            // spaces hides its clear button.
            if (emailLength > 0) {
                mDelEmail.setVisibility(View.VISIBLE);
            } else {
                mDelEmail.setVisibility(View.GONE);
            }

            if (nameLength > 0) {
                mDelName.setVisibility(View.VISIBLE);
            } else {
                mDelName.setVisibility(View.GONE);
            }

            if (pswLength > 0) {
                mDelPsw.setVisibility(View.VISIBLE);
            } else {
                mDelPsw.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mIsName) {
                // 计算昵称输入字符数
                mCharNum = Utils.getTextNum(s);
            }
        }
    }
}
