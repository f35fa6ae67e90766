/*
 * Shows a ranking list of people in a pull-to-load list whose data comes from a PersonListHelper.
 * initialize sets up the title bar, gives the helper to a PersonAdapter and starts the first load.
 * A pull from the top reloads the list, and a pull from the other end loads more. Each finished
 * task comes back through processTaskFinish, which updates the adapter or shows an error.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.PersonAdapter;
import com.quaviro.starapp.acthelper.PersonListHelper;
import com.quaviro.tools.utils.ViewUtils;

public class RankInfoActivity extends BaseActivity
{
	private PullToLoadListView mPullView;

	private ListView mListView;

	private PersonAdapter mAdapter;

	private PersonListHelper mHelper;

	/*
	 * 触发controls事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v)
	{
		// Only the left title icon is handled; clicks on any other id do nothing.
		switch (v.getId())
		{
		case R.id.iv_title_left:
		{
			finish();
			break;
		}
		}
	}

	@Override
	protected void processTaskFinish(int result, int request, Object entity)
	{
		ctrlLoadingView(false);
		if (result == 0)
		{
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			StarApp.getMyApplication().showErrorToast(entity);
		}
		// This runs after both success and failure, so the pull indicator is always reset.
		mPullView.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 14 only redraws the current rows; nothing is reloaded from the
		// helper.
		if (requestCode == 14)
		{
			mAdapter.notifyDataSetChanged();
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
		setContentView(R.layout.act_rank_info);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.ranking_title);
		mPullView = (PullToLoadListView)findViewById(R.id.lv_rank);
		mListView = mPullView.getRefreshableView();
		// The helper must exist before the adapter is built, because the adapter is given it; the
		// first load below passes false, unlike a pull-down refresh.
		mHelper = new PersonListHelper(mListener);
		mAdapter = new PersonAdapter(this, 13, mHelper);
		mListView.setAdapter(mAdapter);
		mHelper.loadRankList(this, false);
		mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A negative scroll offset means the list was pulled down from the top, so the
				// list reloads with true; otherwise the pull was at the bottom and the next page
				// is appended.
				if (mPullView.getScrollY() < 0)
				{
					mHelper.loadRankList(RankInfoActivity.this, true);
				}
				else
				{
					mHelper.loadMoreRankList(RankInfoActivity.this);
				}
			}
		});
	}
}
