/*
 * Lists shake pictures in a pull-to-load grid. ShakeFuncHelper loads the picture history and
 * reports through processTaskFinish; the adapter then takes the helper's current list and redraws.
 * The pull direction decides which argument loadPicHistory gets, and tapping a picture opens it in
 * ImageShowActivity. The adapter, grid and pull view are linked in initialize and unlinked in
 * onDestroy.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadGridView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.ShakeFuncHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.ShakePicInfo;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

public class YIYPicListActivity extends BaseActivity
{
    private GridView mGridView;
    private ImageAdapter mAdapter;
    private PullToLoadGridView mPullView;
    private LayoutInflater mInflater;
    private ShakeFuncHelper mHelper;

    @Override
    protected void processTaskFinish(int result, int request, Object entity)
    {
        // Both the loading view and the pull indicator are reset on every result, success or
        // failure, so neither stays on screen after a failed request.
        ctrlLoadingView(false);
        mPullView.onRefreshComplete();

        if (result == 0)
        {
            // 摇一摇图片列表的两种加载请求
            if (request == 152
                    || request == 153)
            {
                mAdapter.updateItems();
                // The entity is read as an Integer count; when it is 0, the yiy_pic_none warning
                // is shown after the grid has still been refreshed.
                Integer oldCount = (Integer) entity;
                if (oldCount == 0)
                {
                    StarApp.getMyApplication().showWarnToast(R.string.yiy_pic_none);
                }
            }
        }
        else
        {
            StarApp.getMyApplication().showErrorToast(entity);
        }
    }

    @Override
    protected void initialize(Bundle savedInstanceState)
    {
        setContentView(R.layout.act_star_videoes_detail);
        mInflater = LayoutInflater.from(this);

        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.wallpaper_title);

        mPullView = (PullToLoadGridView) findViewById(R.id.gv_images);
        mGridView = mPullView.getRefreshableView();
        mAdapter = new ImageAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mAdapter);

        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // 根据拉动方向决定加载方式
                if (mPullView.getScrollY() < 0)
                {
                    mHelper.loadPicHistory(YIYPicListActivity.this, false);
                }
                else
                {
                    mHelper.loadPicHistory(YIYPicListActivity.this, true);
                }
            }
        });
        // Created with mListener so its results reach processTaskFinish; onRefresh uses it only
        // later, when the user pulls.
        mHelper = new ShakeFuncHelper(mListener);
        // The first load uses the same false argument as a pull past the top.
        mHelper.loadPicHistory(this, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 33 rebuilds the grid from the helper's list.
        if (requestCode == 33)
        {
            mAdapter.updateItems();
        }
    }

    @Override
    public void onClick(final View v)
    {
        if (v != null)
        {
            switch (v.getId())
            {
                case R.id.iv_title_left:
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // These links are dropped before super.onDestroy, so the grid and pull view no longer hold
        // the adapter and listeners that refer back to this activity.
        if (mAdapter != null)
        {
            mAdapter = null;
        }
        if (mGridView != null)
        {
            mGridView.setAdapter(null);
            mGridView.setOnItemClickListener(null);
        }
        if (mPullView != null)
        {
            mPullView.setOnRefreshListener(null);
        }
        super.onDestroy();
    }

    private class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        private ArrayList<ShakePicInfo> mList;

        @Override
        public int getCount()
        {
            return mList == null ? 0 : mList.size();
        }

        /**
         * The old list is cleared and replaced with the list from getPicInfos, then the grid is
         * told to redraw; getCount treats a null list as empty.
         */
        public void updateItems()
        {
            if (mList != null)
            {
                mList.clear();
            }
            mList = mHelper.getPicInfos();
            notifyDataSetChanged();
        }

        @Override
        public ShakePicInfo getItem(int position)
        {
            // A position past the end, or a null list, gives null, which both getView and
            // onItemClick check.
            return mList != null && position < mList.size() ? mList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports ID 0, so item IDs cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are inflated once and then reused; the ViewHolder stored in the tag saves
            // repeated findViewById calls.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.vw_yiy_pic_item, null);
                holder = new ViewHolder();
                holder.mPic = (ImageView) convertView.findViewById(R.id.iv_yiy_pic);
                holder.mPicNum = (TextView) convertView.findViewById(R.id.tv_yiy_pic_num);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            ShakePicInfo model = getItem(position);
            if (model != null)
            {
                FileController.getInstance().loadImage(holder.mPic, model.getImg(),
                        12);
                // The count is turned into text by string concatenation, because setText with a
                // bare int would be read as a resource ID.
                holder.mPicNum.setText(model.getCount() + "");
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            ShakePicInfo model = getItem(position);
            // An item without an image address opens nothing.
            if (model != null && !Utils.isEmpty(model.getImg()))
            {
                ImageShowActivity.showImage(YIYPicListActivity.this, model.getImg(), false);
            }
        }

        class ViewHolder
        {
            ImageView mPic;
            TextView mPicNum;
        }
    }
}
