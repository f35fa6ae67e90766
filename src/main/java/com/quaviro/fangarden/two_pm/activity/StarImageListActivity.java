/*
 * Shows the pictures or videos of one album in a pull-to-load grid whose column count depends on
 * the album kind. initialize reads the album id, title, count and kind from the launching Intent.
 * With a title, it picks the columns and asks StarDataController for the list at once. Without
 * one, it first loads the album item and does both only when that result reaches processTaskFinish
 * as request 97. Finished requests 107, 108 and 109, and the return from the gallery, rebuild the
 * adapter from the controller's list copy for mPid, and ImageAdapter styles each row as a video or
 * an image.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.multimedia.MyAudioControl;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadGridView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.ImagePackageModel;
import com.quaviro.starapp.database.ImageSingleModel;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

/**
 * @ClassName: StarImageListActivity
 * @Description: 图片列表页
 */
public class StarImageListActivity extends BaseActivity {
    /**
     * Intent extra keys a caller sets to open this screen; the album id is read as a long
     * defaulting to 0, and a non-empty title skips the extra album lookup.
     */
    public static final String PACKAGE_ID    = "package_id";

    public static final String PACKAGE_TITLE = "package_title";

    private ImageAdapter mAdapter;

    private LayoutInflater mInflater;

    private PullToLoadGridView mPullView;

    private GridView mGridView;

    /**
     * Album id from the Intent; every load, refresh, list copy and gallery launch is keyed by it.
     */
    private long mPid;

    /**
     * Item count handed to the gallery; it starts from the Intent's image_count and is overwritten
     * by the album's image count once request 97 arrives.
     */
    private int mCount;

    // true 是图片专辑 false 是视频专辑
    private boolean mIsImg = false;

    private StarDataController mController;

    /**
     * Runs for each finished task. The loading view is hidden and the pull gesture closed first,
     * so an error result does not leave the grid stuck refreshing.
     */
    @Override
    protected void processTaskFinish(int result, int request, Object entity) {
        ctrlLoadingView(false);
        mPullView.onRefreshComplete();

        // Any non-zero result counts as an error; its entity goes to the error toast and nothing
        // else changes.
        if (0 != result) {
            StarApp.getMyApplication().showErrorToast(entity);
            return;
        }

        switch (request) {
            case 97: {
                ImagePackageModel item = (ImagePackageModel) entity;
                if (item != null) {
                    ViewUtils.setTextView(findViewById(R.id.tv_title_mid), item.getTitle());
                    mCount = item.getImageCount();
                    // Type 1 marks a video album and type 2 an image album; any other type keeps
                    // the kind read from the Intent.
                    if (1 == item.getType()) {
                        mIsImg = false;
                    } else if (2 == item.getType()) {
                        mIsImg = true;
                    }
                    if (!mIsImg) {
                        // 专辑信息获取后，再根据专辑类型设置专辑显示的列数
                        mGridView.setNumColumns(2);
                    } else {
                        mGridView.setNumColumns(3);
                    }

                    // The list is requested only after the kind is known, because loadImageList
                    // takes the mIsImg flag.
                    mController.loadImageList(this, mListener, mPid, mIsImg);
                }
            }
                break;
            // These three requests only rebuild the rows from the controller's current list; the
            // column count stays as it was set.
            case 107:
            case 108:
            case 109: {
                mAdapter.updateItems();
            }
                break;
            default:
                break;
        }

    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_star_videoes_detail);
        mInflater = LayoutInflater.from(this);

