/*
 * Plays a live video stream and shows its chat list below it. initialize reads the live id, room
 * id and title from the intent and, after short delays, requests the living info and shows the
 * record fragment for logged-in users; processTaskFinish then handles each reply by request code.
 * Once the info arrives, yyPlayerInit opens the source URL into media_handle, and playVideoSize
 * starts a playback thread plus a GLSurfaceView whose renderer draws frames through xPlayer.
 * ChatHandler polls comments every 500 ms in portrait, each 1003 reply scheduling the next poll.
 * onPause tears the player down and onResume rebuilds it from mInfo.
 */
package com.quaviro.tools.live;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.multimedia.BaseAudioFragment;
import com.quaviro.fangarden.multimedia.MusicControl;
import com.quaviro.fangarden.multimedia.RecordAudioFragment;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.CommentViewHolder;
import com.quaviro.fangarden.two_pm.adapter.MsgViewHolder;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.starapp.acthelper.LiveDiscussHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.CommentData;
import com.quaviro.starapp.entity.CommentItem;
import com.quaviro.starapp.entity.LivingInfo;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LivingWatchActivity extends BaseFragmentActivity implements BaseAudioFragment.RecordListner, XPlayer.CallBackFun{

	/**
	 * Message codes handled by ChatHandler.
	 */
	private static final int MSG_GET_CHAT_LIST = 20;
	private static final int MSG_SHOW_LOADING_DIALOG = 21;

	/**
	 * Intent extra keys; the id and room id fall back to 0 when absent.
	 */
	public static final String LIVE_ITEM_ID = "live_item_id";
	public static final String LIVE_ITEM_TIME = "live_item_time";
	public static final String LIVE_ITEM_TITLE = "live_item_title";
	public static final String LIVE_ITEM_ROOM_ID = "live_item_room_id";

	private View mTitleBar;
	private GlBufferView glBufferView;
	private LiveChatAdapter mAdapter;
	private LinearLayout mVideoLayout;
	private ListView mListView;
	private long mLiveId;
	/**
	 * Set by showFinishDlg; once true, onResume no longer re-creates the player.
	 */
	private boolean mIsFinish;
	/**
	 * Null until request 1002 succeeds; it gates player re-init in onResume, sending chat, and
	 * starting chat polling in portrait.
	 */
	private LivingInfo mInfo;
	private LiveDiscussHelper mHelper;
	private LayoutInflater mInflater;
	private ChatHandler mChatHandler;
	private PowerManager.WakeLock m_wklk;
	/**
	 * True while a text chat send is pending, so onPrepare leaves the loading dialog up until the
	 * 1004 reply dismisses it.
	 */
	private boolean mIsSend;
	/**
	 * Both dialogs are built on first use and then reused.
	 */
	private ShareAlertDialog dialog;
	private ShareAlertDialog mRetryDlg;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.ll_live_videoview:
			// Tapping the video toggles the title bar; showing it also schedules the one-second
			// auto-hide.
			if (mTitleBar.getVisibility() == View.VISIBLE) {
				mTitleBar.setVisibility(View.GONE);
			} else {
				mTitleBar.setVisibility(View.VISIBLE);
				ctrlTitleBar();
			}
			break;
		case R.id.iv_item_discuss:
			// A second tap while the record fragment is already shown does nothing.
			if (mAudioFragment != null && mAudioFragment.isVisible()) {
				return;
			}
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					FragmentHelper
							.showOrHideFragment(getSupportFragmentManager(),
									mAudioFragment, true);
				}
			}, 200);
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the title bar one second later; the visibility check at run time covers a tap that
	 * already hid it.
	 */
	private void ctrlTitleBar() {
		if (mTitleBar.getVisibility() == View.VISIBLE && mHandler != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mTitleBar != null
							&& mTitleBar.getVisibility() == View.VISIBLE) {
						mTitleBar.setVisibility(View.GONE);
					}
				}
			}, 1000);
		}
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		setContentView(R.layout.act_live_watching);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		LogUtil.i("initialize");
		// With no intent there is nothing to play, so the screen closes.
		if (getIntent() != null) {
			mInflater = LayoutInflater.from(this);
			mTitleBar = findViewById(R.id.rl_title_bar);
			String title = getIntent().getStringExtra(LIVE_ITEM_TITLE);
			ViewUtils.setTextView(findViewById(R.id.tv_title_mid), title);
			mVideoLayout = (LinearLayout) findViewById(R.id.ll_live_videoview);
			mListView = (ListView) findViewById(R.id.lv_live_chat);
			mAdapter = new LiveChatAdapter();
			mListView.setAdapter(mAdapter);
			Utils.initDip2px(this);
			ViewUtils.setClickListener(findViewById(R.id.iv_item_discuss), this);
			ViewUtils.setClickListener(findViewById(R.id.ll_live_videoview),
					this);
			mLiveId = getIntent().getLongExtra(LIVE_ITEM_ID, 0);
			final long roomId = getIntent()
					.getLongExtra(LIVE_ITEM_ROOM_ID, 0);
			ctrlTitleBar();
			// Sizes the video area before any player exists; mInfo is still null here, so no chat
			// poll is scheduled.
			playVideoSize(false);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mChatHandler = new ChatHandler();
			// The living-info reply comes back as request 1002 in processTaskFinish.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					TaskHelper.getLivingInfo(LivingWatchActivity.this,
							mListener, mLiveId, roomId);
				}
			}, 200);
			// The loading dialog goes up after 100 ms and stays until onPrepare, the retry dialog
			// or a 1002 failure dismisses it.
			mChatHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING_DIALOG, 100);
			// The record fragment is only added for logged-in users; the chat-log call with true
			// is paired with the call with false in onDestroy.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (UserDataController.getInstance().isLogin()) {
						mAudioFragment = new RecordAudioFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("is_live_chat", true);
						mAudioFragment.setArguments(bundle);
						FragmentHelper.showOrHideFragment(
								getSupportFragmentManager(), mAudioFragment,
								true);
					}
					long selfUid = UserDataController.getInstance()
							.getYytToken().yytUid;
					TaskHelper.sendLiveChatLog(null, mListener, mLiveId,
							selfUid, true);
				}
			}, 500);
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.i("onDestroy");
		long selfUid = UserDataController.getInstance().getYytToken().yytUid;
		// Closing counterpart of the chat-log call made in initialize.
		TaskHelper.sendLiveChatLog(null, mListener, mLiveId, selfUid, false);
		if (mChatHandler != null) {
			Message msg = mChatHandler.obtainMessage();
			msg.recycle();
			// getChatList checks this field for null, so no new polls are scheduled after this
			// point.
			mChatHandler = null;
		}
		super.onDestroy();
		mHelper = null;
		mAdapter = null;
	}

	/**
	 * Native player handle from initVideo: 0 means no player, so yyPlayerPlay and yyPlayerStop
	 * return early; a negative value means init failed and brings up the retry dialog.
	 */
	public int media_handle = 0;

	public XPlayer xPlayer;
	/**
	 * Playback size stored by yyPlayerPlay and handed to the renderer in onSurfaceChanged.
	 */
	private int display_width = 0;
	private int display_height = 0;

	@Override
	public void onResume() {
		LogUtil.i("onResume");
		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new wake lock is acquired on every resume and released in onPause.
		m_wklk = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"yyt");
		m_wklk.acquire();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Rebuilds the player after a pause; while mInfo is still null the first init is
				// left to the 1002 handler.
				if (mInfo != null && !mIsFinish) {
					try {
						int errorCode = yyPlayerInit(mInfo.getLiveSourceUrl());
						if (errorCode < 0) {
							showRetryDlg();
						} else {
							playVideoSize(true);
						}
					} catch (Exception e) {
						LogUtil.e("" + e);
					}
				}
			}
		}, 200);
		super.onResume();
	}

	@Override
	protected void onStart() {
		LogUtil.i("onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		LogUtil.i("onPause");
		super.onPause();
		// Must run before media_handle is zeroed below, since yyPlayerStop returns early on 0.
		yyPlayerStop(media_handle);
		if (m_wklk != null) {
			m_wklk.release();
			m_wklk = null;
		}
		// Covers a GL view still present when yyPlayerStop returned early.
		if (glBufferView != null) {
			glBufferView.onPause();
			mVideoLayout.removeView(glBufferView);
			glBufferView = null;
		}
		media_handle = 0;
		// Pairs with requestMedia in yyPlayerInit.
		MusicControl.getInstance().releaseMedia();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtil.i("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// Nothing to resize until a player has been created.
		if (xPlayer == null) {
			return;
		}
		if (!isPortrait()) {
			LogUtil.i("onConfigurationChanged landscape");
			// Landscape hides the chat list and record fragment and goes fullscreen; portrait only
			// restores the list.
			ViewUtils.setViewState(mListView, View.GONE);
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mAudioFragment, false);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			LogUtil.i("onConfigurationChanged portrait");
			ViewUtils.setViewState(mListView, View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Resizes the video area and starts or stops chat polling for the new orientation.
		playVideoSize(false);
	}

	private boolean isPortrait() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private void playVideoSize(boolean init) {
		if (isPortrait()) {
			// Portrait height is width squared over height, e.g. 1080 by 1920 gives 1080 * 1080 /
			// 1920 = 607 in integer math.
			int smallH = Utils.getScreenWidth() * Utils.getScreenWidth()
					/ Utils.getScreenHeight();
			// Playback only starts when called after a successful player init.
			if (init) {
				yyPlayerPlay(Utils.getScreenWidth(), smallH);
			}
			mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(Utils
					.getScreenWidth(), smallH));
			if (mInfo != null) {
				getChatList(true);
			}
		} else {
			if (init) {
				yyPlayerPlay(Utils.getScreenWidth(), Utils.getScreenHeight());
			}
			mVideoLayout.setLayoutParams(new RelativeLayout.LayoutParams(Utils
					.getScreenHeight(), Utils.getScreenWidth()));
			// Landscape stops chat polling.
			getChatList(false);
		}
	}

	/**
	 * Starting schedules one poll 500 ms ahead, only in portrait and only if none is pending, so
	 * repeated calls never stack polls; stopping removes any pending poll.
	 */
	private void getChatList(boolean start) {
		LogUtil.e("----------getChatList:" + start);
		if (start) {
			if (mChatHandler != null && isPortrait()) {
				if (!mChatHandler.hasMessages(MSG_GET_CHAT_LIST)) {
					mChatHandler.sendEmptyMessageDelayed(MSG_GET_CHAT_LIST, 500);
				}
			}
		} else {
			if (mChatHandler != null) {
				mChatHandler.removeMessages(MSG_GET_CHAT_LIST);
			}
		}
	}

	@Override
	protected void processTaskFinish(int result, int request, Object entity) {
		// result 0 is success; requests: 1002 living info, 1003 chat list, 1004 send chat
		if (result == 0) {
			if (request == 1002) {
				// On success the player is initialised 200 ms later; a failed init shows the retry
				// dialog instead.
				mInfo = (LivingInfo) entity;
				if (mInfo != null) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							int errorCode = yyPlayerInit(mInfo
									.getLiveSourceUrl());
							if (errorCode < 0) {
								showRetryDlg();
							} else {
								// This schedules the first poll before mHelper is created on the
								// next line, which works because the poll fires 500 ms later.
								playVideoSize(true);
								mHelper = new LiveDiscussHelper(mListener, mInfo.getClientConfig());
								mHelper.loadMsgComment(LivingWatchActivity.this);
							}
						}
					}, 200);
				}
			} else if (request == 1003) {
				if (entity != null) {
					CommentData data = (CommentData) entity;
					// A finished stream shows the finish dialog; otherwise the adapter reloads the
					// helper's comments.
					if (data.liveFinish) {
						LogUtil.e("getChatList end");
						showFinishDlg();
					} else {
						if (mAdapter != null) {
							mAdapter.updateData();
						}
					}
				}
				// Runs on every successful 1003 reply, keeping the poll loop going.
				getChatList(true);
			} else if (request == 1004) {
				if (mAudioFragment != null) {
					// Clears the recorder after the text was sent.
					mAudioFragment.resetAudio(true);
				}
				mLoadingDialog.dismiss();
				mIsSend = false;
			}
		} else {
			if (request == 1004) {
				mLoadingDialog.dismiss();
				StarApp.getMyApplication().showErrorToast(entity);
				mIsSend = false;
				return;
			} else if (request == 1003) {
				// A failed chat fetch still schedules the next poll.
				getChatList(true);
			} else if (request == 1002) {
				mLoadingDialog.dismiss();
				StarApp.getMyApplication().showErrorToast(entity);
				// Without living info there is nothing to play, so the screen closes.
				finish();
			}
		}
	}
	
	private void showRetryDlg() {
		LogUtil.e("showRetryDlg");
		// Confirming closes the screen; the other choice shows the loading dialog after 100 ms and
		// retries the player init after 200 ms.
		if (mRetryDlg == null) {
			mRetryDlg = new ShareAlertDialog(this,
					new BaseDialog.MyDialogListener() {
						@Override
						public boolean onResult(boolean isOk) {
							if (isOk) {
								mLoadingDialog.dismiss();
								finish();
							} else {
								mChatHandler.sendEmptyMessageDelayed(
										MSG_SHOW_LOADING_DIALOG, 100);
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										retryInitPlayer();
									}
								}, 200);
							}
							return true;
						}
					}, 4,
					getString(com.quaviro.fangarden.common.R.string.live_init_error));
		}
		if (!mRetryDlg.isShowing()) {
			mRetryDlg.show();
		}
		// The loading dialog is dismissed whenever the retry dialog is shown.
		mLoadingDialog.dismiss();
	}

	private void retryInitPlayer() {
		int errorCode = yyPlayerInit(mInfo.getLiveSourceUrl());
		if (errorCode < 0) {
			// A failed init shows the retry dialog again, so the user decides whether to try once
			// more or close the screen.
			showRetryDlg();
		} else {
			playVideoSize(true);
			// The helper exists only if an earlier init reached that step, so a successful retry
			// creates at most one comment loader.
			if (mHelper == null) {
				mHelper = new LiveDiscussHelper(mListener, mInfo.getClientConfig());
				mHelper.loadMsgComment(this);
			}
		}
	}
	
	private void showFinishDlg() {
		// Set before the dialog appears so onResume will not restart playback even if the dialog
		// is dismissed.
		mIsFinish = true;
		if (dialog == null) {
			dialog = new ShareAlertDialog(this,
					new BaseDialog.MyDialogListener() {
						@Override
						public boolean onResult(boolean isOk) {
							// Only the negative choice stops the player and closes the screen with
							// RESULT_OK; the positive one just closes the dialog.
							if (!isOk) {
								yyPlayerStop(media_handle);
								setResult(RESULT_OK);
								finish();
							}
							return true;
						}
					}, 7,
					getString(com.quaviro.fangarden.common.R.string.live_finish_hint));
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void setRecordResult(String path, int length) {
		// An empty path with zero length hides the record fragment; other recordings are ignored
		// here.
		if (Utils.isEmpty(path) && length == 0) {// 清空数据
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
					mAudioFragment, false);
		}
	}

	@Override
	public void setRecordResult(String text) {
		// Blank text, or text entered before the loading dialog or living info exist, is dropped
		// without feedback.
		if (text == null || Utils.isEmpty(text.trim())) {
			return;
		}
		if (mLoadingDialog == null || mInfo == null) {
			return;
		}
		mIsSend = true;
		mLoadingDialog.showDialog();
		// The reply arrives as request 1004 in processTaskFinish.
		TaskHelper.sendLiveChat(this, mListener, mLiveId,
				mInfo.getRoomCode(), text);
	}

	@Override
	public void editChanged(int viewHeight, boolean clear) {
		LogUtil.i("viewHeight:" + viewHeight);
	}

	private int yyPlayerInit(String file) {
		try {
			xPlayer = new XPlayer();
		} catch (Exception ex) {
			LogUtil.e(ex.getMessage());
		}
		// Without the player library a warning is shown and 0 is returned, which callers treat as
		// success, so no retry dialog appears.
		if (!XPlayer.loadOk) {
			StarApp.getMyApplication().showWarnToast(com.quaviro.fangarden.common.R.string.live_not_support);
			return 0;
		} else {
			// Registers this activity for player callbacks before opening the stream; the returned
			// handle is both stored and returned.
			MusicControl.getInstance().requestMedia();
			xPlayer.initCall(this);
			media_handle = xPlayer.initVideo(file);
			LogUtil.e("after initVideo function:" + media_handle);
		}
		return media_handle;
	}

	/**
	 * Starts playback of media_handle on its own thread, started by yyPlayerPlay.
	 */
	class playAudio implements Runnable {
		public void run() {
			LogUtil.e("in playAudio ... ");
			if (xPlayer != null) {
				xPlayer.xplayerPlay(media_handle);
			}
			LogUtil.e("in playAudio ... end");
		}
	}

	private void yyPlayerPlay(int x, int y) {
		if (xPlayer == null || media_handle == 0)
			return;
		// The size is stored before the GL view exists, so the renderer can read it in
		// onSurfaceChanged.
		display_width = x;
		display_height = y;
		new Thread(new playAudio()).start();
		LogUtil.e("before new glBufferview ");
		glBufferView = new GlBufferView(getApplicationContext(), null);
		LogUtil.e("before setContentView ");
		mVideoLayout.addView(glBufferView);
	}

	/**
	 * Stops playback and drops the player and GL view; media_handle itself is left for the caller
	 * to clear.
	 */
	private void yyPlayerStop(int mhandle) {
		if (mhandle == 0)
			return;
		if (xPlayer != null) {
			xPlayer.xplayerStop(mhandle);
			xPlayer = null;
			mVideoLayout.removeView(glBufferView);
			glBufferView = null;
		}

	}

	@Override
	public void onError(String string) {
		// Shows the message as a warning toast.
		StarApp.getMyApplication().showWarnToast(string);
	}

	@Override
	public void onStartRecord() {
	}

	@Override
	public void onPrepare() {
		// During a pending send the 1004 reply dismisses the loading dialog instead.
		if (!mIsSend) {
			mLoadingDialog.dismiss();
		}
		// From here the orientation follows the sensor, until error code 100 in onError locks it
		// again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onError(int errorCode) {
		// error 100: lock the current orientation
		if (errorCode == 100) {
			if (isPortrait()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	/**
	 * GLSurfaceView renders continuously by default, so onDrawFrame keeps asking xPlayer to draw
	 * each frame.
	 */
	class GlBufferView extends GLSurfaceView {

		public GlBufferView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setRenderer(new MyRenderer());
			requestFocus();
			setFocusableInTouchMode(true);
		}

		class MyRenderer implements Renderer {
			public void onSurfaceCreated(GL10 gl, EGLConfig c) {

			}

			/**
			 * Passes both the surface size and the stored playback size to the player.
			 */
			public void onSurfaceChanged(GL10 gl, int w, int h) {
				// The null checks matter because yyPlayerStop clears xPlayer while the GL thread
				// may still be rendering.
				if (xPlayer != null)
					xPlayer.openglResize(w, h, display_width, display_height);

			}

			public void onDrawFrame(GL10 gl) {
				if (xPlayer != null)
					xPlayer.openglRend();
			}

		}

		@Override
		public void onPause() {
			super.onPause();

		}
	}

	/**
	 * Created in initialize on the main thread, so its messages are handled there.
	 */
	private class ChatHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_GET_CHAT_LIST:
				// Each load replies as request 1003, which schedules the next poll; with no helper
				// yet nothing loads and the loop waits for the next getChatList call.
				if (mHelper != null) {
					mHelper.loadMsgComment(LivingWatchActivity.this);
				}
				break;
			case MSG_SHOW_LOADING_DIALOG:
				// Delayed show requested from initialize and from the retry dialog.
				mLoadingDialog.showDialog();
				break;
			default:
				break;
			}
		}
	}

	public class LiveChatAdapter extends BaseAdapter {

		private ArrayList<CommentItem> mData;

		/**
		 * Replaces the list with the helper's current comments; nothing changes until mHelper
		 * exists.
		 */
		public void updateData() {
			if (mHelper != null) {
				if (mData != null) {
					mData.clear();
				}
				mData = mHelper.adapterData();
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// A null list reads as empty, and out-of-range positions return null, which getView
			// skips.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public CommentItem getItem(int position) {
			return mData != null && mData.size() > position ? mData.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentViewHolder holder;
			// Inflates a row only when no recycled view is offered; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vw_live_discuss_item,
						null);
				holder = new CommentViewHolder();
				holder.initHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}
			CommentItem item = getItem(position);
			if (item != null) {
				String name = item.getUserName() + ": ";
				// The user's own messages show the current nickname from self info instead of the
				// name stored on the item.
				if (UserDataController.getInstance().isSelf(item.getUserId())) {
					UserModel myInfo = UserDataController.getInstance()
							.getSelfInfo();
					name = myInfo.getNickName() + ": ";
				}
				ViewUtils.setTextView(holder.mHeadName, name);
				ViewUtils.setTextView(holder.mText,
						Utils.parseHtml(item.getText()));
				MsgViewHolder.processContent(holder.mText, LivingWatchActivity.this);
			}
			return convertView;
		}
	}
}
