/*
 * Backs a list of LocationInfo rows for LocationActivity, each showing an address with a check
 * mark on the single selected row. Data arrives through addItems or addItem. The selection in
 * mSelected is changed by addItems and by row clicks, and each change is passed to the activity
 * through updateMapDisplay so its map follows the list.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.LocationActivity;
import com.quaviro.starapp.entity.LocationInfo;

import java.util.ArrayList;

/**
 * 位置列表adapter
 * 
 */
public class LocationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private LocationActivity mContext;
	private LayoutInflater mInflater;
	private int mSelected = -1;
	private ArrayList<LocationInfo> mItems;

	public LocationAdapter(Context context) {
		// The context must be a LocationActivity; any other Context makes this cast throw
		// ClassCastException.
		mContext = (LocationActivity) context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * 更新列表有数据
	 * 
	 * @param items
	 * @param forceUpdate
	 */
	public void addItems(ArrayList<LocationInfo> items, boolean forceUpdate) {
		// Only a non-forced call with no list yet copies into a fresh list; every other call,
		// forced or not, drops the old list and keeps the caller's list object itself.
		if (!forceUpdate && mItems == null) {
			if (mItems == null) {
				mItems = new ArrayList<LocationInfo>();
			}
			mItems.addAll(items);
		} else {
			if (mItems != null) {
				mItems.clear();
				mItems = null;
			}
			mSelected = -1;
			mItems = items;
		}

		// A non-empty list always selects row 0 and shows it on the map; with an empty or null
		// list neither the redraw nor the map update runs here.
		if (mItems != null && mItems.size() > 0) {
			mSelected = 0;
			notifyDataSetChanged();
			mContext.updateMapDisplay(getItem(0));
		}
	}

	public void addItem(LocationInfo info) {
		if (mItems == null) {
			mItems = new ArrayList<LocationInfo>();
		}
		// Duplicates are judged by LocationInfo.equals, and this neither redraws the list nor
		// touches the selection.
		if (!mItems.contains(info)) {
			mItems.add(info);
		}
	}

	/**
	 * 获取选中的地址信息
	 * 
	 * @return
	 */
	public LocationInfo getSelectedPos() {
		if (mSelected != -1 && mSelected < mItems.size()) {
			return mItems.get(mSelected);
		}
		return null;
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public LocationInfo getItem(int position) {
		return mItems != null && mItems.size() > position ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are recycled: a new row stores its ViewHolder as its tag so later calls skip
		// findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vw_location_item, null);
			holder = new ViewHolder();
			holder.mPosInfo = (TextView) convertView.findViewById(R.id.tv_pos_info);
			holder.mSelect = (ImageView) convertView.findViewById(R.id.iv_select_pos);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mPosInfo.setText(getItem(position).address);
		if (position == mSelected) {
			holder.mSelect.setVisibility(View.VISIBLE);
		} else {
			holder.mSelect.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView mPosInfo;
		public ImageView mSelect;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicking the row that is already selected does nothing, so the map is not updated again.
		if (mSelected != position) {
			mSelected = position;
			notifyDataSetChanged();
			mContext.updateMapDisplay(getItem(position));
		}
	}
}
