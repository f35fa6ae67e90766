/*
 * Lets the user link or unlink three share platforms, one toggle button each, through
 * OpenShareHelper with types 1, 2 and 3. initialize creates the helper and hands it mShareHandler,
 * through which share and authorization outcomes come back as messages. onActivityResult forwards
 * returning authorization results to the helper. updateView paints each button on or off from
 * isOauth, after start and after each authorization outcome. Tapping a linked button asks for
 * confirmation before logout, and tapping an unlinked one starts authorization.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.OpenShareHelper;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.openshare.ShareConfig;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 第三方配置页面
 * 
 */
public class ShareSetActivity extends BaseActivity implements OpenShareHelper.WXShareListener {
    private ImageButton mSinaBtn;
    private ImageButton mTecentBtn;
    private ImageButton mRenrenBtn;
    private ShareAlertDialog mShareAlertDialog;
    private ShareAlertDialog mShareSmallDialog;
    private OpenShareHelper mShareHelper;
    /**
     * Receives the outcomes the helper posts after initShareAPI: share outcomes only show a toast,
     * while authorization outcomes also repaint the buttons.
     */
    private Handler mShareHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ShareConfig.HANDLER_SHARE_SUCCESS:
                    StarApp.getMyApplication().showOkToast(R.string.share_success);
                    break;
                case ShareConfig.HANDLER_SHARE_FAILED:
                    StarApp.getMyApplication().showWarnToast(R.string.share_failed);
                    break;
                case ShareConfig.HANDLER_OAUTH_SUCCESS:
                    StarApp.getMyApplication().showOkToast(R.string.share_oauth_success);
                    updateView();
                    break;
                case ShareConfig.HANDLER_OAUTH_FAILED:
                    StarApp.getMyApplication().showWarnToast(R.string.share_oauth_failed);
                    updateView();
                    break;
                default:
                    break;
            }
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.quaviro.fangarden.activity.BaseActivity#onActivityResult(int,
     * int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareHelper != null) {
            // Request code 32973 goes only to the Sina callback; any other code is offered to both
            // the Tencent and Renren handlers.
            if (requestCode == 32973) {
                mShareHelper.sinaAuthorizeCallBack(requestCode, resultCode, data);
            } else {
                mShareHelper.getTecentOauth(requestCode, resultCode, data);
                mShareHelper.setRenrenResult(requestCode, resultCode, data);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.quaviro.fangarden.activity.BaseActivity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Repaints 100 ms after each start on the inherited mHandler, so coming back from another
        // screen refreshes the buttons as well.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        }, 100);
    }

    /*
     * (non-Javadoc)
     * @see com.quaviro.fangarden.activity.BaseActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Releases the helper before dropping the handler reference.
        if (mShareHelper != null) {
            mShareHelper.clear();
        }

        if (mShareHandler != null) {
            Message msg = mShareHandler.obtainMessage();
            msg.recycle();
            mShareHandler = null;
        }
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see com.quaviro.fangarden.activity.BaseActivity#initialize(android.os.Bundle )
     */
    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_share_set);
        ViewUtils.setTextView(findViewById(R.id.tv_title_mid), getString(R.string.title_share));
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        // init share
        mShareHelper = new OpenShareHelper();
        // The helper gets the share listener and the handler before initView; updateView later
        // needs both the helper and the three buttons.
        mShareHelper.setWXShareListener(this, R.drawable.ic_launcher);
        mShareHelper.initShareAPI(this, mShareHandler);

        initView();
    }

    private void initView() {
        mSinaBtn = (ImageButton) findViewById(R.id.share_set_sina_btn);
        mSinaBtn.setOnClickListener(this);
        mTecentBtn = (ImageButton) findViewById(R.id.share_set_tecent_btn);
        mTecentBtn.setOnClickListener(this);
        mRenrenBtn = (ImageButton) findViewById(R.id.share_set_renren_btn);
        mRenrenBtn.setOnClickListener(this);
    }

    private void updateView() {
        // Types 1, 2 and 3 drive the Sina, Tencent and Renren buttons respectively, here and in
        // onClick.
        if (mShareHelper.isOauth(1)) {
            mSinaBtn.setBackgroundResource(R.drawable.push_set_on_btn);
        } else {
            mSinaBtn.setBackgroundResource(R.drawable.push_set_off_btn);
        }
        if (mShareHelper.isOauth(2)) {
            mTecentBtn.setBackgroundResource(R.drawable.push_set_on_btn);
        } else {
            mTecentBtn.setBackgroundResource(R.drawable.push_set_off_btn);
        }
        if (mShareHelper.isOauth(3)) {
            mRenrenBtn.setBackgroundResource(R.drawable.push_set_on_btn);
        } else {
            mRenrenBtn.setBackgroundResource(R.drawable.push_set_off_btn);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.quaviro.fangarden.activity.BaseActivity#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            // Linked: ask before unlinking; not linked: start authorization for that type.
            case R.id.share_set_sina_btn:
                if (mShareHelper.isOauth(1)) {
                    showAlert(1);
                } else {
                    mShareHelper.authorize(1);
                }
                break;
            case R.id.share_set_tecent_btn:
                if (mShareHelper.isOauth(2)) {
                    showAlert(2);
                } else {
                    mShareHelper.authorize(2);
                }
                break;
            case R.id.share_set_renren_btn:
                if (mShareHelper.isOauth(3)) {
                    showAlert(3);
                } else {
                    mShareHelper.authorize(3);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示弹出框
     */
    private void showAlert(int type) {
        String alertStr = getResources().getString(R.string.share_cancel_accesstoken);
        // A new dialog is built on every tap, bound to the tapped type.
        mShareAlertDialog = new ShareAlertDialog(this, new ShareDialogListener(type), alertStr);
        if (!mShareAlertDialog.isShowing()) {
            mShareAlertDialog.show();
        }
    }

    private class ShareDialogListener implements BaseDialog.MyDialogListener {
        private int mType;

        public ShareDialogListener(int type) {
            mType = type;
        }

        @Override
        public boolean onResult(boolean isCancel) {
            // On confirm the type is logged out and its button set off directly, without calling
            // updateView; cancel changes nothing.
            if (!isCancel) {
                if (mType == 1) {
                    mShareHelper.logout(1);
                    mSinaBtn.setBackgroundResource(R.drawable.push_set_off_btn);
                } else if (mType == 2) {
                    mShareHelper.logout(2);
                    mTecentBtn.setBackgroundResource(R.drawable.push_set_off_btn);
                } else if (mType == 3) {
                    mShareHelper.logout(3);
                    mRenrenBtn.setBackgroundResource(R.drawable.push_set_off_btn);
                }
            }
            return true;
        }
    };

    /**
     * This screen starts no tasks, so there is nothing to handle.
     */
    @Override
    protected void processTaskFinish(int tag, int taskId, Object data) {
    }

    @Override
    public void showAlertDialogForWX(int type) {
        String tip = "";
        // Types 1 and 2 pick different dialog texts; any other type gets no text.
        if (type == 1) {
            tip = getResources().getString(R.string.shared_noweixin_dialog_content);
        } else if (type == 2) {
            tip = getResources().getString(R.string.shared_lowweixin_dialog_content);
        }
        // A dialog still open from an earlier call is dismissed before the new one replaces it.
        if (mShareSmallDialog != null) {
            mShareSmallDialog.dismiss();
            mShareSmallDialog = null;
        }
        mShareSmallDialog = new ShareAlertDialog(this, new WXShareDialogListener(type), tip);
        mShareSmallDialog.show();
    }

    class WXShareDialogListener implements BaseDialog.MyDialogListener {
        private int mType;

        public WXShareDialogListener(int type) {
            mType = type;
        }

        @Override
        public boolean onResult(boolean isCancel) {
            // Only a confirmed type 1 dialog opens a web page in the browser; every other case
            // just closes.
            if (mType == 1) {
                if (!isCancel) {
                    Uri uri = Uri.parse("http://weixin.qq.com");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            }
            return true;
        }
    };
}
