/*
 * Backs a list of account uids, drawing each row with the nickname FileController gives for that
 * uid and an online marker for the uid that came first in the constructor's list. When the flag is
 * on, a row's delete icon toggles its uid in a pending selection. The arrow of a selected row then
 * moves that uid out of the shown list into a delete list. deletDate clears stored user data and
 * the cached Sina and Tencent tokens for every uid gathered there, and clearDeletList empties that
 * set.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.weibo.sdk.android.api.util.TencentUtil;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.LocationInfo;
import com.quaviro.tools.openshare.ShareConfig;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;

/**
 * 帐号列表
 * */
public class AccountAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * This is the caller's ArrayList itself, not a copy, so removals made by a row's arrow button
	 * change the caller's list too.
	 */
	private ArrayList<String> list = null;
	/**
	 * Uids confirmed for removal; the list is created on the first getView, so clearDeletList and
	 * deletDate do nothing before any row has been drawn.
	 */
	private ArrayList<String> deletList;
	private LayoutInflater mInflater;

	private boolean flag = false;
	/**
	 * Uids whose delete icon has been tapped but not yet confirmed by the arrow; each uid appears
	 * at most once because the delete-icon handler removes an existing entry instead of adding it
	 * again.
	 */
	private ArrayList<String> tempUidArray = null;
	private final int MAX_NAME = 10;
	private ArrayList<LocationInfo> mItems;
	/**
	 * Set only from the constructor's first element; setList leaves it unchanged.
	 */
	private String loginUid = null;

	public AccountAdapter(Context context, ArrayList<String> valueList) {
		mContext = context;
		list = valueList;
		mInflater = LayoutInflater.from(mContext);
		tempUidArray = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			loginUid = list.get(0);
		}
		LogUtil.i("数组的长度" + (list != null ? list.size() : 0));
	}

	public void clearDeletList() {
		if (deletList != null) {
			deletList.clear();
		}

	}

	/**
	 * Long.parseLong converts each uid for the Sina token reset, so a uid that isn't a decimal
	 * long throws NumberFormatException and stops the loop part way through.
	 */
	public void deletDate() {
		if (deletList != null) {
			for (int i = 0; i < deletList.size(); i++) {
				FileController.getInstance().clearUserInfo(deletList.get(i));
				// 清楚新浪微博缓存信息
				ShareConfig.setSina_token(null);
				FileController.getInstance().putSinaAccessToken("", "", "",
						Long.parseLong(deletList.get(i)));
				// 清楚腾讯微博缓存信息：
				TencentUtil.clearSharePersistent(mContext);
			}
		}
	}

	// 刷新list
	public void setList(ArrayList<String> valueList) {
		// Only swaps the backing list; the caller must call notifyDataSetChanged to redraw.
		list = valueList;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return (list != null ? list.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (list != null && list.size() > position ? list.get(position)
				: null);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (deletList == null) {
			deletList = new ArrayList<String>();
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vw_account_item, null);
			holder = new ViewHolder();
			holder.mDeleteIcon = (ImageView) convertView
					.findViewById(R.id.iv_delete_account);
			holder.mAdminister = (TextView) convertView
					.findViewById(R.id.tv_account);
			holder.mArrowIcon = (ImageView) convertView
					.findViewById(R.id.iv_arrows);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still carry the previous row's removal listener, so it is cleared
		// before this row's state decides whether it gets one.
		holder.mArrowIcon.setOnClickListener(null);
		holder.mArrowIcon.setClickable(false);
		if (isFlag()) {
			holder.mDeleteIcon.setVisibility(View.VISIBLE);
			// Each non-matching entry resets the icons to the unselected look, while a match sets
			// the selected look and breaks, so a selected row keeps that look wherever its uid
			// sits in tempUidArray.
			for (int j = 0; j < tempUidArray.size(); j++) {
				int temp = j;
				LogUtil.i("position=" + position + ","
						+ list.get(position));
				LogUtil.i("tempUidArray[" + j + "]" + tempUidArray.get(j));
				if (list.get(position).equals(tempUidArray.get(j))) {

					holder.mDeleteIcon.setImageResource(R.drawable.account_delete_btn);
					holder.mArrowIcon.setImageResource(R.drawable.account_remove_selector);
					holder.mArrowIcon.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Moves the uid into deletList, drops it from the shown list and from
							// the selection, then redraws.
							deletList.add(list.get(position));
							list.remove(list.get(position));
							tempUidArray.remove(tempUidArray.get(temp));
							notifyDataSetChanged();
						}
						
					});
					
					break;
				} else {
					holder.mDeleteIcon.setImageResource(R.drawable.account_delete_no_btn);
					holder.mArrowIcon.setImageResource(R.drawable.account_arrow);
				}
			}
			if (tempUidArray.size() == 0) {
				holder.mDeleteIcon
						.setImageResource(R.drawable.account_delete_no_btn);
				holder.mArrowIcon.setImageResource(R.drawable.account_arrow);
			}
		} else {
			
			holder.mDeleteIcon.setVisibility(View.GONE);
			holder.mArrowIcon.setImageResource(R.drawable.account_arrow);
		}
		// 去除list的为空
		if (list != null) {
			if (list.get(position) != null) {
				String nickName = FileController.getInstance()
						.getAccountAdmin(list.get(position));
				holder.mAdminister.setText(nickName);
			}
			if (loginUid == list.get(position)) {
				holder.mAdminister
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								0,
								R.drawable.account_online,
								0);
			}else{
				holder.mAdminister.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

		}
		// Toggles this row's uid in tempUidArray: with an empty selection, tapping row "1001" adds
		// it; tapping again finds it, removes it and sets temp to 1 so it is not added back.
		holder.mDeleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int temp = 0;
				for (int i = 0; i < tempUidArray.size(); i++) {
					if (tempUidArray.get(i).equals(list.get(position))) {
						tempUidArray.remove(tempUidArray.get(i));
						temp++;
						break;
					}

				}
				if (temp == 0) {
					tempUidArray.add(list.get(position));
				}
				notifyDataSetChanged();
			}

		});
		return convertView;
	}

	private class ViewHolder {
		public ImageView mDeleteIcon = null;
		public TextView mAdminister = null;
		public ImageView mArrowIcon = null;
	}

}
