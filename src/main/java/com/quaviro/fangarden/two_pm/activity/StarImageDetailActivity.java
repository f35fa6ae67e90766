/*
 * Shows the detail page of one image inside the shared detail-activity framework. initView reads
 * the image id from the launching intent and builds a discussion helper and a header.
 * afterInitView then loads the image detail, and the base class pushes the loaded entity and the
 * comment count into the header through the update callbacks.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.view.GestureDetector;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.view.StarImageDetailHeader;
import com.quaviro.starapp.acthelper.CommonDiscussHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.database.ImageSingleModel;
import com.quaviro.tools.utils.ViewUtils;

public class StarImageDetailActivity extends StarBaseDetailActivity {

	/**
	 * Comment id from the CONTENT_ITEM_CID extra; 0 means none, and only a nonzero value starts a
	 * comment deletion during set-up.
	 */
	private long cid = 0;
	private long mImageId;// 图片ID（讨论ID）
	public static final String IMAGE_COUNT = "image_count";
	public static final String IMG_OR_VIDEO = "img_or_video";
	public static final String IMAGE_INDEX = "image_index";
	@Override
	protected void initView() {
		Intent data = getIntent();
		if (data == null || !data.hasExtra("CONTENT_ITEM_ID")) {
			finish();
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.image_detail_title);
		mImageId = data.getLongExtra("CONTENT_ITEM_ID", 0);
		cid=data.getLongExtra("CONTENT_ITEM_CID", 0);
		// The discussion helper is keyed by the image id, so the id has to be read from the intent
		// before this line.
		mTaskHelper = new CommonDiscussHelper(mListener, mImageId, 4);
		mHeader = new StarImageDetailHeader(this);
		if(0!=cid){
			TaskHelper.deleteComment(this, mListener, cid);
		}

	}

	@Override
	protected void updateHeaderView(Object mentity) {
		// The entity is cast to ImageSingleModel; a null entity leaves the header unchanged.
		ImageSingleModel mImage = (ImageSingleModel) mentity;
		if (null != mImage) {
			((StarImageDetailHeader) mHeader).updateHeaderInfo(mImage);
		}

	}
	
	@Override
	protected void updateCMNum() {
		((StarImageDetailHeader) mHeader).updateCMNum(mTaskHelper.getCmNumber());
	}
	
	@Override
	protected void loadContent(boolean asyn) {
		// The asyn flag is not used; every load goes through TaskHelper with this activity's
		// listener.
		TaskHelper.loadImageDetail(mImageId, this, mListener);
	}
	@Override
	protected synchronized void processFling(boolean isLeft) {
	}
	
	@Override
	protected void afterInitView() {
		super.afterInitView();
		loadContent(false);
	}
	
}