        String title = null;
        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra gives id 0, count 0 and the video kind (false).
            mPid = intent.getLongExtra(PACKAGE_ID, 0);
            title = intent.getStringExtra(PACKAGE_TITLE);
            mCount = intent.getIntExtra("image_count", 0);
            mIsImg = intent.getBooleanExtra("img_or_video", false);
        }

        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        mController = StarDataController.getInstance();
        mPullView = (PullToLoadGridView)findViewById(R.id.gv_images);
        // The pull wrapper holds the actual GridView; the adapter, click listener and column count
        // are all set on this inner view.
        mGridView = mPullView.getRefreshableView();
        mAdapter = new ImageAdapter();
        mGridView.setAdapter(mAdapter);

        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A negative vertical scroll on the wrapper, as when its top edge is pulled down,
                // passes true to updateImageList; any other pull passes false.
                if (mPullView.getScrollY() < 0) {
                    mController.updateImageList(StarImageListActivity.this, mListener, mPid, true, mIsImg);
                } else {
                    mController.updateImageList(StarImageListActivity.this, mListener, mPid, false, mIsImg);
                }
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null at or past the list end, so a click on a position the list
                // no longer holds opens nothing.
                ImageSingleModel item = mAdapter.getItem(position);
                if (null != item) {
                    Intent intent = new Intent(StarImageListActivity.this, StarImageGalleryActivity.class);
                    intent.putExtra("image_index", position);
                    intent.putExtra("image_count", mCount);
                    intent.putExtra("package_id", mPid);

                    // Request code 33 is matched in onActivityResult to reload the rows after the
                    // gallery closes.
                    startActivityForResult(intent, 33);
                }
            }
        });

        // Without a title, the album must be fetched first to learn its title and kind, and the
        // column count and list load then happen in processTaskFinish. With a title, the Intent's
        // kind is used as it stands.
        if (Utils.isEmpty(title)) {
            title = getString(R.string.title_images);
            TaskHelper.loadPackageItem(this, mListener, mPid);
        } else {
            if (!mIsImg) {
                mGridView.setNumColumns(2);
            } else {
                mGridView.setNumColumns(3);
            }
            mController.loadImageList(this, mListener, mPid, mIsImg);
        }
        // Shows either the Intent's title or the fallback string now; request 97 may later replace
        // it with the album's own title.
        ViewUtils.setTextView(this.findViewById(R.id.tv_title_mid), title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The rows are reloaded whatever resultCode the gallery returned.
        if (requestCode == 33) {
            mAdapter.updateItems();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // The left title icon and the back key in onKeyDown share the same
                // checkBackDisplay-then-finish path.
                case R.id.iv_title_left:
                	checkBackDisplay(StarVideoesActivity.class);
                    finish();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Grid adapter over a list of ImageSingleModel taken from the controller; it starts empty and
     * is filled only by updateItems.
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * Null until the first updateItems call; until then getCount reports 0 and getItem returns
         * null.
         */
        private ArrayList<ImageSingleModel> mList;

        public int getCount() {
            return null == mList ? 0 : mList.size();
        }

        /**
         * Empties the old list, replaces it with cloneImageList(mPid) and tells the grid to
         * redraw; a null result leaves the grid with no rows.
         */
        public void updateItems() {
            if (null != mList) {
                mList.clear();
            }
            mList = mController.cloneImageList(mPid);
            notifyDataSetChanged();
        }

        /**
         * Only the upper bound is checked, so a position at or past the size yields null instead
         * of an exception.
         */
        public ImageSingleModel getItem(int position) {
            return null != mList && position < mList.size() ? mList.get(position) : null;
        }

        /**
         * Every row reports id 0, so the click listener works from the position instead.
         */
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder stored as the tag avoids
            // repeating the findViewById calls.
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.vw_star_image_item, null);
                holder = new ViewHolder();
                holder.mImgLayout = (RelativeLayout)convertView.findViewById(R.id.rl_icon);
                holder.mPic = (ImageView)convertView.findViewById(R.id.iv_image);
                holder.mDuration = (TextView)convertView.findViewById(R.id.tv_star_video_item_time);
                holder.mVideoView = convertView.findViewById(R.id.ll_video_show);
                holder.mDescription = (TextView)convertView.findViewById(R.id.tv_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            ImageSingleModel item = getItem(position);
            if (null != item) {
                // The thumbnail is loaded for both kinds before the item type decides the frame
                // drawn around it.
                FileController.getInstance().loadImage(holder.mPic,
                                                       item.getThumbnailImage(),
                                                       3);

                // An item counts as a video when its type string contains "Video", case-sensitive.
                // Each branch resets background, frame size, padding and visibility, so a row
                // recycled from the other kind is fully restyled.
                if (item.getType().contains("Video")) {
                    holder.mImgLayout.setBackgroundResource(R.drawable.star_video_item_bg);
                    holder.mImgLayout.setLayoutParams(new RelativeLayout.LayoutParams(getResources()
                                                                               .getDimensionPixelSize(R.dimen.package_video_view_w),
                                                                       getResources()
                                                                               .getDimensionPixelSize(R.dimen.package_video_view_h)));
                    holder.mImgLayout.setPadding(UtilsHelper.dip2px(3), UtilsHelper.dip2px(3), UtilsHelper.dip2px(3),
                                                 UtilsHelper.dip2px(3));
                    holder.mPic.setLayoutParams(new RelativeLayout.LayoutParams(getResources()
                                                                         .getDimensionPixelSize(R.dimen.package_video_size_w),
                                                                 getResources()
                                                                         .getDimensionPixelSize(R.dimen.package_video_size_h)));
                    ViewUtils.setViewState(holder.mVideoView, View.VISIBLE);
                    ViewUtils.setViewState(holder.mDescription, View.VISIBLE);
                    // The duration is multiplied by 1000 before stringForTime formats it; for
                    // example, 95 becomes 95000.
                    ViewUtils.setTextView(holder.mDuration, MyAudioControl.stringForTime(item.getVideoDuration() * 1000));
                    ViewUtils.setTextView(holder.mDescription, item.getDescription());
                    LogUtil.i("description" + position + "," + item.getDescription());
                } else {
                    holder.mImgLayout.setBackgroundResource(R.drawable.image_pic_item_bg);
                    holder.mImgLayout.setLayoutParams(new RelativeLayout.LayoutParams(getResources()
                                                                               .getDimensionPixelSize(R.dimen.package_image_view_w),
                                                                       getResources()
                                                                               .getDimensionPixelSize(R.dimen.package_image_view_h)));
                    holder.mImgLayout.setPadding(UtilsHelper.dip2px(3), UtilsHelper.dip2px(2), UtilsHelper.dip2px(3),
                                                 UtilsHelper.dip2px(3));
                    holder.mPic.setLayoutParams(new RelativeLayout.LayoutParams(getResources()
                                                                         .getDimensionPixelSize(R.dimen.package_image_size),
                                                                 getResources()
                                                                         .getDimensionPixelSize(R.dimen.package_image_size)));
                    ViewUtils.setViewState(holder.mVideoView, View.GONE);
                    ViewUtils.setViewState(holder.mDescription, View.GONE);
                }

            }
            return convertView;
        }

        /**
         * Caches a row's child views; the fields are filled once, when the row is inflated.
         */
        class ViewHolder {
            RelativeLayout mImgLayout;

            ImageView mPic;

            View mVideoView;

            TextView mDescription;

            TextView mDuration;
        }
    }

    /**
     * Drops the adapter and detaches the grid's adapter and both listeners before the base class
     * tears down.
     */
    @Override
    protected void onDestroy() {
        if (null != mAdapter) {
            mAdapter = null;
        }

        if (null != mGridView) {
            mGridView.setAdapter(null);
            mGridView.setOnItemClickListener(null);
        }
        if (null != mPullView) {
            mPullView.setOnRefreshListener(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the default back handling does not also
        // run; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK ){
        	 checkBackDisplay(StarVideoesActivity.class);
             finish();
             return true; 
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
