/*
 * Lists trace entries for a key passed as mouth, either loaded from StarDataController or supplied
 * by the caller, as grouped rows. updateItems loads the list for the key; showItems copies a
 * caller's list or falls back to updateItems when given null; getItems exposes the list currently
 * held. getView sets the title and a formatted perform date, then picks a top, middle, bottom or
 * single-row background from the row's position so consecutive rows read as one group.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.TraceModel;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

public class StarRouteAdapter extends BaseAdapter {

    private ArrayList<TraceModel> mItems;

    private Context mContext;

    private LayoutInflater mInflater;

    public StarRouteAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void updateItems(String mouth)
    {
        if (mItems != null)
        {
            // Clearing empties the old list object itself, so any other holder of it sees it
            // emptied.
            mItems.clear();
        }
        mItems = StarDataController.getInstance().cloneTraceList(mouth);
        notifyDataSetChanged();
    }
    
    /**
     * @Description: 显示特定的列表项
     * @param items
     */
    public void showItems(ArrayList<TraceModel> items, String mouth)
    {
    	// A null list means show the controller's list for mouth instead.
    	if(items == null){
    		updateItems(mouth);
    	}else{
    		// items must not be the list returned by getItems, because that list is cleared here
    		// before the copy below is made and the copy would be empty.
    		if (mItems != null)
            {
                mItems.clear();
            }
    		// Copied so later changes to the caller's list do not change the rows without a
    		// notify.
    		mItems = new ArrayList<TraceModel>(items);
    		notifyDataSetChanged();
    	}
    }
    
    /**
     * @Description: 取出当前的数据列表
     * @return
     */
    public ArrayList<TraceModel> getItems(){
    	// Returns the held list itself; changes made through it show only after
    	// notifyDataSetChanged.
    	return mItems;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public TraceModel getItem(int position) {
        return mItems != null && mItems.size() > position ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.vw_star_route_item, null);
            holder = new ViewHolder();
            holder.mInfo = (TextView) convertView.findViewById(R.id.tv_star_route_info);
            holder.mTicket = (TextView) convertView.findViewById(R.id.tv_star_route_ticket);
            holder.mDetail = (TextView) convertView.findViewById(R.id.tv_star_route_detail);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_star_route_time);
            holder.mDivider = convertView.findViewById(R.id.iv_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ViewUtils.setTextView(holder.mInfo, getItem(position).getTitle());
        ViewUtils.setTextView(holder.mTime, Utils.generateTraceTime(getItem(position).getPerformDate()));
       
        // With 3 rows, row 0 gets the up background with divider, row 1 the mid background with
        // divider and row 2 the down background without divider; a single row gets the single
        // background and no divider. Every branch sets both background and divider because rows
        // are recycled.
        if(position == 0){
        	if(getCount() == 1){
        		convertView.setBackgroundResource(R.drawable.item_single_bg_selector);
        		holder.mDivider.setVisibility(View.GONE);
        	}else{
        		convertView.setBackgroundResource(R.drawable.item_up_bg_selector);
        		holder.mDivider.setVisibility(View.VISIBLE);
        	}
        }else if(position == getCount() -1){
    		convertView.setBackgroundResource(R.drawable.item_down_bg_selector);
    		holder.mDivider.setVisibility(View.GONE);
        }else{
    		convertView.setBackgroundResource(R.drawable.item_mid_bg_selector);
            holder.mDivider.setVisibility(View.VISIBLE);
    	}
        return convertView;
    }

    private class ViewHolder {
        public TextView mInfo;

        public TextView mTicket;

        public TextView mDetail;

        public TextView mTime;
        
        public View     mDivider;

    }
}
