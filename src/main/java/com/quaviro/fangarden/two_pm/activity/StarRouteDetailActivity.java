/*
 * Shows the detail of one trace, built either from an item ID in the Intent or from a serialized
 * TraceModel plus its month string. Both paths create a TraceDetailHelper as mTaskHelper and a
 * StarRouteDetailHeader on top of it, then start loading and show a dialog while the helper has no
 * data yet. Task results pass to the base class and then to the header before the dialog is
 * dismissed.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.view.StarRouteDetailHeader;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.acthelper.TraceDetailHelper;
import com.quaviro.starapp.database.TraceModel;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

/**   
 * @ClassName: StarRouteDetailActivity 
 * @Description: 行程详情界面
 */

public class StarRouteDetailActivity extends StarBaseDetailActivity {
    /**
     * Extra key for the month string, shared with StarRouteActivity.
     */
    public static final String TRACE_MOUTH = "TRACE_MOUTH";
    private long mItemId;
    private long cid = 0L;

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // The ID path gives the helper only the ID and may also carry a comment ID in
            // CONTENT_ITEM_CID.
            if (intent.hasExtra("CONTENT_ITEM_ID")) {
                mItemId = intent.getLongExtra("CONTENT_ITEM_ID", 0);
                mTaskHelper = new TraceDetailHelper(mListener, mItemId);
                cid = intent.getLongExtra("CONTENT_ITEM_CID", 0);
            } else {
                // The other path expects the CONTENT_ITEM model and month as sent by
                // StarRouteActivity and hands both to the helper.
                TraceModel model = (TraceModel) intent.getSerializableExtra("CONTENT_ITEM");
                mItemId = model.getId();
                String mouth = intent.getStringExtra(TRACE_MOUTH);
                mTaskHelper = new TraceDetailHelper(mListener, model.getId());
                ((TraceDetailHelper) mTaskHelper).setData(model, mouth);
            }
            mHeader = new StarRouteDetailHeader(this, (TraceDetailHelper) mTaskHelper);
            ViewUtils.setClickListener(findViewById(R.id.tv_info_location), this);
            ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid),
                    R.drawable.schedule_detail_title);
            loadContent(true);
            // The loading dialog appears only while the helper reports no data.
            if (((TraceDetailHelper) mTaskHelper).getData() == null)
                mLoadingDialog.showDialog();
        } else {
            finish();
        }

        //删除评论
        LogUtil.i("删除评论" + cid);
        // A non-zero cid, which only the ID path can set, requests deletion of that comment.
        if (0L != cid) {
            TaskHelper.deleteComment(this, mListener, cid);
        }

    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity) {
        super.processTaskFinish(result, request, entity);
        ((StarRouteDetailHeader) mHeader).processTaskFinish(result, request, entity);
        // The dialog is dismissed after every task result, whatever its request code.
        mLoadingDialog.dismiss();
    }

    @Override
    protected void updateHeaderView(Object entity) {
        ((StarRouteDetailHeader) mHeader).updateView();
    }

    @Override
    protected void updateCMNum() {
        ((StarRouteDetailHeader) mHeader).updateCMNum(mTaskHelper.getCmNumber());
    }

    @Override
    protected void loadContent(boolean update) {
        // With update false nothing is loaded.
        if (update)
            ((TraceDetailHelper) mTaskHelper).processShow(this);
    }

    @Override
    protected void afterInitView() {
        super.afterInitView();
        updateHeaderView(null);
    }

}
