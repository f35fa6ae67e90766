/*
 * One-to-one chat screen for the user id passed in the launch intent. ChatHelper runs the loads,
 * sends and deletes and keeps the message list; each task reports through mListener to
 * processTaskFinish, which copies the helper's data into ChatListAdapter by result code and
 * scrolls to the newest row. Text and voice arrive from ChatDiscussFragment, which is only added
 * when logged in, and pictures from CapturePhotoFragment, through the listener interfaces
 * implemented here. Each send shows mLoadingDialog, and processTaskFinish dismisses it. The title
 * name and avatar come from the intent, then cached user info, then a remote load.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.multimedia.BaseAudioFragment;
import com.quaviro.fangarden.multimedia.CapturePhotoFragment;
import com.quaviro.fangarden.multimedia.ChatDiscussFragment;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.ChatListAdapter;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.starapp.acthelper.ChatHelper;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.ChatModel;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.PushItem;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.StringUtils;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.List;

public class ChatSecretActivity extends BaseFragmentActivity implements BaseAudioFragment.RecordListner,
		ChatDiscussFragment.ChatSendListner, CapturePhotoFragment.CaptureListner
{
	/**
	 * Stays 0 without a chat_uid extra, and the user lookup in initialize is then skipped.
	 */
	private long mUserId;

	private String mUserName;

	private String mUserAvatar;

	private ChatDiscussFragment mChatFragment;

	private ChatListAdapter mChatAdapter;

	private ListView mListView;

	private ChatHelper mTaskHelper;

	private ImageView rightTitleBtn;

	private PullToLoadListView mPullView;

	private CapturePhotoFragment mPhotoFragment;

	private TextView mHintView;

	@Override
	protected void initialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_chat);
		Intent intent = getIntent();
		if (intent != null) {
			mUserId = intent.getLongExtra("chat_uid", 0);
			mUserAvatar = intent.getStringExtra("chat_pic");
			mUserName = intent.getStringExtra("chat_name");
		}
		// The helper is built before the adapter because the adapter takes it.
		mTaskHelper = new ChatHelper(mListener, mUserId);
		mPullView = (PullToLoadListView) findViewById(R.id.lv_chat_list);
		mListView = mPullView.getRefreshableView();
		mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// pulling down loads older messages, pulling up refreshes
				if (mPullView.getScrollY() < 0) {
					moreData();
				}
				else {
					refreshData(true);
				}
			}
		});
		// The avatar from the intent may be null; updatePicView can replace it later.
		mChatAdapter = new ChatListAdapter(this, mUserAvatar, mListener, mTaskHelper);
		mListView.setAdapter(mChatAdapter);

		initView();
		// First load starts at offset 0 with no loading indicator.
		refreshData(false);
		// Only when the name or avatar is missing and the id is known: cached info is tried first,
		// and if none exists loadUserInfo runs, and its result 31 calls updatePicView again.
		if ((Utils.isEmpty(mUserAvatar) || Utils.isEmpty(mUserName)) && mUserId != 0) {
			if (!updatePicView()) {
				UserDataController.getInstance().loadUserInfo(this, mListener, mUserId, false);
			}
		}
		// Replaces the generic title set in initView with the user name.
		ViewUtils.setTextView(findViewById(R.id.tv_title_mid), mUserName);
		regPushBroadCast();
	}

	private void initView()
	{
		ViewUtils.setTextView(findViewById(R.id.tv_title_mid), getString(R.string.title_chat));
		if (UserDataController.getInstance().isLogin()) {
			mChatFragment = new ChatDiscussFragment();
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mChatFragment, true);
			// Reserves a 54dp bottom margin for the input fragment before it reports its real
			// height.
			editChanged(UtilsHelper.dip2px(54.0F), false);
		}
		rightTitleBtn = (ImageView) findViewById(R.id.iv_title_right);
		if (null != rightTitleBtn) {
			rightTitleBtn.setVisibility(View.INVISIBLE);
			rightTitleBtn.setImageResource(R.drawable.title_btn_edit_selector);
		}
		ViewUtils.setClickListener(findViewById(R.id.iv_title_right), this);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		mHintView = (TextView) findViewById(R.id.tv_chat_hint);
	}

	private void refreshData(boolean showLoading)
	{
		mTaskHelper.loadChats(this, mUserId, 0, showLoading);
	}

	private void moreData()
	{
		// Uses the adapter's row count as the offset, so older messages continue after those
		// shown.
		mTaskHelper.loadMoreChats(this, mUserId, mChatAdapter.getCount());
	}

	private void deleteData()
	{
		mTaskHelper.deleteAllChats(this, mUserId);
	}

	@Override
	protected void processTaskFinish(int tag, int result, Object cancelObj)
	{
		if (mPullView.isRefreshing()) {
			mPullView.onRefreshComplete();
		}
		if (tag == 0) {
			// Result 72 with a non-null cancelObj replaces the rows with a copy of the helper's
			// list, shows the hint only when it is empty and scrolls to the last row; the loading
			// view and unread count are updated even when cancelObj is null.
			if (result == 72) {
				if (cancelObj != null) {
					List<ChatModel> morePrizeList = mTaskHelper.cloneData();
					mChatAdapter.updateData(morePrizeList);
					if (morePrizeList.size() > 0) {
						mHintView.setVisibility(View.GONE);
					}
					else {
						mHintView.setVisibility(View.VISIBLE);
					}
					mListView.setSelection(mChatAdapter.getCount() - 1);
				}
				ctrlLoadingView(false);
				PushController.getInstance().subUnreadCount(mUserId);
			}
			else if (result == 74 || result == 73) {
				List<ChatModel> morePrizeList = mTaskHelper.cloneData();
				mChatAdapter.updateData(morePrizeList);
				if (result == 73) {
					PushController.getInstance().subUnreadCount(mUserId);
					mListView.setSelection(mChatAdapter.getCount() - 1);
				}
			}
			else if (result == 69) {
				mHintView.setVisibility(View.GONE);
				mLoadingDialog.dismiss();
				if (cancelObj != null) {
					StarApp.getMyApplication().showOkToast(getString(R.string.send_ok));
					ChatModel chat = (ChatModel) cancelObj;
					mTaskHelper.addListMsg(chat);
					mChatAdapter.addData(chat);
					mListView.setSelection(mChatAdapter.getCount() - 1);
					if (mChatFragment != null) {
						mChatFragment.resetAudio(true);
					}
				}
			}
			else if (result == 31) {
				updatePicView();
			}
			else if (result == 70) {
				// Removes the row whose id the helper recorded as deleted.
				mChatAdapter.deleteData(mTaskHelper.getDelMsgId());
			}
		}
		else {
			// A failed send resets the audio input as not sent; the dialog is dismissed and an
			// error is shown for any failure.
			if (result == 69) {
				if (mChatFragment != null) {
					mChatFragment.resetAudio(false);
				}
			}
			mLoadingDialog.dismiss();
			StarApp.getMyApplication().showErrorToast(cancelObj);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v != null) {
			switch (v.getId()) {
			case R.id.iv_title_left:
				setResultAndFinish();
				break;
			default:
				break;
			}
		}
	}

	private void setResultAndFinish()
	{
		// Hides the keyboard before finishing so it does not stay open over the previous screen.
		setResult(Activity.RESULT_OK);
		if (mChatFragment != null) {
			mChatFragment.hideInputKeyboard();
		}
		finish();
	}

	/**
	 * Last bottom margin applied; it starts at 0, so the first non-zero height is always applied.
	 */
	private int mPrevoisChange = 0;

	@Override
	public void editChanged(int viewHeight, boolean isChanged)
	{
		LogUtil.i("viewHeight:" + viewHeight);
		// The list is laid out with the app's top margin and a bottom margin equal to the input
		// height, e.g. dip2px(54) from initView, and is left alone when the height repeats.
		if (mPrevoisChange != viewHeight) {
			mPrevoisChange = viewHeight;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, StarApp.getMyApplication().getMarginTop(), 0, viewHeight);
			if (mPullView != null) {
				mPullView.setLayoutParams(params);
			}
		}
	}

	@Override
	public void setRecordResult(String fileName, int length)
	{
		// A voice send needs a non-empty file name and a non-zero length; it goes out with null
		// text.
		if (length != 0 && !Utils.isEmpty(fileName)) {
			if (Utils.isEmpty(fileName)) {
				StarApp.getMyApplication().showWarnToast(getString(R.string.null_content));
			}
			else {
				mLoadingDialog.showDialog();
				mTaskHelper.sendChat(this, mUserId, fileName, length, null);
			}
		}
	}

	@Override
	public void setRecordResult(String chatText)
	{
		// Whitespace-only text is ignored, but the untrimmed text is what gets sent.
		if (chatText != null && !Utils.isEmpty(chatText.trim())) {
			mLoadingDialog.showDialog();
			mTaskHelper.sendChat(this, mUserId, null, 0, chatText);
		}
	}

	/**
	 * Returns false only when no cached UserModel exists; the title always updates, but the
	 * adapter avatar only changes when non-empty.
	 */
	private boolean updatePicView()
	{
		boolean result = true;
		UserModel userModel = UserDataController.getInstance().getUserInfo(mUserId);
		if (userModel == null) {
			result = false;
		}
		else {
			mUserName = userModel.getNickName();
			ViewUtils.setTextView(findViewById(R.id.tv_title_mid), mUserName);
			mUserAvatar = userModel.getS_avatar();
			if (mChatAdapter != null && !StringUtils.isEmpty(mUserAvatar)) {
				mChatAdapter.setPicStr(mUserAvatar);
				mChatAdapter.notifyDataSetChanged();
			}
		}
		return result;
	}

	@Override
	public void setOfficialTheme()
	{
	}

	@Override
	protected void processPushData(PushItem pushData)
	{
		// Reloads, with a loading indicator, only for chat pushes from this same user that carry
		// unread messages.
		if (pushData.isChat() && mUserId == pushData.getChatUid() && pushData.getChat_unread() > 0) {
			refreshData(true);
		}
	}

	@Override
	protected void onDestroy()
	{
		if (mPullView != null) {
			mPullView.setOnRefreshListener(null);
		}
		// Lets the adapter release its resources before the reference is dropped.
		if (mChatAdapter != null) {
			mChatAdapter.onDestroy();
			mChatAdapter = null;
		}
		super.onDestroy();
	}

	public void showPersonInfo(boolean isMine)
	{
		// Opens the own profile by token uid for request 14, which refreshes the adapter on
		// return; the other user's profile opens without a result.
		if (isMine) {
			Intent intent = new Intent(this, PersonInfoActivity.class);
			intent.putExtra("person_id", UserDataController.getInstance().getYytToken().yytUid);
			UserModel userModel = UserDataController.getInstance().getSelfInfo();
			if (userModel != null) {
				intent.putExtra("person_name", userModel.getNickName());
			}
			startActivityForResult(intent, 14);
		}
		else {
			Intent intent = new Intent(this, PersonInfoActivity.class);
			intent.putExtra("person_id", mUserId);
			intent.putExtra("person_name", mUserName);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 14) {
			mChatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(String errorStr)
	{
		StarApp.getMyApplication().showWarnToast(errorStr);
	}

	@Override
	public void onSelectPic()
	{
		// Created once with image_type 5 and reused on later picks.
		if (mPhotoFragment == null) {
			mPhotoFragment = new CapturePhotoFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("image_type", 5);
			mPhotoFragment.setArguments(bundle);
		}
		FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mPhotoFragment, true);
	}

	@Override
	public void setCaptureResult(boolean isCancel, String fileName, Bitmap bitmap, Rect imageRect)
	{
		// Closes the picker if visible, then sends only when a file name exists, so a cancel with
		// no file just closes it.
		if (mPhotoFragment != null && mPhotoFragment.isVisible()) {
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mPhotoFragment, false);
		}
		if (!Utils.isEmpty(fileName)) {
			mLoadingDialog.showDialog();
			mTaskHelper.sendChatPic(this, mUserId, fileName);
		}
	}

	@Override
	public void onError(int errorId)
	{
		StarApp.getMyApplication().showWarnToast(errorId);
	}

	@Override
	public void onStartRecord()
	{
		// Stops any message audio playing when recording starts; onStop does the same.
		if (mChatAdapter != null) {
			mChatAdapter.stopAudio();
		}
	}

	@Override
	protected void onStop()
	{
		if (mChatAdapter != null) {
			mChatAdapter.stopAudio();
		}
		super.onStop();
	}
}
