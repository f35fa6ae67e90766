/*
 * Sets the works layout, hides the right title icon and lets the left title button close the
 * screen.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.os.Bundle;
import android.view.View;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.tools.utils.ViewUtils;

/**   
 * @ClassName: StarWorksActivity 
 * @Description: 作品主页  
 */

public class StarWorksActivity extends BaseActivity
{

	/**
	 * Only the left title button reacts; it finishes the screen.
	 */
	@Override
	public void onClick(View v)
	{
		if(v!=null){
			switch (v.getId())
			{
			case R.id.iv_title_left:
				finish();
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * This screen ignores all task results.
	 */
	@Override
	protected void processTaskFinish(int result, int request, Object entity)
	{
		
	}

	@Override
	protected void initialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_star_works);
		ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
	}

}
