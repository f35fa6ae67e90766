/*
 * Signs a user in with email and password, or, when started with BIND_EMAIL, binds an email to the
 * current account; PASS_MODIFIED changes what leaving the screen does. initialize reads both
 * extras and shapes the layout, initView wires the fields, and one YytOAuthHelper sends the
 * requests whose results are handled in processTaskFinish by task id. Success on task 10 or 11
 * asks for user info, and processGetUser then opens HomeActivity. In bind mode, leaving the email
 * field with a valid address triggers a check whose Boolean result lets existEmail reshape the
 * form.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.acthelper.YytOAuthHelper;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.utils.StringUtils;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class YytLoginActivity extends BaseFragmentActivity
{
    /**
     * Intent extra key; true switches the screen into email-binding mode. It is read once in
     * initialize.
     */
    public static final String BIND_EMAIL = "BIND_EMAIL";
    /**
     * Intent extra key; true makes back navigation broadcast a logged-out state and reopen
     * LogInActivity before finishing.
     */
    public static final String PASS_MODIFIED = "PASS_MODIFIED";
    private EditText           mEmailText;
    private EditText           mPswText;
    private TextView           mLoginBtn;
    private ImageView          mDelEmail;
    private ImageView          mDelPsw;
    private YytOAuthHelper     mYytHelper;
    /**
     * Set only from the intent; it stays false when no intent is present, which selects plain
     * login mode.
     */
    private boolean            mBindEmail;
    private boolean mPassModified;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_yyt_login);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.yyt_login_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_login_ok), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        Intent intent = getIntent();
        if (intent != null) {
            mBindEmail = intent.getBooleanExtra(BIND_EMAIL, false);
            mPassModified = intent.getBooleanExtra(PASS_MODIFIED, false);
        }
        // Binding hides the register link and swaps the hint text; in login mode the register
        // layout is made clickable instead.
        if (mBindEmail) {
            ViewUtils.setViewState(findViewById(R.id.yyt_register_layout), View.GONE);
            TextView hint = (TextView) findViewById(R.id.tv_login_hint);
            hint.setText(getString(R.string.yyt_bind));
        } else {
            ViewUtils.setClickListener(findViewById(R.id.yyt_register_layout), this);
        }

        initView();
        // Login, bind and email-check requests on this screen all go through this one helper,
        // which reports to the inherited mListener.
        mYytHelper = new YytOAuthHelper(this, mListener);
        // a previous account is still signed in: drop its token and push binding (binding an
        // email goes on with the weibo account just signed in, whose token it needs)
        if (!mBindEmail && 0L != UserDataController.getInstance().getYytToken().yytUid) {
            HttpUtils.OAUTH_BEARER_HEADER = "";
            cancelApnsBind();
        }
    }

    private void cancelApnsBind() {
        // bindApns is called with null both here and after a successful login or bind; its result
        // comes back through mListener like the other tasks.
        TaskHelper.bindApns(null, mListener);
    }

    private void initView() {
        MyTextWatcher watcher = new MyTextWatcher();
        mEmailText = (EditText) findViewById(R.id.et_yyt_name);
        // The email field starts focused, so its icon is set to the focused look up front rather
        // than waiting for a focus change.
        mEmailText.requestFocus();
        findViewById(R.id.iv_yyt_email).setBackgroundResource(R.drawable.login_email_icon_ok);
        mEmailText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View view, boolean flag) {
                // Losing focus in bind mode first validates the address locally, showing a warning
                // toast when it is empty or malformed, and asks mYytHelper to check it only if it
                // passes.
                if (!flag) {
                    if (mBindEmail && checkEmail()) {
                        mYytHelper.checkEmail(mEmailText.getText().toString());
                    }
                }
                if (flag) {
                    findViewById(R.id.iv_yyt_email).setBackgroundResource(R.drawable.login_email_icon_ok);
                } else {
                    findViewById(R.id.iv_yyt_email).setBackgroundResource(R.drawable.login_email_icon);
                }
            }
        });
        mPswText = (EditText) findViewById(R.id.et_yyt_pwd);
        // Login mode masks the password at once. In bind mode the input type stays as the layout
        // sets it until existEmail chooses masked or visible.
        if (!mBindEmail) {
            mPswText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mPswText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            public void onFocusChange(View view, boolean flag) {
                if (flag) {
                    findViewById(R.id.iv_yyt_psw).setBackgroundResource(R.drawable.login_psw_icon_ok);
                } else {
                    findViewById(R.id.iv_yyt_psw).setBackgroundResource(R.drawable.login_psw_icon);
                }
            }
        });
        mLoginBtn = (TextView) findViewById(R.id.iv_login_ok);
        mLoginBtn.setOnClickListener(this);
        // The button starts disabled with the cancel look; MyTextWatcher enables it once both
        // fields hold enough text.
        mLoginBtn.setBackgroundResource(R.drawable.button_cancel);
        mLoginBtn.setEnabled(false);

        mDelEmail = (ImageView) findViewById(R.id.iv_email_clear);
        mDelEmail.setOnClickListener(this);
        mDelPsw = (ImageView) findViewById(R.id.iv_pwd_clear);
        mDelPsw.setOnClickListener(this);
        // One watcher instance serves both fields, since it re-reads both texts on every change.
        mEmailText.addTextChangedListener(watcher);
        mPswText.addTextChangedListener(watcher);
    }

    /**
     * Recomputes the login button state and both clear icons from the current contents of the two
     * fields, whichever field changed.
     */
    private class MyTextWatcher implements TextWatcher
    {
        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int email = mEmailText.getText().toString().trim().length();
            int pwd = mPswText.getText().toString().trim().length();
            // Both trimmed lengths must be at least 4. For example, "a@bc" with "1234" enables the
            // button, but "a@b" does not. This is only a length gate; the full checks run on click
            // in checkInput.
            if (email >= 4 && pwd >= 4) {
                mLoginBtn.setBackgroundResource(R.drawable.button_ok_selector);
                mLoginBtn.setTextAppearance(YytLoginActivity.this,
                        R.style.textview_shadow_black);
                mLoginBtn.setEnabled(true);
            } else {
                mLoginBtn.setBackgroundResource(R.drawable.button_cancel);
                mLoginBtn.setTextAppearance(YytLoginActivity.this,
                        R.style.title_shadow_black);
                mLoginBtn.setEnabled(false);
            }
            // The clear icons follow trimmed length, so a field holding only spaces keeps its icon
            // hidden.
            if (email > 0) {
                mDelEmail.setVisibility(View.VISIBLE);
            } else {
                mDelEmail.setVisibility(View.GONE);
            }
            if (pwd > 0) {
                mDelPsw.setVisibility(View.VISIBLE);
            } else {
                mDelPsw.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Validates the trimmed email and toasts a bind-specific or login-specific message for empty
     * or malformed input. It returns true only when StringUtils.emailCheck accepts the address.
     */
    private boolean checkEmail() {
        String temp = mEmailText.getText().toString().trim();
        if (mBindEmail) {
            if (Utils.isEmpty(temp)) {
                StarApp.getMyApplication().showWarnToast(getString(R.string.bind_email_null));
                return false;
            } else if (!StringUtils.emailCheck(temp)) {
                StarApp.getMyApplication().showWarnToast(getString(R.string.bind_email_error));
                return false;
            }
        } else {
            if (Utils.isEmpty(temp)) {
                StarApp.getMyApplication().showWarnToast(getString(R.string.login_email_null));
                return false;
            } else if (!StringUtils.emailCheck(temp)) {
                StarApp.getMyApplication().showWarnToast(getString(R.string.login_email_error));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the email first, then the password. The password is checked untrimmed, so surrounding
     * spaces count toward StringUtils.checkPsw. Both modes use the bind_pwd messages.
     */
    private boolean checkInput() {
        if (!checkEmail()) {
            return false;
        }
        String temp = mPswText.getText().toString();
        if (Utils.isEmpty(temp)) {
            StarApp.getMyApplication().showWarnToast(getString(R.string.bind_pwd_null));
            return false;
        } else if (!StringUtils.checkPsw(temp)) {
            StarApp.getMyApplication().showWarnToast(getString(R.string.bind_pwd_error));
            return false;
        }
        return true;
    }

    /**
     * Does the same as the title-bar left button. It hides the keyboard for both fields, and after
     * a password change it broadcasts a logged-out state and opens LogInActivity with SHOW_LOGIN
     * false before finishing.
     */
    protected boolean onBackClick() {
        StarApp.getMyApplication().ctrlInputSoft(mEmailText, false);
        StarApp.getMyApplication().ctrlInputSoft(mPswText, false);
        if (mPassModified) {
            sendLoginBroadCast(false);
            Intent intent = new Intent(this, LogInActivity.class);
            intent.putExtra("SHOW_LOGIN", false);
            startActivity(intent);
        }
        finish();
        return true;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Runs the same steps as onBackClick.
            case R.id.iv_title_left: {
                StarApp.getMyApplication().ctrlInputSoft(mEmailText, false);
                StarApp.getMyApplication().ctrlInputSoft(mPswText, false);
                if (mPassModified) {
                    sendLoginBroadCast(false);
                    Intent intent = new Intent(this, LogInActivity.class);
                    intent.putExtra("SHOW_LOGIN", false);
                    startActivity(intent);
                }
                finish();
                break;
            }
            case R.id.iv_email_clear: {
                mEmailText.setText("");
                break;
            }
            case R.id.iv_pwd_clear: {
                mPswText.setText("");
                break;
            }
            case R.id.iv_login_ok: {
                // The isFinishing guard keeps a request and its dialog from starting on a screen
                // that is already closing. The email is trimmed before sending, but the password
                // is sent as typed.
                if (checkInput() && !isFinishing()) {
                    mLoadingDialog.showDialog();
                    if (mBindEmail) {
                        mYytHelper.processYytBind(mEmailText.getText().toString().trim(),
                                mPswText.getText().toString());
                    } else {
                        mYytHelper.processYytLogin(mEmailText.getText().toString().trim(),
                                mPswText.getText().toString());
                    }
                }
                break;
            }
            case R.id.yyt_register_layout: {
                gotoRegister();
                break;
            }
        }

    }

    /**
     * Opens HomeActivity with login_flag true and finishes this screen, so going back from home
     * does not return here.
     */
    private void gotoHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("login_flag", true);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * Finishes this screen after starting the register screen, so the register screen replaces it
     * instead of stacking on top.
     */
    private void gotoRegister() {
        Intent intent = new Intent(this, YytRegisterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens home whatever the flag or obj, so a failed user fetch still leaves this screen.
     */
    protected void processGetUser(int flag, boolean firstTime, Object obj) {
        gotoHome();
    }

    protected void processTaskFinish(int flag, int taskId, Object obj) {
        // Base handling runs first; then the task id selects the reaction specific to this screen.
        super.processTaskFinish(flag, taskId, obj);
        switch (taskId) {
            // Task 11 has no break, so it falls into case 10 and gets exactly the same handling.
            case 11: {
            }
            case 10: {
                // Flag 1 shows the error and closes the loading dialog. Flag 0 requests user info,
                // broadcasts a logged-in state and calls cancelApnsBind. Any other flag does
                // nothing here.
                if (flag == 1) {
                    StarApp.getMyApplication().showErrorToast(obj);
                    mLoadingDialog.dismiss();
                    break;
                }
                if (flag == 0) {
                    getUserInfo(true);
                    sendLoginBroadCast(true);
                    cancelApnsBind();
                    break;
                }
                break;
            }
            case 9: {
                // Only a successful result carrying a Boolean reaches existEmail; the instanceof
                // test alone already rejects null.
                if (flag == 0 && obj != null && obj instanceof Boolean) {
                    existEmail((Boolean) obj);
                }
                break;
            }
        }
    }

    /**
     * Acts only in bind mode. An existing address hides the nickname row and masks the password
     * field. A new address shows the row filled with the current user's nickname and sets the
     * password field to plain visible text.
     */
    public void existEmail(boolean exist) {
        Context context = StarApp.getMyApplication().getContext();
        if (mBindEmail) {
            View nameLayout = findViewById(R.id.ll_yyt_register_name);
            if (exist) {
                StarApp.getMyApplication().showWarnToast(
                        context.getString(R.string.bind_email_exist));
                mPswText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                nameLayout.setVisibility(View.GONE);
            } else {
                StarApp.getMyApplication().showWarnToast(
                        context.getString(R.string.bind_email_not_exist));
                nameLayout.setVisibility(View.VISIBLE);
                TextView name = (TextView) nameLayout.findViewById(R.id.tv_yyt_register_name);
                name.setText(UserDataController.getInstance().getSelfInfo().getNickName());
                mPswText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
    }
}
