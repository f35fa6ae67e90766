/*
 * Keeps a paged list of recharge records for an adapter. getPayment starts from offset 0 with task
 * 173, and getMorePayment continues from mRecordsOffset with task 174. onTaskFinish replaces or
 * appends rows, then moves the offset to the list size. Results always reach the activity listener
 * afterwards, even when handling throws.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.database.RechargeRecordModel;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;

public class RechargeRecordsHelper implements ITaskListener
{
	/** 
	* 充值记录 
	*/  

	private ITaskListener mActListener;
	
	/** 充值记录偏移量 */
	private int mRecordsOffset= 0;
	/** 历史 */
	private ArrayList<RechargeRecordModel> mRecords= new ArrayList<RechargeRecordModel>();
	
	
	 /**
	  * The Context argument is not stored; each request takes its own context.
	  */
	 public RechargeRecordsHelper(Context mContext,ITaskListener actListener)
	{
		this.mActListener = actListener;
		
	}
	/**
	 * 充值记录
	 */
	public int adapterDataSize()
	{
		return mRecords != null ? mRecords.size() : 0;
	}

	public RechargeRecordModel adapterItem(int position)
	{
		// A position at or past the end gives null.
		if (mRecords != null && mRecords.size() > position)
		{
			return mRecords.get(position);
		}
		return null;
	}
	
	public void release()
	{
		mRecords.clear();
	}
	
	public void getPayment(Context context, int payid)
	{
		mRecordsOffset = 0;
		TaskHelper.downPaymentList(context, this, 173,mRecordsOffset, payid);
	}
	
	public void getMorePayment(Context context, int payid)
	{
		TaskHelper.downPaymentList(context, this, 174,mRecordsOffset,payid);
	}
	

	
	/**
	 * Replace mode clears first, and rows equal to existing ones are skipped, so the offset counts
	 * only distinct rows; 10 kept plus a page of 10 with 3 repeats gives offset 17.
	 */
	@SuppressWarnings("unchecked")
	private void updateList(ArrayList<RechargeRecordModel> olditems, ArrayList<RechargeRecordModel> items, boolean add)
	{
		if (!add)
		{
			olditems.clear();
		}
		if (items != null && items.size() > 0)
		{
			for (RechargeRecordModel temp : items)
			{
				if (!olditems.contains(temp))
				{
					olditems.add(temp);
				}
			}
		}
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskFinish(int result, int taskType, Object obj)
	{
		try
		{
			if (result == 0)
			{
				ArrayList<RechargeRecordModel> items = (ArrayList<RechargeRecordModel>) obj;
				switch (taskType)
				{
					case 173:
						/** 完成刷新充值记录 */
						updateList(mRecords, items, false);
						mRecordsOffset = mRecords.size();
						break;
					case 174:
						/** 完成加载更多充值记录 */
						updateList(mRecords, items, true);
						mRecordsOffset = mRecords.size();
						break;
					default:
						break;
				}
				// The listener receives obj after this clear, so rows should be read through
				// adapterItem.
				items.clear();
			}
		}
		catch (Exception e)
		{
			LogUtil.e(e.getMessage());
		}
		finally
		{
			mActListener.onTaskFinish(result, taskType, obj);
		}

	}
	

}
