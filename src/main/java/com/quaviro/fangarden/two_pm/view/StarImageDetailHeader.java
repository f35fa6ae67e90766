/*
 * Header for an image or video detail page. updateHeaderInfo stores the ImageSingleModel and uses
 * its type to wire either the full-image button or the video play button to onClick. It then fills
 * the source and description and loads the middle image. onClick reads the stored item, so it
 * depends on updateHeaderInfo having run first.
 */
package com.quaviro.fangarden.two_pm.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.ImageShowActivity;
import com.quaviro.fangarden.two_pm.activity.VideoPlayerActivity;
import com.quaviro.starapp.acthelper.SecurityLinkHelper;
import com.quaviro.starapp.database.ImageSingleModel;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/** 图片 视频 公共头布局 */
public class StarImageDetailHeader extends LinearLayout implements View.OnClickListener {

    private ImageView mImageView;
    private ImageSingleModel mItem;

    private Context mContext;
    public StarImageDetailHeader(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        ImageView view = (ImageView) inflater.inflate(R.layout.vw_star_header_image, this).findViewById(R.id.iv_info_image);
        mImageView = view;
        // The image container is made visible for every item type; only the overlay buttons depend
        // on the type.
        ViewUtils.setViewState(findViewById( R.id.rl_info_image),View.VISIBLE);
    }

    /**
     * @param item 数据 
     */
    public void updateHeaderInfo(ImageSingleModel item) {
        if (item != null) {
            mItem = item;
            // For type "Video" the image-show button is hidden and never gets a listener. For any
            // other type it keeps its layout visibility and opens the original image.
            if(mItem.getType().equals("Video")){
                ViewUtils.setViewState(findViewById( R.id.iv_info_image_show), View.GONE);
            }else{
                ViewUtils.setClickListener(findViewById( R.id.iv_info_image_show), this);
            }
            if(mItem.getType().equals("Video")){
                ViewUtils.setClickListener(findViewById( R.id.iv_daily_video_play), this);
                ViewUtils.setViewState(findViewById( R.id.iv_daily_video_play), View.VISIBLE);
            }else{
                ViewUtils.setViewState(findViewById( R.id.iv_daily_video_play), View.GONE);
            }
            
            // Source and description are only ever turned visible here, so a later call with empty
            // values leaves the earlier text on screen.
            if (!Utils.isEmpty(item.getSource())) {
                ViewUtils.setViewState(findViewById( R.id.tv_item_source_h), View.VISIBLE);
                ViewUtils.setTextView(findViewById( R.id.tv_item_source), item.getSource());
            }
            if (!Utils.isEmpty(item.getDescription())) {
                ViewUtils.setViewState(findViewById( R.id.tv_image_intro), View.VISIBLE);
                ViewUtils.setTextView(findViewById( R.id.tv_image_intro), item.getDescription());
            }
            // The middle-sized image is loaded with image type 13 through ViewHelper.
            ViewHelper.loadImage(mImageView, item.getMiddleImage(), 13);
        }
    }

    @Override
    public void onClick(View v) {
        if(v != null){
            switch (v.getId()) {
                case R.id.iv_info_image_show:
                    // The full-size viewer opens only when the item has an original image URL.
                    if(!Utils.isEmpty(mItem.getOriginalImage())) {
                        ImageShowActivity.showImage(mContext,mItem.getOriginalImage());
                    }
                    break;
                case R.id.iv_daily_video_play:
                    // The stored video URL is passed through SecurityLinkHelper.getVideoUrl before
                    // it goes to the player. The title extra is added only when a description
                    // exists.
                    String videoUrl = SecurityLinkHelper.getVideoUrl(mItem.getVideoUrl());
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    intent.putExtra("video_url", videoUrl);
                    if (!Utils.isEmpty(mItem.getDescription())) {
                        intent.putExtra("video_title", mItem.getDescription());
                    }
                    mContext.startActivity(intent);
                    break;
            }
        }
    }
    
    /**
     * 更新回复数量
     */
    public void updateCMNum(int cmNumber) {
        // Only the displayed count changes; the stored item is not updated.
        ViewUtils.setTextView(findViewById(R.id.tv_item_discuss), cmNumber);
    }
}
