/*
 * Binds the idol news list from StarDataController into news rows and opens a news item when its
 * content area is tapped. updateData replaces the adapter's list and triggers a redraw. getView
 * reuses rows through a ViewHolder kept on the row's tag and fills title, time, summary, comment
 * count and optional image from each StarNewsModel. Each bound row gets its own ItemClickListener
 * holding that row's model, which starts the detail screen for a result from the hosting Activity.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.ImageShowActivity;
import com.quaviro.fangarden.two_pm.activity.StarNewsDetailActivity;
import com.quaviro.fangarden.two_pm.view.ViewHelper;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.StarNewsModel;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 
 * @ClassName: StarNewsAdapter
 * @Description: 偶像新闻适配器
 */
public class StarNewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Kept as an Activity rather than a plain Context because the click handler calls
	 * startActivityForResult on it.
	 */
	protected Activity mContext;
	/**
	 * Null until updateData first runs; until then getCount reports zero rows.
	 */
	protected ArrayList<StarNewsModel> mData;

	public StarNewsAdapter(Activity context) {

		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public StarNewsModel getItem(int position) {
		// Returns null for a position at or beyond the list size instead of throwing, and getView
		// then skips binding that row.
		return mData != null && mData.size() > position ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The old list is cleared before the reference is replaced, so any other holder of that same
	 * list object sees it emptied.
	 */
	public void updateData() {
		if (mData != null) {
			mData.clear();
		}
		mData = StarDataController.getInstance().cloneNewsList();
		this.notifyDataSetChanged();
	}

	/**
	 * provide processing way in different source data
	 * 
	 * @param holder
	 * @param item
	 */
	protected void processDifferent(MsgViewHolder holder, MsgItem item) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vw_star_news_item, null);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
			holder.mTime = (TextView) convertView.findViewById(R.id.tv_info_time);
			holder.mContent = (TextView) convertView.findViewById(R.id.tv_info_content);
			holder.mDiscuss = (TextView) convertView.findViewById(R.id.tv_news_discuss);
			holder.mLayout = convertView.findViewById(R.id.ll_info_content);
			holder.mInfoPic = (ImageView) convertView.findViewById(R.id.iv_info_image);
			holder.mInfoPicShow = (ImageView) convertView.findViewById(R.id.iv_info_image_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StarNewsModel item = getItem(position);
		if (item != null) {
			holder.mContent.setText(Utils.parseHtml(item.getSubContent()));
			// Shows the integer ViewUtils.parseInt yields from the count rather than the raw count
			// string.
			holder.mDiscuss.setText(Integer.valueOf(ViewUtils.parseInt(item.getCommentsCount())).toString());
			ViewUtils.setTextView(holder.mTitle, item.getTitle());
			ViewUtils.setTextView(holder.mTime, Utils.Format_BIRTH.format(ViewUtils.parseLong(item.getNewsTime())));
			// Both branches set visibility because a recycled row may still carry the previous
			// item's image state.
			if (Utils.isEmpty(item.getImage())) {
				ViewUtils.setViewState(holder.mInfoPic, View.GONE);
			} else {
				ViewUtils.setViewState(holder.mInfoPic, View.VISIBLE);
				ViewHelper.loadImage(holder.mInfoPic, item.getImage(), 12);
			}

			// A new listener is made on every bind so a recycled row opens the item it now shows,
			// not the one it was first built for.
			ItemClickListener listener = new ItemClickListener(item, position);
			ViewUtils.setClickListener(holder.mLayout, listener);
		}
		return convertView;
	}

	private class ItemClickListener implements View.OnClickListener {
		private StarNewsModel mItem;

		public ItemClickListener(StarNewsModel item, int pos) {
			mItem = item;
		}

		@Override
		public void onClick(View v) {
			if (v != null) {
				switch (v.getId()) {
				case R.id.ll_info_content:
					Intent intent = new Intent();
					intent.setClass(mContext, StarNewsDetailActivity.class);
					// putExtra accepts the model only because StarNewsModel is Serializable or
					// Parcelable; it travels under the key CONTENT_ITEM with request code 20,
					// which the hosting Activity receives back in its result callback.
					intent.putExtra("CONTENT_ITEM", mItem);
					mContext.startActivityForResult(intent, 20);
					break;
				case R.id.iv_info_image_show:
					String url = mItem.getImage();
					if (!Utils.isEmpty(url)) {
						ImageShowActivity.showImage(mContext, url);
					}
					break;
				}
			}
		}
	}

	class ViewHolder {
		TextView mTitle;
		TextView mTime;
		TextView mContent;
		TextView mDiscuss;
		View mPicLayout;
		View mLayout;
		ImageView mInfoPic;
		ImageView mInfoPicShow;
	}

}
