/*
 * Shared base for this app's fragment screens. onCreate builds the handler and loading dialog,
 * calls the subclass's initialize, then reads push flags from the launching intent. Subclasses opt
 * into login, logout and push broadcasts through the reg methods, and onDestroy unregisters any
 * receiver that was registered. Background task results reach mListener, are posted to mHandler,
 * and then go to processTaskFinish, which subclasses override.
 */
package com.quaviro.fangarden.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.quaviro.fangarden.ViewMain;
import com.quaviro.fangarden.common.R;
import com.quaviro.fangarden.multimedia.RecordAudioFragment;
import com.quaviro.fangarden.view.LoadingDialog;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.PushItem;
import com.quaviro.starapp.httputils.HttpRequestHelper;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

public abstract class BaseFragmentActivity extends FragmentActivity implements
        View.OnClickListener {

	/**
	 * These action strings are used as they stand in both the intent filters and the sent intents,
	 * so each reg method matches only its own send.
	 */
	public static String LOGIN_IN = ".activity.login";
	public static String LOGIN_OUT = ".activity.login_out";
	public static String PUSH_MSG = ".activity.push_msg";
	/** Held by this app alone (signature level): its login and push broadcasts are sent and taken with it. */
	public static String INNER_PERMISSION = ".permission.INNER_BROADCAST";

	/**
	 * Both flags are set in onCreate from the launching intent's extras; mIsFromPush later decides
	 * whether checkBackDisplay starts another screen.
	 */
	protected boolean mIsFromPush = false;
	protected boolean mIsFromPushFirst = false;

	/**
	 * Created in onCreate, so posted work runs on that thread. onDestroy sets it to null, and
	 * mListener then drops any result that arrives later.
	 */
	protected Handler mHandler;

	protected LoadingDialog mLoadingDialog;

	protected View mLoadingView;

	protected RecordAudioFragment mAudioFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new Handler();
		mLoadingDialog = new LoadingDialog(this);
		// The loading view is looked up only after initialize has run. If the layout has no
		// rl_loading, the field stays null and ctrlLoadingView tries the lookup again.
		initialize(savedInstanceState);
		mLoadingView = this.findViewById(R.id.rl_loading);
		// 处理来自推送
		if (getIntent() != null) {
			mIsFromPush = getIntent().getBooleanExtra(
					BaseActivity.IS_PUSH_DATA, false);
			mIsFromPushFirst = getIntent().getBooleanExtra(
					BaseActivity.IS_PUSH_DATA_FIRST, false);
			// The unread count is reduced only when the intent marks this as the first push open,
			// not on every push launch.
			if (mIsFromPushFirst) {
				PushController.getInstance().subUnreadCount(0l);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ViewMain.setActivityArry(this);
	}

	/**
	 * Each receiver field stays null until its reg method is called, and onDestroy unregisters
	 * only the non-null ones.
	 */
	protected LoginReceiver mLoginReceiver;
	/**
	 * Login and logout both use LoginReceiver, so either action finishes this screen.
	 */
	protected LoginReceiver mLogoutReceiver;
	protected GetPushReceiver mPushReceiver;

	protected void regLoginInBroadCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LOGIN_IN);
		mLoginReceiver = new LoginReceiver();
		// The permission argument means broadcasts are delivered here only from senders that hold
		// INNER_PERMISSION.
		this.registerReceiver(mLoginReceiver, intentFilter, INNER_PERMISSION, null);
	}

	protected void regLoginOutBroadCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LOGIN_OUT);
		mLogoutReceiver = new LoginReceiver();
		this.registerReceiver(mLogoutReceiver, intentFilter, INNER_PERMISSION, null);
	}

	protected void regPushBroadCast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PUSH_MSG);
		mPushReceiver = new GetPushReceiver();
		this.registerReceiver(mPushReceiver, intentFilter, INNER_PERMISSION, null);
	}

	protected void sendLoginBroadCast(boolean islogin) {
		Intent intent = new Intent();
		if (islogin) {
			intent.setAction(LOGIN_IN);
		} else {
			intent.setAction(LOGIN_OUT);
		}
		// Only receivers that hold INNER_PERMISSION get this broadcast, which matches how the reg
		// methods register.
		sendBroadcast(intent, INNER_PERMISSION);
	}

	protected abstract void initialize(Bundle savedInstanceState);

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics errors are caught and logged so that the lifecycle call still completes.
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

	/**
	 * When no user is logged in, this finishes the activity and returns false; callers should stop
	 * their setup on false.
	 */
	protected boolean checkValid() {
		boolean ret = true;
		if (!UserDataController.getInstance().isLogin()) {
			this.finish();
			ret = false;
		}

		return ret;
	}

	@Override
	protected void onDestroy() {
		// Pending tasks, receivers, the memory cache and HTTP requests tied to this activity are
		// released before super.onDestroy.
		TaskHelper.cancelTask(this);
		if (mLoginReceiver != null) {
			this.unregisterReceiver(mLoginReceiver);
		}
		if (mLogoutReceiver != null) {
			this.unregisterReceiver(mLogoutReceiver);
		}
		if (mPushReceiver != null) {
			this.unregisterReceiver(mPushReceiver);
		}
		FileController.getInstance().clearMemCache();
		HttpRequestHelper.getInstance().cancelRequest(this);
		super.onDestroy();
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.recycle();
		}

		mHandler = null;
		mListener = null;
		ViewUtils.destroyContentView(findViewById(R.id.act_root_allview));
	}

	/**
	 * onTaskFinish may be called from any thread. Posting to mHandler moves processTaskFinish onto
	 * the handler's thread, and it is skipped once mHandler is null.
	 */
	protected ITaskListener mListener = new ITaskListener() {
		public void onTaskFinish(final int result, final int request,
				final Object entity) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						LogUtil.i("processTaskFinish:" + result + ",request:"
								+ request);
						processTaskFinish(result, request, entity);
					}
				});
			}
		}
	};

	protected void processPushData(PushItem data) {

	}

	/**
	 * Loads the user for the uid in the stored token, and the result returns through mListener.
	 */
	protected void getUserInfo(boolean isupdate) {
		UserDataController.getInstance().loadUserInfo(this, mListener,
				UserDataController.getInstance().getYytToken().yytUid,
				isupdate);
	}

	/**
	 * Only request codes 31 and 32 are routed here. For example, request 32 calls
	 * processGetUser(result, true, entity), and any other code is ignored unless a subclass
	 * handles it.
	 */
	protected void processTaskFinish(int result, int request, Object entity) {
		if (request == 31) {
			processGetUser(result, false, entity);
		} else if (request == 32) {
			processGetUser(result, true, entity);
		}
	}

	protected void processGetUser(int result, boolean isUpdate, Object entity) {
		LogUtil.i("processGetUser");
	}

	class GetPushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i("onReceive:" + intent.getAction());
			if (intent.getAction().equals(PUSH_MSG)) {
				// The extra is cast to PushItem and passed on unchanged; the default
				// processPushData does nothing.
				PushItem data = (PushItem) intent
						.getSerializableExtra(BaseActivity.PUSH_DATA);
				processPushData(data);
			}
		}

	}

	class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i("onReceive:" + intent.getAction());
			if (intent.getAction().equals(LOGIN_IN)
					|| intent.getAction().equals(LOGIN_OUT)) {
				// The dialog is dismissed before finish so it is not left showing over a finishing
				// activity.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				finish();
			}
		}

	}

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
	 * The back key is consumed only when an audio fragment is set and its onBackKeyDown returns
	 * true; subclasses may override this.
	 */
	protected boolean onBackClick() {
		boolean flag = false;
		if (mAudioFragment != null && mAudioFragment.onBackKeyDown()) {
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true here skips the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && onBackClick()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void checkBackDisplay(Class actClass) {
		// A new actClass screen is started only for push launches where ViewUtils.checkMain(this)
		// returns false.
		if (mIsFromPush && !ViewUtils.checkMain(this)) {
			Intent intent = new Intent(BaseFragmentActivity.this, actClass);
			startActivity(intent);
		}
	}

}
