/*
 * Shows one long guide image sized to the screen width and closes when the start text or the
 * hidden icon is tapped. The background bitmap is decoded in initialize and recycled in onDestroy.
 * The page-change callbacks log their arguments, and onPageSelected shows the start view only on
 * the last page.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.view.GuideViewPager;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 引导页面
 * 
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
	private View mStartView;
	
	public static int SCREEN_HEIGHT;
	
	private Bitmap guideBitmap;
	
	private GuideViewPager mViewPager;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_start:
			case R.id.iv_hide_icon:
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Frees the bitmap's pixels when the screen is destroyed; the isRecycled check stops a
		// second recycle.
		if(guideBitmap != null && !guideBitmap.isRecycled())
		{
			guideBitmap.recycle();
			guideBitmap = null;
		}
		super.onDestroy();
	}
	
	
	@Override
	protected void initialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_guide_pic);
		mStartView = findViewById(R.id.tv_start);
		View mRootView = findViewById(R.id.fl_start);
		int width = Utils.getScreenWidth();
		// Height keeps a 320:2006 width-to-height ratio using integer math; e.g. width 720 gives
		// 720*2006/320 = 4513.
		LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(width, width*2006/320);
		mRootView.setLayoutParams(mParam);
		ViewUtils.setClickListener(mStartView, this);
		ViewUtils.setClickListener(findViewById(R.id.iv_hide_icon), this);
		guideBitmap  = ViewUtils.getBitmapByResId(this, R.drawable.guide_bg); 
		if(guideBitmap != null)
			mRootView.setBackgroundDrawable(new BitmapDrawable(getResources(),guideBitmap));
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		LogUtil.i("onPageScrollStateChanged arg0:" + arg0);
	}

	

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		LogUtil.i("onPageScrolled arg0:" + arg0 + ",arg1:" + arg1 + ",arg2:" + arg2);
	}

	@Override
	public void onPageSelected(int arg0)
	{
		LogUtil.i("onPageSelected arg0:" + arg0);
		// The start view is visible only on the last page and hidden on all others.
		if (arg0 == mViewPager.getPageCount() - 1)
		{
			mStartView.setVisibility(View.VISIBLE);
		}
		else
		{
			mStartView.setVisibility(View.GONE);
		}
	}
}
