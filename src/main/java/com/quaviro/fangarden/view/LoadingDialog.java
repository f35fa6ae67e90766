/*
 * Wraps one lazily created ProgressDialog. showDialog creates it on first use, sets the given
 * message (or the default waiting string when the message is empty), and shows it. dismiss hides
 * it only if it is showing.
 */
package com.quaviro.fangarden.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.quaviro.fangarden.common.R;
import com.quaviro.tools.utils.Utils;

public class LoadingDialog
{
	private Context			mContext;
	private ProgressDialog	mDialog;
	private String			mMsg;
	
	public LoadingDialog(Context context)
	{
		mContext = context;
		
		mMsg = mContext.getString(R.string.waiting);
	}
	
	public void showDialog()
	{
		showDialog(null);
	}
	
	public void showDialog(String msg)
	{
		// While the dialog is visible, a new message passed here is ignored.
		if(mDialog==null || !mDialog.isShowing())
		{
			if(mDialog==null)
				mDialog = new ProgressDialog(mContext);
			if(!Utils.isEmpty(msg))
			{
				mDialog.setMessage(msg);
			}
			else
			{
				mDialog.setMessage(mMsg);
			}
			if(!mDialog.isShowing())
			{
				mDialog.show();
			}
		}
	}
	
	public void dismiss()
	{
		if(mDialog!=null && mDialog.isShowing())
		{
			mDialog.dismiss();
		}
	}
}
