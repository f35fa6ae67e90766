/*
 * Base for the app's plain activities. onCreate builds a main-thread Handler and a LoadingDialog,
 * calls the subclass's initialize, reads the push flags from the launching intent, and registers
 * the activity with ViewMain. Background tasks report through mListener, which reposts each result
 * onto mHandler so that processTaskFinish runs on the main thread. onResume and onPause forward to
 * Baidu Mobile Statistics. onDestroy cancels this activity's tasks and HTTP requests, then nulls
 * mHandler so that late task results are dropped.
 */
package com.quaviro.fangarden.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.quaviro.fangarden.ViewMain;
import com.quaviro.fangarden.common.R;
import com.quaviro.fangarden.view.LoadingDialog;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.httputils.HttpRequestHelper;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
    /** 推送Key */
    public static final String IS_PUSH_DATA = "is_push_data";
    /** 首页推送 */
    public static final String IS_PUSH_DATA_FIRST = "is_push_data_first";
    /**
     * BaseFragmentActivity's push receiver reads a serialized PushItem under this key.
     */
    public static final String PUSH_DATA = "push_data";

    protected boolean mIsFromPush = false;
    protected boolean mIsFromPushFirst = false;

    protected Handler mHandler;

    protected LoadingDialog mLoadingDialog;

    protected View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        mLoadingDialog = new LoadingDialog(this);
        // This lookup runs before initialize. If the subclass sets its layout there, findViewById
        // returns null and the field stays null, so ctrlLoadingView repeats the lookup when it is
        // needed.
        if (mLoadingView == null) {
            mLoadingView = this.findViewById(R.id.rl_loading);
        }

        initialize(savedInstanceState);
        if (getIntent() != null) {
            mIsFromPush = getIntent().getBooleanExtra(BaseActivity.IS_PUSH_DATA, false);
            mIsFromPushFirst = getIntent().getBooleanExtra(BaseActivity.IS_PUSH_DATA_FIRST, false);
            // The push controller's unread count is adjusted only here, once per creation, and
            // only when the launch carried IS_PUSH_DATA_FIRST.
            if (mIsFromPushFirst) {
                PushController.getInstance().subUnreadCount(0l);
            }
        }
        // Makes the hardware volume keys change media volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //将activity 记录到 封装的数组中
        ViewMain.setActivityArry(this);
    }

    /**
     * Subclass hook that runs after the handler and loading dialog exist but before the push flags
     * are read, so it cannot rely on mIsFromPush.
     */
    protected abstract void initialize(Bundle savedInstanceState);

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // A failure in the statistics call is logged and swallowed so that it never interrupts the
        // lifecycle.
        try {
            StatService.onResume(this);
        } catch (Exception e) {
            LogUtil.i("baidu mobstat exception.");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            StatService.onPause(this);
        } catch (Exception e) {
            LogUtil.i("baidu mobstat exception.");
        }
    }

    @Override
    protected void onDestroy() {
        // Pending tasks and HTTP requests tied to this activity are cancelled, and the file
        // controller's memory cache is cleared, before super.onDestroy runs.
        TaskHelper.cancelTask(this);
        FileController.getInstance().clearMemCache();
        HttpRequestHelper.getInstance().cancelRequest(this);
        super.onDestroy();
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.recycle();
        }

        // With mHandler null, a task that still calls the listener finds no handler, and its
        // result is discarded instead of reaching processTaskFinish.
        mHandler = null;
        mListener = null;
        ViewUtils.destroyContentView(findViewById(R.id.act_root_allview));
    }

    /**
     * Hand this listener to background tasks. A result may arrive on any thread and is reposted to
     * the main thread, but only while mHandler is set.
     */
    protected ITaskListener mListener = new ITaskListener() {
        public void onTaskFinish(final int result, final int request, final Object entity) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        LogUtil.i("processTaskFinish:" + result + ",request:" + request);
                        processTaskFinish(result, request, entity);
                    }
                });
            }
        }
    };

    /**
     * The default ignores all results; subclasses override it to react by request code.
     */
    protected void processTaskFinish(final int result, final int request, final Object entity) {

    }

    /**
     * Finishes the activity and returns false when no user is logged in. Callers must stop their
     * own work on false, because finish() does not end the current method.
     */
    protected boolean checkValid() {
        boolean ret = true;
        if (!UserDataController.getInstance().isLogin()) {
            this.finish();
            ret = false;
        }

        return ret;
    }

    /**
     * Repeats the lookup if the view is still null, which covers layouts set after onCreate's
     * lookup. Hiding uses GONE, so the hidden view takes no layout space.
     */
    protected void ctrlLoadingView(boolean isShow) {
        if (mLoadingView == null) {
            mLoadingView = this.findViewById(R.id.rl_loading);
        }
        if (isShow) {
            ViewUtils.setViewState(mLoadingView, View.VISIBLE);
        } else {
            ViewUtils.setViewState(mLoadingView, View.GONE);
        }
    }

    /**
     * Runs only for a push launch where ViewUtils.checkMain(this) is false. It starts actClass
     * flagged with IS_PUSH_DATA so the new activity applies the same check, and it does not finish
     * this one.
     */
    protected void checkBackDisplay(Class actClass) {
        LogUtil.i("checkBackDisplay:" + mIsFromPush);
        if (mIsFromPush && !ViewUtils.checkMain(this)) {
            Intent intent = new Intent(BaseActivity.this, actClass);
            intent.putExtra(BaseActivity.IS_PUSH_DATA, true);
            startActivity(intent);
        }
    }

}
