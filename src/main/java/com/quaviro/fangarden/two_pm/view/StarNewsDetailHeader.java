/*
 * Header for a news detail page. updateHeaderInfo stores the StarNewsModel and shows its optional
 * image, title, formatted time, processed content, source and comment count. onClick opens the
 * image full size from the stored item. updateCMNum writes a new comment count both to the screen
 * and, through StarDataController, back into the stored news item.
 */
package com.quaviro.fangarden.two_pm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.ImageShowActivity;
import com.quaviro.fangarden.two_pm.adapter.MsgViewHolder;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.StarNewsModel;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/** 资讯 */
public class StarNewsDetailHeader extends LinearLayout implements View.OnClickListener {

    private ImageView mImageView;
    private StarNewsModel mItem;

    private Context mContext;
    public StarNewsDetailHeader(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        mImageView = (ImageView) inflater.inflate(R.layout.vw_star_header_news, this).findViewById(R.id.iv_info_image);
    }

    /**
     * @param item 数据 
     */
    public void updateHeaderInfo(StarNewsModel item) {
        if (item != null) {
            mItem = item;
            // The image area and its click listener are set only when the item has an image;
            // otherwise rl_info_image keeps its layout visibility.
            if(!Utils.isEmpty(item.getImage())){
                ViewUtils.setClickListener(findViewById( R.id.iv_info_image_show), this);
                ViewUtils.setViewState(findViewById( R.id.rl_info_image),View.VISIBLE);
                ViewHelper.loadImage(mImageView, item.getImage(), 8);
            }
            ViewUtils.setTextView(findViewById( R.id.tv_news_title),item.getTitle());
            // newsTime is parsed to a long and formatted with Utils.Format_BIRTH.
            ViewUtils.setTextView(findViewById(R.id.tv_info_time), Utils.Format_BIRTH.format(ViewUtils.parseLong(item.getNewsTime())));
            TextView content = (TextView)findViewById( R.id.tv_info_content);
            // The content is set before processContent runs so that it works on the text already
            // in the view.
            content.setText(item.getContent());
            MsgViewHolder.processContent(content , mContext);
            if (!Utils.isEmpty(item.getSource())) {
                ViewUtils.setViewState(findViewById( R.id.tv_item_source_h), View.VISIBLE);
                ViewUtils.setTextView(findViewById( R.id.tv_item_source), item.getSource());
            }
            

            ViewUtils.setTextView(findViewById( R.id.tv_item_discuss), mItem.getCommentsCount());
        }
    }

    @Override
    public void onClick(View v) {
        if(v != null){
            switch (v.getId()) {
                case R.id.iv_info_image_show:
                    if(!Utils.isEmpty(mItem.getImage())) {
                        ImageShowActivity.showImage(mContext,mItem.getImage());
                    }
                    break;
            }
        }
    }

    /**
     * 更新回复数量
     */
    public void updateCMNum(int cmNumber) {
        // The model is updated and saved through StarDataController so the stored item matches the
        // screen. The text changes even when no item has been set yet.
        if(mItem != null){
            mItem.setCommentsCount(cmNumber);
            StarDataController.getInstance().updateNewsItem(mItem);
        }
        ViewUtils.setTextView(findViewById(R.id.tv_item_discuss), cmNumber);
    }
}
