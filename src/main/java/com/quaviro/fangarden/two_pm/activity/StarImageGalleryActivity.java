/*
 * Pages through the image list of one package in a ViewPager and lets a logged-in user post voice
 * or text discussion on the image in view. The list comes from StarDataController by package id.
 * When the user nears its end while fewer than the expected count are held, a further page is
 * requested, and the finished task (id 109) takes the list again and refreshes the adapter. Each
 * live page has an ImageGalleryHelper kept in mViewMap by position, and the record callbacks send
 * through the helper of the current page. Task id -1 toggles the title bar together with the
 * pager's bottom padding.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.multimedia.AtTextHelper;
import com.quaviro.fangarden.multimedia.BaseAudioFragment;
import com.quaviro.fangarden.multimedia.RecordAudioFragment;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.MsgAudioItemHelper;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.two_pm.view.ImageGalleryHelper;
import com.quaviro.fangarden.two_pm.view.LoginHelper;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.ImageSingleModel;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class StarImageGalleryActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
		BaseAudioFragment.RecordListner, BaseAudioFragment.AlertSendListener{

	private LayoutInflater mInflater;
	private ViewPager mViewPager;
	private View mTitleBar;
	private TextView mIndexView;
	private MsgAudioItemHelper mAudioHelper;
	private ArrayList<ImageSingleModel> mList;
	/**
	 * Total number of images expected, from the intent or, when that is 0, the size of the first
	 * list; the page counter and the load-more check compare against it.
	 */
	private int mCount;
	private StarDataController mController;
	private AwesomePagerAdapter mAdapter;
	private AtTextHelper mAtTextHelper;
	/**
	 * True from the moment a further page is requested until task 109 finishes, so at most one
	 * such request is pending.
	 */
	private boolean mInLoadingMore;
	private long mPid;
	private View mTempTitle;
	private LoginHelper mLoginHelper;

	private boolean mIsShowTitleBar = true;
	/**
	 * Page helpers keyed by adapter position, filled in instantiateItem and emptied in
	 * destroyItem, so it holds only the pages the pager keeps alive.
	 */
	private HashMap<Integer, ImageGalleryHelper> mViewMap = new HashMap<Integer, ImageGalleryHelper>();

	@Override
	protected void initialize(Bundle savedInstanceState) {
		setContentView(R.layout.act_star_videoes_gallery);
		ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		mInflater = LayoutInflater.from(this);
		mAudioHelper = new MsgAudioItemHelper();
		int index = 0;
		Intent data = getIntent();
		if (data != null) {
			mPid = data.getLongExtra("package_id", 0);
			index = data.getIntExtra(StarImageDetailActivity.IMAGE_INDEX, 0);
			mCount = data.getIntExtra(StarImageDetailActivity.IMAGE_COUNT, 0);

		}
		mIndexView = (TextView) findViewById(R.id.tv_title_mid);
		mController = StarDataController.getInstance();
		mList = mController.cloneImageList(mPid);
		// mCount falls back to the list size only when the intent gave no count; a null list means
		// nothing is held for this package and the activity closes.
		if (mCount == 0 && mList != null) {
			mCount = mList.size();
		}
		if (mList == null) {
			finish();
			return;
		}

		// Position is zero-based and the counter one-based: index 0 with 12 images reads 1/12.
		mIndexView.setText(new StringBuilder().append(index + 1).append("/")
				.append(mCount).toString());
		mViewPager = (ViewPager) findViewById(R.id.viewpager_img);
		mAdapter = new AwesomePagerAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(index);
		mViewPager.setOnPageChangeListener(this);
		
		mTitleBar = findViewById(R.id.rl_title);
		mTempTitle = findViewById(R.id.tv_title);
		
		mLoginHelper = new LoginHelper(this, false);
		if (UserDataController.getInstance().isLogin()) {
			mAudioFragment = new RecordAudioFragment();
			// For a logged-in user the record fragment is shown 200 ms later, and 54 dp is then
			// reserved at the bottom of the pager for its input bar.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mAudioFragment, true);
					editChanged(UtilsHelper.dip2px(54F), false);
				}
			}, 200);
		}
		// Opening near the end of a short list can already require the next page.
		checkNeedLoadMore(index);
		mAtTextHelper = new AtTextHelper();
	}

	/**
	 * Hides or shows the title bar and the bottom reserve together. Hiding sets the padding to 0,
	 * which editChanged records in mLastChange, and showing restores that saved value.
	 */
	private void changeTitleState(){
		
		if (mIsShowTitleBar) {
			mTitleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.title_drop_hide));
			mTitleBar.setVisibility(View.GONE);
			mTempTitle.setVisibility(View.GONE);
			mIsShowTitleBar = false;
			editChanged(0, false);
		}else {
			mTitleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.title_drop_show));
			mTitleBar.setVisibility(View.VISIBLE);
			mTempTitle.setVisibility(View.VISIBLE);
			mIsShowTitleBar = true;
			editChanged(mLastChange, false);
		}
		if (mAudioFragment != null) {
			mAudioFragment.showBottomBar(mIsShowTitleBar);
		}
	}
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.iv_title_left:
				if (mAudioFragment != null) {
					mAudioFragment.hideInputKeyboard();
				}
				finish();
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Only swaps the list; the adapter is not notified here, unlike the refresh in
	 * processTaskFinish.
	 */
	public void updateItems(){
		if(mList!=null)
			mList.clear();
		mList = mController.cloneImageList(mPid);

	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		LogUtil.i("onPageScrollStateChanged arg0:" + arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		LogUtil.i("onPageScrolled arg0:" + arg0 + ",arg1:" + arg1 + ",arg2:" + arg2);
		// While a further page is loading, dragging on the last page shows the loading dialog,
		// which processTaskFinish dismisses.
		if (arg0 == mAdapter.getCount() - 1 && arg1 < 0.5f && mInLoadingMore) {
			mLoadingDialog.showDialog();
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		LogUtil.i("onPageSelected arg0:" + arg0);
		mIndexView.setText(new StringBuilder().append(arg0 + 1).append("/").append(mCount).toString());
		if (mAdapter != null) {
			checkNeedLoadMore(arg0);
		}
	}

	/**
	 * Requests more when the position is within the last two pages, fewer than mCount images are
	 * held and no request is pending. Example: 20 held of 50, position 18 passes since 18 > 17,
	 * position 17 does not.
	 */
	private void checkNeedLoadMore(int curPos) {
		// 如果还有更多且加载更多结束
		if (curPos > (mAdapter.getCount() - 3) && mAdapter.getCount() < mCount && !mInLoadingMore) {
			mInLoadingMore = true;
			mController.updateImageList(this, mListener, mPid, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 14:
			break;
		// The chosen name is inserted into the input as " @name " and recorded with its uid, so
		// getAtUids can resolve it when the text is sent.
		case 35:// @单选列表点击用户返回
			if (data != null) {
				Bundle extras = data.getExtras();
				Long uid = extras.getLong("person_id");
				String aUserName = extras.getString("person_name");
				aUserName="@"+aUserName;
				if (mAudioFragment != null) {
					mAudioFragment.addAtUserName(" " + aUserName + " ");
				}
				if (mAtTextHelper != null) {
					mAtTextHelper.addItem(uid, aUserName);
				}
			}
		
			break;
		default:
			break;
		}
	}

	@Override
	public void setRecordResult(String path, int length) {
		LogUtil.i("path:" + path + ",length:" + length);
		// A voice clip is sent only with a nonzero length and a non-empty path; without a login a
		// hint is shown instead.
		if (length != 0 && !Utils.isEmpty(path)) {
			if (!UserDataController.getInstance().isLogin()) {
				mLoginHelper.showLoginHint();
			} else {
				mLoadingDialog.showDialog();
				// The loading dialog stays up until processTaskFinish reports the send.
				mViewMap.get(mViewPager.getCurrentItem()).sendDiscuss(path, length, "", "");
			}

		}
	}

	@Override
	public void setRecordResult(String text) {
		LogUtil.i("text:" + text);
		if (!UserDataController.getInstance().isLogin()) {
			mLoginHelper.showLoginHint();
		} else {
			mLoadingDialog.showDialog();
			String atuidString=null;
			if(mAtTextHelper!=null){
				// The uids of the @ names recorded in mAtTextHelper are collected from the text
				// and sent along with it.
				atuidString=mAtTextHelper.getAtUids(text);
			}
			mViewMap.get(mViewPager.getCurrentItem()).sendDiscuss(null, 0, text,atuidString);
		}
	}

	@Override
	protected void processTaskFinish(int resultCode, int taskId, Object result) {
		if (taskId == -1) {
			LogUtil.i("changeTitleState processTaskFinish");
			changeTitleState();
			return;
		}
		// On success the list is taken again and the adapter refreshed; mInLoadingMore is cleared
		// either way, so a failed load can be retried on the next page change.
		if (taskId == 109) {
			if (resultCode == 0) {
				if (mAdapter != null) {
					mList = mController.cloneImageList(mPid);
					mAdapter.notifyDataSetChanged();
				}
			}
			mInLoadingMore = false;
		} else {
			// Any other task id is treated as a discuss send: the record fragment is reset with
			// the outcome, and the @ list is cleared only on success.
			if (mAudioFragment != null) {
				mAudioFragment.resetAudio(resultCode == 0);
				if (resultCode == 0 && mAtTextHelper != null) {
					mAtTextHelper.clearData();
				}
			}
		}
		mLoadingDialog.dismiss();
	}
	@Override
	public void editChanged(int height, boolean isInited) {
		if (isInited && mViewMap != null && mViewPager != null) {
			mViewMap.get(mViewPager.getCurrentItem()).setReplyItem(null);
		}

		if (mPrevoisChange != height) {
			if (height == 0 && !isInited) {
				mLastChange = mPrevoisChange;
			}
			mPrevoisChange = height;
			mViewPager.setPadding(0, 0, 0, height);
		}
	}
	/**
	 * Current bottom padding of the pager, and below it the padding saved before the last drop to
	 * 0.
	 */
	private int mPrevoisChange = 0;
	private int mLastChange = 0;
	public void setReplay(String replayName) {
		if (mAudioFragment != null) {
			// The title and bottom bars are shown again before the reply name is set.
			if (!mIsShowTitleBar) {
				changeTitleState();
			}
			mAudioFragment.setReplay(replayName);
			
		}
	}
	@Override
	protected void onDestroy() {
		// Every live page helper and the shared audio helper are released before the references
		// are dropped and the pager is detached.
		Collection<ImageGalleryHelper> vs = mViewMap.values();
		for (ImageGalleryHelper mImageGalleryHelper : vs) {
			mImageGalleryHelper.release();
		}
		mAudioHelper.release();
		mAudioHelper = null;
		mController = null;
		if (mViewMap != null) {
			mViewMap.clear();
			mViewMap = null;
		}
		try {
			if (mViewPager != null) {
				mViewPager.removeAllViews();
				mViewPager.setAdapter(null);
				mViewPager.setOnPageChangeListener(null);
				mViewPager = null;
			}
		} catch (Exception e) {
			LogUtil.i("Exception:"+e);
		}
		super.onDestroy();
	}

	class AwesomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			View dv = (View) arg2;
			// The helper is released and removed so that mViewMap matches the pager's live pages.
			mViewMap.get(arg1).release();
			mViewMap.remove(arg1);
			((ViewPager) arg0).removeView(dv);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// Each page gets its own inflated view and helper, sharing the activity's audio helper
			// and listener; the view is the page's key, compared by identity in isViewFromObject.
			View detailView = mInflater.inflate(R.layout.vw_star_image_detail, null);
			ImageGalleryHelper mImageGalleryHelper = new ImageGalleryHelper();
			mImageGalleryHelper.init(arg0.getContext(), detailView, mList.get(arg1), mAudioHelper, mListener);
			((ViewPager) arg0).addView(detailView, 0);
			mViewMap.put(arg1, mImageGalleryHelper);
			return detailView;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}
	@Override
	public void onError(String errorStr) {
		StarApp.getMyApplication().showWarnToast(errorStr);
		
	}
	@Override
	public void onStartRecord() {
		// The shared audio helper is refreshed both when a recording starts and when the activity
		// stops.
		if(this.mAudioHelper!=null)
			this.mAudioHelper.refresh();
	}
	@Override
	protected void onStop() {
		if(this.mAudioHelper!=null)
			this.mAudioHelper.refresh();
		super.onStop();
	}
	@Override
	public void onSelectAtUser() {
		Intent aIntent=new Intent(this,AlertSearchActivity.class);
		// Request code 35 brings the picked user back to onActivityResult as an @ mention.
		startActivityForResult(aIntent,35);
	}
}
