/*
 * Lists image or video packages in a pull-to-load grid, with mIsImg choosing which kind is shown
 * and loaded. The two mode buttons flip mIsImg, restyle the title and buttons through updateTitle
 * and reload the list. processTaskFinish refreshes the adapter only for request codes that match
 * the current mode and hides the loading view after every result. Tapping a package records its
 * count with FileController and opens StarImageListActivity for result 21, and the saved counts
 * are written out in onDestroy.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadGridView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.StarPackageAdapter;
import com.quaviro.fangarden.two_pm.view.LoginHelper;
import com.quaviro.fangarden.two_pm.view.ViewHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.ImagePackageModel;
import com.quaviro.tools.utils.ViewUtils;

/**
 * @ClassName: StarVideoesActivity
 * @Description: 图集相册
 */

public class StarVideoesActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private StarDataController mController;
	private StarPackageAdapter mAdapter;
	private PullToLoadGridView mPullView;
	private GridView mGridView;
	/**
	 * true means images, false videos; every load call and the mode check in processTaskFinish
	 * read it.
	 */
	private boolean mIsImg = true/*图片，视频*/;	
	private View mBtnImg,mBtnVideo;
	private LoginHelper mHintHelper;
	
	public void onClick(View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
			case R.id.iv_title_left:
				checkBackDisplay(StarHomeActicity.class);
				finish();
				break;
			// Both mode buttons set the flag before updateTitle, since updateTitle and the reload
			// both read it.
			case R.id.btn_video_info:
				mIsImg=false;
				updateTitle();
				mController.loadPackageList(this, mListener, mIsImg);
				break;
			case R.id.btn_img_info:
				mIsImg=true;
				updateTitle();
				mController.loadPackageList(this, mListener, mIsImg);
				break;
			default:
				break;

			}
		}
	}

	/**
	 * Shows the loading view, swaps the pressed background between the two buttons, sets the
	 * matching title and has the adapter switch to the current mode's items.
	 */
	private void updateTitle()
	{
		ctrlLoadingView(true);
		if(mIsImg){
			mBtnImg.setBackgroundResource(R.drawable.image_pic_btn_p);
			mBtnVideo.setBackgroundResource(R.drawable.image_video_btn);
			ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid),R.drawable.star_image_title);
		}else{
			mBtnVideo.setBackgroundResource(R.drawable.image_video_btn_p);
			mBtnImg.setBackgroundResource(R.drawable.image_pic_btn);
			ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid),R.drawable.video_title);
		}
		mAdapter.updateItems(mIsImg);
	}
	
	@Override
	protected void onDestroy()
	{
		// Package counts recorded in onItemClick are saved before the superclass tears down.
		FileController.getInstance().savePackageNum();
		super.onDestroy();
	}
	
	@Override
	protected void processTaskFinish(int result, int request, Object entity)
	{
		if(result == 0){
			int number = 0;
			// A non-Integer entity leaves number at 0.
			if(entity instanceof Integer){
				number = (Integer) entity;
			}
			// Codes 104 to 106 repaint only in image mode and 101 to 103 only in video mode, so a
			// result for the other mode does not repaint the grid.
			if(request == 104 ||
			   request == 106 || 
			   request == 105)
			{
				if(mIsImg){
					mAdapter.updateItems(true);
				}
			}else if(request == 101 || 
					 request == 103 || 
					 request == 102)
			{
				if(!mIsImg){
					mAdapter.updateItems(false);
				}
			}
			// Only codes 106 and 103 report "no more data", and only when the result count is 0.
			if((request == 106 || request == 103)
					&& number == 0){
				StarApp.getMyApplication().showOkToast(R.string.data_no_more);
			}
		}else{
			StarApp.getMyApplication().showErrorToast(entity);
		}
		// The refresh indicator and loading view are reset on success and failure alike;
		// mLoadingView is looked up if not yet set.
		mPullView.onRefreshComplete();
		if (mLoadingView == null)
			mLoadingView = findViewById(R.id.rl_loading);
		ctrlLoadingView(false);
	}

	protected void initialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_star_videoes); 
		ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid),R.drawable.video_image_title);
		ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		ViewUtils.setClickListener(findViewById(R.id.btn_video_info), this);
		ViewUtils.setClickListener(findViewById(R.id.btn_img_info), this);
		mBtnImg = findViewById(R.id.btn_img_info);
		mBtnVideo = findViewById(R.id.btn_video_info);
		mPullView = (PullToLoadGridView)findViewById(R.id.gv_star_packages);
		mGridView = mPullView.getRefreshableView();
		mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A negative scroll means the grid was pulled past its top and passes true; any
				// other refresh passes false.
				if (mPullView.getScrollY() < 0)
				{
					//向上翻页刷新
					mController.updatePackageList(StarVideoesActivity.this, mListener, true,mIsImg);
				}
				else
				{
					//向下翻页刷新
					mController.updatePackageList(StarVideoesActivity.this, mListener, false,mIsImg);
				}
			}
		});
		mAdapter = new StarPackageAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		// updateTitle needs mAdapter and both buttons, so it must stay after they are assigned.
		updateTitle();
		mController = StarDataController.getInstance(); 
		mController.loadPackageList(this, mListener, mIsImg);
		mHintHelper=new LoginHelper(this, true);
	}

	/**
	 * The grid has no header, so position is used directly as the adapter index, unlike
	 * StarRouteActivity.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if(!ViewHelper.hasRight()){
			mHintHelper.showLoginHint();
			return;
		}
		ImagePackageModel model = mAdapter.getItem(position);
		if(model!=null){
			// The package ID, image count and mode are recorded before the list screen opens;
			// onDestroy saves them.
			FileController.getInstance().setLastPackageNum(model.getId(),model.getImageCount(),mIsImg);
			Intent intent = new Intent(this, StarImageListActivity.class);
			intent.putExtra("package_id", model.getId());
			intent.putExtra("package_title", model.getTitle());
			intent.putExtra("image_count", model.getImageCount());
			intent.putExtra("img_or_video", mIsImg);
			// Request code 21 is matched in onActivityResult.
			startActivityForResult(intent, 21);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The grid is redrawn for any result code from the list screen.
		if (requestCode == 21)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		// Back is consumed: checkBackDisplay runs, then finish, and true is returned; other keys
		// go to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			checkBackDisplay(StarHomeActicity.class);
			finish();
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
