/*
 * Shows either a contacts list or a box info list in one pull-to-load list view, switched by two
 * title buttons; mIsContacts decides which adapter is attached and which BoxController load runs.
 * The starting mode comes from the LIST_TYPE extra, both on first launch and in onNewIntent. Every
 * load reports back through mListener to processTaskFinish, which ends the pull gesture, refreshes
 * the visible adapter, toggles the empty view and cancels notifications by result. initialize must
 * run first, since it creates the views, adapters and NotificationManager that the other callbacks
 * use.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.BoxInfoAdapter;
import com.quaviro.fangarden.two_pm.adapter.ContactsAdapter;
import com.quaviro.starapp.controller.BoxController;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.entity.PushItem;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

public class ChatContactsActivity extends BaseFragmentActivity
{
	/**
	 * Intent extra key: true, which is also the default when the extra is absent, selects
	 * contacts; false selects box info.
	 */
	public static final String LIST_TYPE = "list_type";

	private PullToLoadListView mPullView;

	private ListView mListView;

	private ContactsAdapter mAdapter;

	private BoxInfoAdapter mBoxInfoAdapter;

	/**
	 * Read by updateTitle, getContacts, getMoreContacts, processTaskFinish and processPushData, so
	 * it must be set before any of them run.
	 */
	private boolean mIsContacts = true;

	private View mTitleView;

	private View mNoneView;

	private Button mBtnInfoes, mBtnContacts;

	private NotificationManager manager;

	/**
	 * isGreater passes straight to BoxController; pull-down refreshes, new intents, pushes and
	 * request 34 pass true, while button taps pass false.
	 */
	private void getContacts(boolean isGreater)
	{
		if (mIsContacts) {
			BoxController.getInstance().loadContacts(this, mListener, isGreater);
		}
		else {
			BoxController.getInstance().loadBoxInfo(this, mListener, isGreater);
		}
	}

	private void getMoreContacts()
	{
		if (mIsContacts) {
			BoxController.getInstance().loadMoreContacts(this, mListener);
		}
		else {
			BoxController.getInstance().loadMoreBoxInfo(this, mListener);
		}
	}

	@Override
	protected void onDestroy()
	{
		mAdapter = null;
		mBoxInfoAdapter = null;
		if (mPullView != null) {
			mPullView.setOnRefreshListener(null);
		}
		super.onDestroy();
	}

	private void updateTitle()
	{
		// Shows the loading view; processTaskFinish hides it, so each caller follows this with a
		// load.
		ctrlLoadingView(true);
		if (mIsContacts) {
			ViewUtils.setBackgroud(mTitleView, R.drawable.chat_title);
			// Swapping adapters replaces the visible rows; the other adapter keeps its own data.
			mListView.setAdapter(mAdapter);
			mBtnContacts.setBackgroundResource(R.drawable.title_box_msg_p);
			mBtnInfoes.setBackgroundResource(R.drawable.title_box_info);
		}
		else {
			ViewUtils.setBackgroud(mTitleView, R.drawable.message_title);
			mListView.setAdapter(mBoxInfoAdapter);
			mBtnContacts.setBackgroundResource(R.drawable.title_box_msg);
			mBtnInfoes.setBackgroundResource(R.drawable.title_box_info_p);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.iv_title_left:
			checkBackDisplay(HomeActivity.class);
			finish();
			break;
		case R.id.btn_box_info:
			// The flag changes before updateTitle and getContacts because both read it.
			mIsContacts = false;
			updateTitle();
			getContacts(false);
			break;
		case R.id.btn_box_msg:
			mIsContacts = true;
			updateTitle();
			getContacts(false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkBackDisplay(HomeActivity.class);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 34 reloads only in contacts mode; box info mode ignores it.
		if (requestCode == 34 && mIsContacts) {
			getContacts(true);
		}
	}

	@Override
	protected void processTaskFinish(int tag, int result, Object cancelObj)
	{
		// Runs for every finished task, success or failure, so a pending pull gesture always ends.
		if (mPullView.isRefreshing()) {
			mPullView.onRefreshComplete();
		}
		ctrlLoadingView(false);
		// Only the adapter of the current mode is refreshed, whichever load finished.
		if (tag == 0) {
			if (mIsContacts) {
				mAdapter.notifyDataSetChanged();
				if (mAdapter.getCount() == 0) {
					mNoneView.setVisibility(View.VISIBLE);
					View nameView = mNoneView.findViewById(R.id.tv_content_none);
					ViewUtils.setTextView(nameView, getString(R.string.no_contacts_c));
				}
				else {
					mNoneView.setVisibility(View.GONE);
				}
			}
			else {
				mBoxInfoAdapter.updateData();
				if (mBoxInfoAdapter.getCount() == 0) {
					View nameView = mNoneView.findViewById(R.id.tv_content_none);
					ViewUtils.setTextView(nameView, getString(R.string.no_contacts_m));
					mNoneView.setVisibility(View.VISIBLE);
				}
				else {
					mNoneView.setVisibility(View.GONE);
				}
			}
			// Result 128 clears notification 1541 and result 132 clears 1542 and 1543, the same
			// ids that onNewIntent and initialize clear per mode.
			if (result == 128) {
				manager.cancel(1541);
			}
			else if (result == 132) {
				manager.cancel(1542);
				manager.cancel(1543);
			}
		}
		else {
			// Any non-zero tag is shown as an error toast built from cancelObj.
			StarApp.getMyApplication().showErrorToast(cancelObj);
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null) {
			// A missing extra resets the mode to contacts, even if box info was showing.
			mIsContacts = intent.getBooleanExtra(LIST_TYPE, true);
		}
		LogUtil.i("onNewIntent:" + mIsContacts);
		updateTitle();
		if (mIsContacts) {
			manager.cancel(1541);
		}
		else {
			manager.cancel(1542);
			manager.cancel(1543);
		}
		PushController.getInstance().setReadFinishList(mIsContacts);
		getContacts(true);
	}

	@Override
	protected void initialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_chat_contacts);
		mTitleView = findViewById(R.id.iv_title_mid);
		mNoneView = findViewById(R.id.ll_content_none);
		Intent intent = getIntent();
		if (intent != null) {
			mIsContacts = intent.getBooleanExtra(LIST_TYPE, true);
		}
		LogUtil.i("mIsContacts:" + mIsContacts);
		// onNewIntent and processTaskFinish use manager, so it is only valid after this line.
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mPullView = (PullToLoadListView) findViewById(R.id.lv_chat_contacts);
		mListView = mPullView.getRefreshableView();
		mAdapter = new ContactsAdapter(this, mListener);
		mBoxInfoAdapter = new BoxInfoAdapter(this, mListener);
		mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A negative scroll Y means the list was pulled from the top, giving a full
				// reload; otherwise the next page is loaded.
				if (mPullView.getScrollY() < 0) {
					getContacts(true);
				}
				else {
					getMoreContacts();
				}
			}
		});
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		ViewUtils.setClickListener(findViewById(R.id.btn_box_info), this);
		ViewUtils.setClickListener(findViewById(R.id.btn_box_msg), this);
		mBtnInfoes = (Button) findViewById(R.id.btn_box_info);
		mBtnContacts = (Button) findViewById(R.id.btn_box_msg);
		// updateTitle below sets both buttons again for the current mode.
		mBtnContacts.setBackgroundResource(R.drawable.title_box_msg_p);
		regPushBroadCast();
		updateTitle();
		if (mIsContacts) {
			manager.cancel(1541);
		}
		else {
			manager.cancel(1542);
			manager.cancel(1543);
		}
		PushController.getInstance().setReadFinish(false);
		// Both lists load at start, whatever the mode, and each completion refreshes only the
		// visible adapter.
		BoxController.getInstance().loadBoxInfo(this, mListener, true);
		BoxController.getInstance().loadContacts(this, mListener, true);
	}

	@Override
	protected void processPushData(PushItem pushData)
	{
		LogUtil.i("processPushData");
		// A chat push with unread messages reloads only in contacts mode; a message push reloads
		// only in box info mode; other pushes are ignored.
		if (pushData.isChat() && pushData.getChat_unread() > 0 && mIsContacts) {
			PushController.getInstance().setReadFinishList(true);
			getContacts(true);
		}
		else if (pushData.isMsg() && !mIsContacts) {
			PushController.getInstance().setReadFinishList(false);
			getContacts(true);
		}
	}
}
