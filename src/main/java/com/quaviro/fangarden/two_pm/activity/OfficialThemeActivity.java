/*
 * Lets the user pick one of three built-in background themes and returns the choice through
 * setResult under the LOCAL_THMEM key, as one of the three LOCAL_THMEM_n names. The caller passes
 * the current theme in the same extra, and initView marks it with a check view. Tapping a tile
 * sets the result and finishes at once, while the title's left button and back return the last
 * tapped choice. If nothing was chosen, no result is set, so the caller gets Android's default
 * canceled result.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class OfficialThemeActivity extends BaseActivity {

	/**
	 * Check-mark overlays, one per theme tile, in the same order as the LOCAL_THMEM_n names.
	 */
	private ImageView okView0,okView1,okView2;
	
	/**
	 * Key used both for the incoming current theme and for the outgoing result.
	 */
	public static final String LOCAL_THMEM = "local_thmem";
	public static final String LOCAL_THMEM_0 = "user_info_top_bg_1";
	public static final String LOCAL_THMEM_1 = "user_info_top_bg_2";
	public static final String LOCAL_THMEM_2 = "user_info_top_bg_3";
	private ImageView mImageView;
	private ImageView mImageView1;
	private ImageView mImageView2;
	
	/**
	 * At most one flag is true; all start false on launch, so the incoming theme only shows a
	 * check mark and does not set a flag.
	 */
	private boolean isChoice0 = false;
	private boolean isChoice1 = false;
	private boolean isChoice2 = false;
	
	private  String choicedTheme = null;
	
	@Override
	protected void initialize(Bundle savedInstanceState) {
		setContentView(R.layout.act_official_theme);
		Intent intent = getIntent();
		if(null != intent) {
			choicedTheme = intent.getStringExtra(LOCAL_THMEM);
		}
		initView();

	}
	private void initView() {
		Utils.initDip2px(this);
		
		findViewById(R.id.iv_title_left).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_title_right).setVisibility(View.GONE);
		findViewById(R.id.iv_title_mid).setBackgroundResource(R.drawable.official_image_title);

		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), OfficialThemeActivity.this);
		
		int screen_width=Utils.getScreenWidth();
		// Three square tiles share the screen width minus 64; for example a width of 1080 gives
		// (1080-64)/3 = 338, and integer division drops any remainder.
		int imaWidth=(screen_width-64)/3;
		
		mImageView = (ImageView) findViewById(R.id.official_theme_btn_0);
		// One params object is shared by all three tiles, so each is the same centered square.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imaWidth, imaWidth);
		mImageView.setImageResource(R.drawable.user_info_top_bg_1);
		params.gravity = Gravity.CENTER;
		mImageView.setLayoutParams(params);
		ViewUtils.setClickListener(mImageView, OfficialThemeActivity.this);
		mImageView1 = (ImageView) findViewById(R.id.official_theme_btn_1);
		mImageView1.setImageResource(R.drawable.user_info_top_bg_2);
		mImageView1.setLayoutParams(params);
		ViewUtils.setClickListener(mImageView1, OfficialThemeActivity.this);

		mImageView2 = (ImageView) findViewById(R.id.official_theme_btn_2);
		mImageView2.setImageResource(R.drawable.user_info_top_bg_3);
		mImageView2.setLayoutParams(params);
		ViewUtils.setClickListener(mImageView2, OfficialThemeActivity.this);
		
		okView0 = (ImageView) findViewById(R.id.theme_ok_0);
		okView1 = (ImageView) findViewById(R.id.theme_ok_1);
		okView2 = (ImageView) findViewById(R.id.theme_ok_2);
		// Only an exact match with one of the three names is marked; an empty or unknown value
		// shows no check.
		if(!Utils.isEmpty(choicedTheme)) {
			if(choicedTheme.equals(LOCAL_THMEM_0)) {
				okView0.setVisibility(View.VISIBLE);
			} else if(choicedTheme.equals(LOCAL_THMEM_1)) {
				okView1.setVisibility(View.VISIBLE);
			} else if(choicedTheme.equals(LOCAL_THMEM_2)) {
				okView2.setVisibility(View.VISIBLE);
			}
		}
	}
	
    @Override
	public void onClick(View v) {
    	super.onClick(v);
    	switch(v.getId()) {
    	case R.id.iv_title_left:
    		// Returns the last tapped theme; with no flag set, no result is set here.
    		if(isChoice0) {
    			Intent intent = new Intent();
    			intent.putExtra(LOCAL_THMEM, LOCAL_THMEM_0);
    			setResult(RESULT_OK, intent);
    		} else if(isChoice1) {
    			Intent intent = new Intent();
    			intent.putExtra(LOCAL_THMEM, LOCAL_THMEM_1);
    			setResult(RESULT_OK, intent);
    		} else if(isChoice2) {
    			Intent intent = new Intent();
    			intent.putExtra(LOCAL_THMEM, LOCAL_THMEM_2);
    			setResult(RESULT_OK, intent);
    		}
			finish();
    		break;
    	case R.id.official_theme_btn_0: 
    		// Selecting clears the other two flags and marks, and the result is set before finish.
    		if(!isChoice0) {
    			isChoice0 = true;
    			isChoice1 = false;
    			isChoice2 = false;
    			okView0.setVisibility(View.VISIBLE);
    			okView1.setVisibility(View.GONE);
    			okView2.setVisibility(View.GONE);
    			Intent intent = new Intent();
    			intent.putExtra(LOCAL_THMEM, LOCAL_THMEM_0);
    			setResult(RESULT_OK, intent);
    		} else {
    			isChoice0 = false;
    			okView0.setVisibility(View.GONE);
    			okView1.setVisibility(View.GONE);
    			okView2.setVisibility(View.GONE);
    		}
			finish();
    		break;
    	case R.id.official_theme_btn_1: 
    		if(!isChoice1) {
    			isChoice1 = true;
    			isChoice0 = false;
    			isChoice2 = false;
    			okView0.setVisibility(View.GONE);
    			okView1.setVisibility(View.VISIBLE);
    			okView2.setVisibility(View.GONE);
    			Intent intent = new Intent();
    			intent.putExtra(LOCAL_THMEM, LOCAL_THMEM_1);
    			setResult(RESULT_OK, intent);
    		} else {
    			isChoice1 = false;
    			okView0.setVisibility(View.GONE);
    			okView1.setVisibility(View.GONE);
    			okView2.setVisibility(View.GONE);
    		}
    		
			finish();
    		break;
    	case R.id.official_theme_btn_2: 
    		if(!isChoice2) {
    			isChoice2 = true;
    			isChoice1 = false;
    			isChoice0 = false;
    			okView0.setVisibility(View.GONE);
    			okView1.setVisibility(View.GONE);
    			okView2.setVisibility(View.VISIBLE);
    			Intent intent = new Intent();
    			intent.putExtra(LOCAL_THMEM, LOCAL_THMEM_2);
    			setResult(RESULT_OK, intent);
    		} else {
    			isChoice2 = false;
    			okView0.setVisibility(View.GONE);
    			okView1.setVisibility(View.GONE);
    			okView2.setVisibility(View.GONE);
    		}
    		
    		finish();
    		break;
    		
    	}
    }
    
    @Override
	public void onBackPressed() {
    	// Same result logic as the title's left button; super is not called, so finish() here is
    	// what closes the screen.
    	if(isChoice0) {
    		Intent intent = new Intent();
    		intent.putExtra(LOCAL_THMEM, LOCAL_THMEM_0);
    		setResult(RESULT_OK, intent);
    	} else if(isChoice1) {
    		Intent intent = new Intent();
    		intent.putExtra(LOCAL_THMEM, LOCAL_THMEM_1);
    		setResult(RESULT_OK, intent);
    	} else if(isChoice2) {
    		Intent intent = new Intent();
    		intent.putExtra(LOCAL_THMEM, LOCAL_THMEM_2);
    		setResult(RESULT_OK, intent);
    	}
    	finish();
	}
}
