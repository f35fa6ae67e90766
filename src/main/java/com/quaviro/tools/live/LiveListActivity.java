/*
 * Shows the live broadcast list and reloads it when the activity starts, on a pull-down refresh,
 * and when a row's status button is pressed. Every load goes through TaskHelper.getLiveList with
 * the shared listener, and each result comes back to processTaskFinish, where what 0 means success
 * and obj holds the list. A status press works in two steps: the tapped position is saved and a
 * reload is started. Only when fresh data arrives does the code open the live room or show a
 * toast, based on that row's new status.
 */
package com.quaviro.tools.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.entity.LiveItem;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

public class LiveListActivity extends BaseActivity {
	
	private PullToLoadListView mPullView;
	private ListView mListView;
	private LiveAdapter mAdapter;
	private LayoutInflater mInflater;
	/**
	 * Set while a status-button reload is pending. It also blocks further status presses until the
	 * result arrives.
	 */
	private boolean mInRequest;
	/**
	 * Holds a list position, not an item ID. It indexes the refreshed data, so the item chosen is
	 * whatever now sits at that position.
	 */
	private int mRequestId;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initialize(Bundle saved) {
		setContentView(R.layout.act_live_list);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.channel_title);
		ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		mInflater = LayoutInflater.from(this);
		mPullView = (PullToLoadListView) findViewById(R.id.lv_live);
		mListView = mPullView.getRefreshableView();
		mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads only when the pull view reports a negative scroll offset.
				if(mPullView.getScrollY() < 0){
					TaskHelper.getLiveList(LiveListActivity.this, mListener);
				}
			}
		});
		mAdapter = new LiveAdapter();
		mListView.setAdapter(mAdapter);
		// The list itself is not clickable; rows respond only through the listener on their status
		// view.
		mListView.setClickable(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		TaskHelper.getLiveList(this, mListener);
	}
	
	@Override
	protected void processTaskFinish(int what, int pam, Object obj) {
		// The loading view and the pull-refresh state are cleared on every result, whether it
		// succeeded or failed.
		ctrlLoadingView(false);
		mPullView.onRefreshComplete();
		if(what == 0){
			if(mAdapter != null){
				// On success, obj is taken to be an ArrayList of LiveItem, and the cast is
				// unchecked.
				mAdapter.setData((ArrayList<LiveItem>)obj);
				mAdapter.notifyDataSetChanged();
			}
			// mInRequest marks a refresh started by a status click; the item is looked up by its
			// old position in the new data.
			if(mInRequest){
				mInRequest = false;
				mLoadingDialog.dismiss();
				// getItem gives null when the new list is shorter than the saved position, and
				// then nothing opens. For status "2", the item is passed to LiveRoomActivity as
				// the live_item extra.
				LiveItem live = mAdapter.getItem(mRequestId);
				if(live != null){
					if(live.getStatues().equals("2")){
						Intent intent = new Intent(this, LiveRoomActivity.class);
						intent.putExtra("live_item", live);
						startActivity(intent);
					}else if(live.getStatues().equals("0")){
						StarApp.getMyApplication().showWarnToast(com.quaviro.fangarden.common.R.string.live_finish);
					}else if(live.getStatues().equals("1")){
						StarApp.getMyApplication().showWarnToast(com.quaviro.fangarden.common.R.string.live_prepare);
					}
				}
			}
		}else {
			// On failure the pending status press is dropped, so the user can press again.
			if(mInRequest){
				mInRequest = false;
				mLoadingDialog.dismiss();
			}
			StarApp.getMyApplication().showErrorToast(obj);
		}
	}
	
	class LiveAdapter extends BaseAdapter{
		private ArrayList<LiveItem> mData;
		
		//如果摄直播中的listitem,点击状态时候需要再次刷新数据
		public void setData(ArrayList<LiveItem> liveItems) {
			// The previous list object is emptied before the new one is kept.
			if (mData != null) {
				mData.clear();
			}
			this.mData = liveItems;
		}
		
		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		@Override
		public LiveItem getItem(int position) {
			return (mData != null && mData.size() > position) ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			LiveItemHolder holder = null;
			// Rows are reused. A new row gets a holder stored as its tag, and a recycled row gives
			// its holder back.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.vw_live_list_item, null);
				holder = new LiveItemHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			}else{
				holder = (LiveItemHolder) convertView.getTag();
			}
			holder.displayItem(getItem(position));
			// The listener is set again on every bind so that it captures the current position,
			// not the position the recycled row showed first.
			holder.mStatuesView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mInRequest){
						return;
					}
					mInRequest = true;
					mRequestId = position;
					mLoadingDialog.showDialog();
					TaskHelper.getLiveList(LiveListActivity.this, mListener);
				}
			});
			return convertView;
		}
	}
	

}
