/*
 * Shows either the fans or the followed users of one user in a pull-to-load list, with one screen
 * serving both. The intent extras set the list type, the user id and a verified flag. getUserList
 * and getMoreUserList pass these to a PersonListHelper. Each finished task arrives in
 * processTaskFinish, which updates the adapter and switches between the list and an empty-state
 * view. For a verified user viewing their own non-empty fan list, it also shows a send button.
 * onDestroy releases the helper.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.PersonAdapter;
import com.quaviro.starapp.acthelper.PersonListHelper;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 关注和粉丝 共用一个页面 关注与粉丝
 */
public class RelationshipActivity extends BaseActivity
{
	/**
	 * Intent extra key for the list type int; when it is absent the default 11 selects the fan
	 * list.
	 */
	public static final String PERSON_TYPE_FAN = "person_type_is_fan";

	public static final String PERSON_VERIFY = "person_is_verified";

	private ListView mListView;

	private PullToLoadListView mPullView;

	private PersonAdapter mAdapter;

	private PersonListHelper mTaskHelper;

	private View mNoneView;

	private View mTitleView;

	private int mLookType;

	private long mUserId;

	private View mBtnSend;

	/**
	 * Set from the PERSON_VERIFY extra and only checked when deciding whether to show the send
	 * button.
	 */
	boolean mIsVerified = false;

	@Override
	protected void onDestroy()
	{
		// The helper is released before its reference is dropped; the adapter is cleared only
		// after super.onDestroy returns.
		mTaskHelper.release();
		mTaskHelper = null;
		super.onDestroy();
		mAdapter = null;
	}

	private void updateTitle()
	{
		// Type 11 gets the fans title; any other value gets the follow title.
		if (mLookType == 11)
		{
			ViewUtils.setBackgroud(mTitleView, R.drawable.fans_title);
		}
		else
		{
			ViewUtils.setBackgroud(mTitleView, R.drawable.follow_title);
		}
	}

	/**
	 * 获取用户列表
	 * 
	 * @param isRefresh
	 */
	private void getUserList(boolean isRefresh)
	{
		ctrlLoadingView(true);
		updateTitle();
		// When the user id is 0 (no person_id extra), no request is made, and only the loading
		// view and title are updated.
		if (mUserId != 0)
		{
			if (mLookType == 11)
			{
				mTaskHelper.loadFanList(this, mUserId, isRefresh);
			}
			else
			{
				mTaskHelper.loadFavorList(this, mUserId, isRefresh);
			}
		}
	}

	/**
	 * 获取更多用户列表
	 */
	private void getMoreUserList()
	{
		// This has the same rules as getUserList: nothing for id 0, the fan list for type 11, and
		// the followed list otherwise.
		if (mUserId != 0)
		{
			if (mLookType == 11)
			{
				mTaskHelper.loadMoreFanList(this, mUserId);
			}
			else
			{
				mTaskHelper.loadMoreFavorList(this, mUserId);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_title_left:
		{
			finish();
			break;
		}
		case R.id.btn_title_send:
		{
			Intent it = new Intent(this, SendMsgActivity.class);
			startActivity(it);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 14)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void processTaskFinish(int result, int request, Object entity)
	{
		// This looks up rl_loading when mLoadingView is still unset, before ctrlLoadingView(false)
		// is called.
		if (mLoadingView == null)
		{
			mLoadingView = findViewById(R.id.rl_loading);
		}
		ctrlLoadingView(false);
		mPullView.onRefreshComplete();
		if (result == 0)
		{
			mAdapter.notifyDataSetChanged();
			// When a load succeeds but gives zero rows, the empty view appears with a text that
			// matches the list type.
			if (mAdapter.getCount() == 0)
			{
				mNoneView.setVisibility(View.VISIBLE);
				if (mLookType == 11)
				{
					((TextView)mNoneView.findViewById(R.id.tv_person_none)).setText(getString(R.string.no_fans));
				}
				else
				{
					((TextView)mNoneView.findViewById(R.id.tv_person_none)).setText(getString(R.string.no_favor));
				}
			}
			else
			{
				// The send button is shown only if the list is non-empty, the verified flag is
				// set, the type is 11 and the user id is the current user's. Nothing here hides it
				// again.
				if (mIsVerified && mLookType == 11)
				{
					if (UserDataController.getInstance().isSelf(mUserId))
					{
						mBtnSend.setVisibility(View.VISIBLE);
					}
				}
				mNoneView.setVisibility(View.GONE);
			}
		}
		else
		{
			StarApp.getMyApplication().showErrorToast(entity);
		}
	}

	/*
	 * 初始化界面组件
	 * 
	 * @see
	 * com.quaviro.fangarden.activity.BaseActivity#initialize(android.os.Bundle
	 * )
	 */
	@Override
	protected void initialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_relation_ship);
		mTitleView = findViewById(R.id.iv_title_mid);
		Intent it = getIntent();
		if (it != null)
		{
			// When there is no intent, the fields keep their defaults: type 0 shows the followed
			// list and id 0 blocks loading.
			mLookType = it.getIntExtra(PERSON_TYPE_FAN, 11);
			mUserId = it.getLongExtra("person_id", 0);
			mIsVerified = it.getBooleanExtra(PERSON_VERIFY, false);
		}
		mNoneView = findViewById(R.id.ll_person_none);
		mTaskHelper = new PersonListHelper(mListener);
		mPullView = (PullToLoadListView)findViewById(R.id.lv_person_list);
		mListView = mPullView.getRefreshableView();
		mAdapter = new PersonAdapter(this, mLookType, mTaskHelper);
		mListView.setAdapter(mAdapter);
		mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A negative scroll means a pull from the top, which does a full refresh; the
				// empty view is hidden in both branches until the result arrives.
				if (mPullView.getScrollY() < 0)
				{
					getUserList(true);
					mNoneView.setVisibility(View.GONE);
				}
				else
				{
					getMoreUserList();
					mNoneView.setVisibility(View.GONE);
				}
			}
		});
		ViewUtils.setClickListener(findViewById(R.id.btn_title_send), this);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		mBtnSend = findViewById(R.id.btn_title_send);
		// The button starts out invisible, and only processTaskFinish can reveal it.
		mBtnSend.setVisibility(View.INVISIBLE);
		// The first load passes false as the refresh flag, which a pull-down refresh does not.
		getUserList(false);
	}

}
