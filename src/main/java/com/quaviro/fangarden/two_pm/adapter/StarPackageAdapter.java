package com.quaviro.fangarden.two_pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.ImagePackageModel;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

public class StarPackageAdapter extends BaseAdapter
{
    private ArrayList<ImagePackageModel> mItems;
    
    /**
     * Defaults to true until updateItems sets it; it selects both the list loaded and the kind
     * passed to checkLastPackageNum.
     */
    private boolean                      mIsImg = true;
    
    private Context                      mContext;
    
    private LayoutInflater               mInflater;
    
    public StarPackageAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }
    
    public void updateItems(boolean isImg)
    {
        // Set before reloading and notifying so rows redrawn by notifyDataSetChanged use the new
        // flag for their badge check.
        mIsImg = isImg;
        if (mItems != null)
        {
            // Clearing empties the old list object itself, so any other holder of it sees it
            // emptied.
            mItems.clear();
        }
        mItems = StarDataController.getInstance().clonePackageList(isImg);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return mItems != null ? mItems.size() : 0;
    }
    
    @Override
    public ImagePackageModel getItem(int position)
    {
        // Returns null past the end of the list instead of throwing; displayModel skips binding
        // for null.
        return mItems != null && mItems.size() > position ? mItems.get(position) : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.vw_star_package_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        
        ImagePackageModel item = getItem(position);
        
        holder.displayModel(item);
        
        return convertView;
    }
    
    /**
     * Non-static so displayModel can read the adapter's current mIsImg.
     */
    private class ViewHolder
    {
        public ImageView mPic;
        
        public TextView mTitle;
        
        public TextView mTime;
        
        public TextView mNum;
        
        public View    mNewIcon;
        
        public ViewHolder(View view)
        {
            mPic = (ImageView)view.findViewById(R.id.iv_star_video_item_pic);
            mTitle = (TextView)view.findViewById(R.id.tv_star_video_item_title);
            mTime = (TextView)view.findViewById(R.id.tv_star_video_item_time);
            mNum = (TextView)view.findViewById(R.id.tv_star_video_num);
            mNewIcon = view.findViewById(R.id.iv_has_new);
        }
        
        public void displayModel(ImagePackageModel model)
        {
        	if(model!=null){
        		 // Visibility is set in both branches because a recycled row may still show the
        		 // previous package's cover.
        		 if (!Utils.isEmpty(model.getCoverImage())) {
                     FileController.getInstance().loadImage(mPic, model.getCoverImage(), 3);
                     mPic.setVisibility(View.VISIBLE);
                 }
                 else {
                     mPic.setVisibility(View.GONE);
                 }
                 ViewUtils.setTextView(mTime, Utils.Format_BIRTH.format(ViewUtils.parseLong(model.getDate())));
                 ViewUtils.setTextView(mTitle, model.getTitle());
                 // The image count is shown in parentheses, so a count of 5 becomes "(5)".
                 String s = String.valueOf(model.getImageCount());
                 ViewUtils.setTextView(mNum, "(" + s + ")");
                 // The badge depends on this package's id and current image count, checked against
                 // the kind in mIsImg.
                 if (FileController.getInstance().checkLastPackageNum(model.getId(), model.getImageCount(), mIsImg))
                 {
                     ViewUtils.setViewState(mNewIcon, View.VISIBLE);
                 }
                 else
                 {
                     ViewUtils.setViewState(mNewIcon, View.GONE);
                 }
        	}
           
        }
    }
    
}
