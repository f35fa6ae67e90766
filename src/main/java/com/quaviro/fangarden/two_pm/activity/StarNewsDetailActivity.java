/*
 * Shows one news item and its discussion by filling in the hooks of StarBaseDetailActivity.
 * initView takes the item either as a serialized StarNewsModel or as an id, then sets up the
 * discussion helper and header for that id; it may also issue a comment delete for a given cid.
 * loadContent and afterInitView prefer the item cached in StarDataController and fetch the detail
 * only when needed. updateHeaderView redraws the header from whatever model arrives.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.view.StarNewsDetailHeader;
import com.quaviro.starapp.acthelper.CommonDiscussHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.StarNewsModel;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * @ClassName: StarNewsDetailActivity
 */
public class StarNewsDetailActivity extends StarBaseDetailActivity {

    private long      mItemId;

    private StarNewsModel    mItem;

    private long cid = 0;

    @Override
    protected void initView() {
    		Intent intent = getIntent();
    		if(intent == null) {
    			finish();
    		}

    		ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.news_detail_title);

    		// A full item under CONTENT_ITEM takes precedence over an id; only the id path fetches
    		// the detail here and can carry a comment id.
    		if(intent.hasExtra("CONTENT_ITEM")) {
    			mItem = (StarNewsModel) intent.getSerializableExtra("CONTENT_ITEM");
    			mItemId = mItem.getId();
    		} else if(intent.hasExtra("CONTENT_ITEM_ID")) {
    			mItemId = intent.getLongExtra("CONTENT_ITEM_ID", 0);
    			cid = intent.getLongExtra("CONTENT_ITEM_CID", 0);
    		}else {
    			finish();	//异常退出
    		}

    		mTaskHelper = new CommonDiscussHelper(mListener, mItemId, 3);
    		mHeader = new StarNewsDetailHeader(this);
    		// Only the id path loads at once, and with refresh set to true, so the detail is
    		// always fetched.
    		if(intent.hasExtra("CONTENT_ITEM_ID")) {
    			loadContent(true);
    		}
    		// A non-zero CONTENT_ITEM_CID asks TaskHelper to delete that comment.
    		if(0 != cid){
    			TaskHelper.deleteComment(this, mListener, cid);
    		}
    }

    @Override
    protected void updateHeaderView(Object item) {
        // Objects of any other type are ignored, leaving the header as it was.
        if (null != item && item instanceof StarNewsModel) {
            mItem = (StarNewsModel)item;

            ((StarNewsDetailHeader)mHeader).updateHeaderInfo(mItem);
        }
    }

    @Override
    protected void updateCMNum() {
        ((StarNewsDetailHeader)mHeader).updateCMNum(mTaskHelper.getCmNumber());
    }

    @Override
    protected void loadContent(boolean refresh) {
        // With refresh true the detail is always fetched; with false the cached item is drawn and
        // a fetch happens only when the cache has none for mItemId.
        if (refresh) {
            StarDataController.getInstance().loadNewsDetail(this, mListener, mItemId);
        } else {
            StarNewsModel item = StarDataController.getInstance().getNewsItem(mItemId);
            if (null == item) {
                StarDataController.getInstance().loadNewsDetail(this, mListener, mItemId);
            } else {
                // The header is redrawn from the cached item found.
                updateHeaderView(item);
            }
        }
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        if (null != mItem) {
            // A passed item with empty content triggers a fetch unless the cache already holds the
            // id; either way the header is drawn from the passed item.
            if (Utils.isEmpty(mItem.getContent())) {
                StarNewsModel item = StarDataController.getInstance().getNewsItem(mItemId);
                if (null == item) {
                    StarDataController.getInstance().loadNewsDetail(this, mListener, mItemId);
                }
            }
            updateHeaderView(mItem);
        } else {
            // Without a passed item, a positive id is fetched only when it is not cached, and no
            // header is drawn here.
            if (mItemId > 0) {
                StarNewsModel item = StarDataController.getInstance().getNewsItem(mItemId);
                if (null == item) {
                    StarDataController.getInstance().loadNewsDetail(this, mListener, mItemId);
                }
            }
        }
    }
}
