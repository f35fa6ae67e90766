/*
 * Lets the user edit one profile field, either the nickname or the self-introduction, picked by
 * the EDIT_TYPE intent extra and prefilled from EDIT_LAST. initialize shows the matching layout
 * block and seeds the character count. For the introduction it also sets a remaining-count label,
 * which a text watcher keeps current. The submit button validates the text, shows the loading
 * dialog, sets an in-progress flag and hands an AccountUpdateInfo to the helper. processTaskFinish
 * clears the flag; on result 0 it returns the type and text to the caller with RESULT_OK, and
 * otherwise shows an error toast.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.EditAcountHelper;
import com.quaviro.starapp.entity.AccountUpdateInfo;
import com.quaviro.tools.utils.StringUtils;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class EditDetailActivity extends BaseActivity {
    public static final int EDIT_NAME = 1;
    public static final int EDIT_INTRO = 3;
    public static final String EDIT_TYPE = "edit_type";
    public static final String EDIT_LAST = "edit_last_content";
    /**
     * Read from the intent, defaulting to EDIT_NAME when the extra is absent.
     */
    private int mEditType;
    private View midView;
    /**
     * Holds the starting text, then the submitted text, which is what gets returned to the caller
     * on success.
     */
    private String mSaveText;

    private EditText mEditContent; // 输入内容.
    /**
     * A float count from Utils.getTextNum; upper limits round it up, while the name minimum
     * truncates it.
     */
    private float mCharNum; // 输入框字数.
    /**
     * Blocks repeated submissions until processTaskFinish clears it.
     */
    private boolean mInUpdating; // 上传中.

    // 默认限制.
    private final int MAX_INTRO = 50;
    private final int MAX_NAME = 15;
    private final int MIN_NAME = 2;

    private TextView mValidText; // 自我介绍剩余字数.

    private EditAcountHelper mTaskHelper;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left: // 退出.
                processFinish();
                break;
            case R.id.iv_clear_text: // 清除内容.
                mEditContent.setText("");
                break;
            case R.id.iv_title_right: // 提交内容.
                uploadNewInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 处理完成内容.
     */
    private void processFinish() {
        // Hides the soft keyboard for the edit box before closing, both on back and after a
        // successful save.
        StarApp.getMyApplication().ctrlInputSoft(mEditContent, false);
        finish();
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) { // 得到输入状态.
            mEditType = intent.getIntExtra(EDIT_TYPE, EDIT_NAME);
            mSaveText = intent.getStringExtra(EDIT_LAST);
        }

        // Null is replaced by an empty string so the setSelection call below can take its length.
        if (null == mSaveText) {
            mSaveText = "";
        }

        setContentView(R.layout.act_edit_detail);
        View content = null;
        if (mEditType == EDIT_INTRO) {
            content = findViewById(R.id.ll_edit_intro);
        } else if (mEditType == EDIT_NAME) {
            content = findViewById(R.id.ll_edit_name);
        }

        mEditContent = (EditText) content.findViewById(R.id.et_content);

        content.setVisibility(View.VISIBLE);
        ViewUtils.setTextView(mEditContent, mSaveText);
        // Places the cursor after the prefilled text.
        mEditContent.setSelection(mSaveText.length());

        midView = findViewById(R.id.iv_title_mid);
        TextView sizeHint = (TextView) findViewById(R.id.tv_size_hint);

        mCharNum = Utils.getTextNum(mSaveText); // 初始赋值.
        if (mEditType == EDIT_INTRO) {
            ViewUtils.setBackgroud(midView, R.drawable.edit_intro_title);
            sizeHint.setText(getString(R.string.over_content_intro));
            mValidText = (TextView) findViewById(R.id.tv_valid_size);
            // Remaining intro count is 50 minus the rounded-up count, so a count of 10.5 shows 39;
            // it goes negative once the text is over the limit.
            mValidText.setText(new StringBuilder().append(MAX_INTRO - (int) Math.ceil(mCharNum)).toString());
        } else if (mEditType == EDIT_NAME) {
            ViewUtils.setBackgroud(midView, R.drawable.edit_nickname_title);
            sizeHint.setText(getString(R.string.over_content_name));
        }

        initEditText();

        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_right), this);
        ViewUtils.setClickListener(content.findViewById(R.id.iv_clear_text), this);

        mTaskHelper = new EditAcountHelper(this, mListener);
    }

    /**
     * 监听输入内容变化并更新字数.
     */
    private void initEditText() {
        if (null != mEditContent) {
            mEditContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // The count is zeroed before each change and recomputed from the whole text in
                    // afterTextChanged.
                    mCharNum = 0;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mCharNum = Utils.getTextNum(s);
                    if (mEditType == EDIT_INTRO) {
                        // Uses the same rounding as initialize and checkNum, so the label and the
                        // submit check agree.
                        int curLength = (int) Math.ceil(mCharNum);
                        mValidText.setText(new StringBuilder().append(MAX_INTRO - curLength).toString());
                    }
                }
            });
        }
    }

    /**
     * 上传设置内容.
     */
    private void uploadNewInfo() {
        // While a request is pending, further submit taps do nothing.
        if (!mInUpdating) {
            if (null != mEditContent)
                mSaveText = mEditContent.getText().toString();

            // Nickname characters are checked before length, so an invalid name never reaches
            // checkNum.
            if (mEditType == EDIT_NAME && !StringUtils.checkNickName(mSaveText)) { // 检查昵称字符是否合法.
                StarApp.getMyApplication().showWarnToast(getString(R.string.over_content_name));
                return;
            }

            if (checkNum()) {
                AccountUpdateInfo info = new AccountUpdateInfo();
                if (mEditType == EDIT_NAME) {
                    info.nick = mSaveText;
                } else if (mEditType == EDIT_INTRO) {
                    info.intro = mSaveText;
                }

                // The dialog and flag are set just before the request; processTaskFinish undoes
                // both.
                mLoadingDialog.showDialog();
                mInUpdating = true;
                mTaskHelper.updateUserModel(info);
            }

        }
    }

    /**
     * 检查字数是否满足条件.
     * 
     * @return 是否通过.
     */
    private boolean checkNum() {
        boolean result = false;
        int curLength = (int) Math.ceil(mCharNum);
        if (mEditType == EDIT_INTRO) {
            if (MAX_INTRO < curLength) {
                StarApp.getMyApplication().showWarnToast(getString(R.string.over_content_intro));
                return result;
            }
        } else if (mEditType == EDIT_NAME) {
            // The upper bound uses the rounded-up count and the lower bound the truncated one. A
            // count of 15.5 becomes 16 and is rejected. A count of 1.5 truncates to 1 and is
            // rejected as too short, while 2.0 passes.
            if (curLength > MAX_NAME || (int) mCharNum < MIN_NAME) {
                StarApp.getMyApplication().showWarnToast(getString(R.string.over_content_name));
                return result;
            }
        }
        return true;
    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity) {
        // Flag and dialog are reset whatever the outcome, so the user can submit again after an
        // error.
        mInUpdating = false;
        mLoadingDialog.dismiss();
        // Result 0 counts as success: the caller receives the edit type and the submitted text,
        // and the screen closes.
        if (result == 0) {
            Intent intent = new Intent();
            intent.putExtra(EDIT_TYPE, mEditType);
            intent.putExtra(EDIT_LAST, mSaveText);

            setResult(RESULT_OK, intent);
            processFinish();
        } else {
            StarApp.getMyApplication().showErrorToast(entity);
        }
    }
}
