/*
 * Base screen for pages with a header picture above a pull-to-load list. Tapping tv_person_back
 * opens a CapturePhotoFragment when the user is logged in, or shows a login hint otherwise. The
 * fragment answers through setCaptureResult, which hides it and passes a non-empty path and bitmap
 * to resetImageData for subclasses. Scroll callbacks stretch the background image by the pull
 * distance. When no pull is active and the list is at its top, they scroll the image's parent to
 * follow the first row.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.multimedia.CapturePhotoFragment;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.two_pm.view.LoginHelper;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.Utils;

public class HasHeaderPicActivity extends BaseFragmentActivity implements CapturePhotoFragment.CaptureListner,PullToLoadBase.OnScrollYListener,AbsListView.OnScrollListener
{
	/**
	 * Type 4 selects the person header height and requires network before the picture can change;
	 * any other value uses the wall header height.
	 */
	protected int mHeaderType = 4;
	protected PullToLoadListView mPullView;
	protected ListView mListView;
	protected ImageView mBackView;
	
	protected CapturePhotoFragment mPhotoFragment;
	protected LoginHelper mLoginHelper;
	protected String mImgPath;
	protected Bitmap mHeaderBmp;
	
	private int mLastScrollY = 0;
	/**
	 * Shared by all instances and read from resources once; 0 means the sizes have not been loaded
	 * yet.
	 */
	private static int height_person_header = 0;
	private static int height_wall_header;
	private int extraHeight = 0;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mPullView = null;
		mListView = null;
		mBackView = null;
		if(mHeaderBmp != null && !mHeaderBmp.isRecycled())
		{
			mHeaderBmp.recycle();
			mHeaderBmp = null;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_person_back:
				// For type 4 the picker opens only when the network is up; other types skip that
				// check.
				if(mHeaderType != 4 || UtilsHelper.isNetValid())
				{
					if(UserDataController.getInstance().isLogin())
					{
						// The fragment is created once with image_type as its argument and then
						// reused.
						if(mPhotoFragment == null)
						{
							mPhotoFragment = new CapturePhotoFragment();
							Bundle mBundle = new Bundle();
							mBundle.putInt("image_type",mHeaderType);
							mPhotoFragment.setArguments(mBundle);
						}
						
						FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mPhotoFragment, true);
					}
					else {
						if(mLoginHelper == null)
						{
							mLoginHelper = new LoginHelper(HasHeaderPicActivity.this);
						}
						mLoginHelper.showLoginHint();
					}
				}
				
				break;

			default:
				break;
		}
	}

	@Override
	protected void initialize(Bundle savedInstanceState)
	{
	}
	
	@Override
	public void setCaptureResult(boolean cancel, String path, Bitmap headBmp, Rect rect)
	{
		FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mPhotoFragment, false);
		if(!Utils.isEmpty(path))
		{
			resetImageData(path,headBmp);
		}
	}

	
	/**
	 * 从选择图片后，设置图片
	 */
	protected boolean resetImageData(String path,Bitmap bitmap)
	{
		return false;
	}
	
	protected void initHeaderImg()
	{
	}
	
	protected void initPullView()
	{
		// initPullView must run before scrolling so that extraHeight holds the base height;
		// otherwise it stays 0.
		if(height_person_header == 0)
		{
			height_person_header = getResources().getDimensionPixelSize(R.dimen.header_person);
			height_wall_header = getResources().getDimensionPixelSize(R.dimen.header_wall);
		}
		extraHeight = height_wall_header;
		if(mHeaderType == 4)
		{
			extraHeight = height_person_header;
		}
	}
	
	@Override
	public void onScrollY(int y)
	{
		mLastScrollY = y;
		if(mBackView != null)
		{
			// The image height is the base header height plus the pull distance; e.g. extraHeight
			// 300 and y -120 give 420. The top margin comes from the application.
			int height = Math.abs(y) + extraHeight;
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
			int top = StarApp.getMyApplication().getMarginTop();
			mParams.setMargins(0, top, 0, 0);
			mBackView.setLayoutParams(mParams);
		}
	}
	
	@Override
	public void onError(int resId)
	{
		StarApp.getMyApplication().showWarnToast(resId);
	}
	
	@Override
	public void setOfficialTheme()
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Acts only near the top with no pull in progress (last Y is 0). The parent is scrolled by
		// the first row's offset so the image moves with the list; e.g. a top of -50 scrolls it to
		// 50.
		if(firstVisibleItem < 2 && mLastScrollY == 0)
		{
			View mFirstView = view.getChildAt(0);
			if(mFirstView != null && mFirstView.getTop() <= 0 && mBackView != null )
			{
				((View)mBackView.getParent()).scrollTo(0, -mFirstView.getTop());
			}
			
		}
	}
}
