/*
 * Caches the views of one live-list row and fills them from a LiveItem. initView must run once on
 * the inflated row before displayItem is called. displayItem picks the live-now icon and the
 * status button background from the item's status code, then sets the title and time text.
 */
package com.quaviro.tools.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.LiveItem;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class LiveItemHolder {
	
	public ImageView mImageView;
	public View mIngIcon;
	public TextView mTitleView, mTimeView, mStatuesView;
	
	public void initView(View rootView){
		mImageView = (ImageView) rootView.findViewById(R.id.iv_live_item_pic);
		mIngIcon = rootView.findViewById(R.id.iv_live_ing_icon);
		mTitleView = (TextView) rootView.findViewById(R.id.tv_live_item_title);
		mTimeView = (TextView) rootView.findViewById(R.id.tv_live_item_time);
		mStatuesView = (TextView) rootView.findViewById(R.id.tv_live_item_state);
	}
	
	public void displayItem(final LiveItem live){
		// No image load is started when the picture URL is empty.
		if(!Utils.isEmpty(live.getPicUrl())){
			FileController.getInstance().loadImage(mImageView, live.getPicUrl(), 3);
		}
		// Status codes are compared as strings. "2" shows the live icon, while "0" and "1" hide it
		// and each choose a different button background.
		if(live.getStatues().equals("2")){
			mIngIcon.setVisibility(View.VISIBLE);
			//直播中按钮背景
			mStatuesView.setBackgroundResource(R.drawable.live_item_ing_selector);
		}else{
			mIngIcon.setVisibility(View.GONE);
			if(live.getStatues().equals("0")){
				//回顾按钮背景
				mStatuesView.setBackgroundResource(com.quaviro.fangarden.common.R.drawable.live_btn_finish);
			}else if(live.getStatues().equals("1")){
				//未开始按钮背景
				mStatuesView.setBackgroundResource(com.quaviro.fangarden.common.R.drawable.live_btn_not_start);
			}
		}
		ViewUtils.setTextView(mTitleView, live.getTitle());
		ViewUtils.setTextView(mTimeView, live.getLiveTime());
	}
	
	

}
