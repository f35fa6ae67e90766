/*
 * Province and city picker. The constructor loads provinces.xml from assets into a static map
 * shared by all instances. The first showDialog call builds an AlertDialog with two wheels, and
 * each call then selects the given province and city. Turning the province wheel refills the city
 * wheel. OK passes "province city" to the listener, and cancel reports canceled with null.
 */
package com.quaviro.fangarden.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.quaviro.fangarden.common.R;
import com.quaviro.tools.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PositionDialog
{
	private Context			mContext;
	private AlertDialog		mDialog;
	
	private WheelView		mProvinceWheel;
	private WheelView		mCityWheel;

	private MyAlertListener	mListener;
	private String			mTitle;
	private View			mContentView;
	
	/**
	 * Keys and city entries keep the SPACE padding added by ProvincesParser, so lookups wrap names
	 * the same way and results are trimmed before use.
	 */
	private static LinkedHashMap<String, ArrayList<String>> posMap = null;
	
	private static ArrayList<String> mProvinces;
	
	public void setListener(MyAlertListener listener)
	{
		mListener = listener;
	}
	
	public PositionDialog(Context context)
	{
		mContext = context;
		mTitle = mContext.getString(R.string.dlg_title);
		
		// Loading happens once per process. If the asset cannot be opened, posMap stays null and
		// the next constructor tries again.
		if(posMap == null)
		{
			try
			{
				InputStream is = context.getAssets().open("provinces.xml");
				posMap = new ProvincesParser().parser(is);
				mProvinces = new ArrayList<String>(posMap.keySet());
			}catch(IOException e)
			{
				LogUtil.e(String.valueOf(e.getMessage()));
			}
		}
	}
	
	public void showDialog(String prov, String city)
	{
		if(mDialog==null || !mDialog.isShowing())
		{
			if(mDialog==null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				mContentView = LayoutInflater.from(mContext).inflate(R.layout.dlg_select_position, null);
				mProvinceWheel = (WheelView) mContentView.findViewById(R.id.wheel_province);
				mProvinceWheel.setAdapter(new ArrayWheelAdapter<String>(mProvinces));
				
				mProvinceWheel.addChangingListener(new OnWheelChangedListener() 
				{
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) 
					{
						// An empty city becomes eight spaces, which normally matches no entry, so
						// the city wheel resets to its first item.
						updateCityWheelView(newValue, "");
					}
				});
				
				mCityWheel = (WheelView) mContentView.findViewById(R.id.wheel_city);
				
				builder.setTitle(mTitle).setView(mContentView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if (mListener != null) 
						{
							String temp_p = mProvinceWheel.getAdapter().getItem(mProvinceWheel.getCurrentItem()).trim();
							String temp_c = mCityWheel.getAdapter().getItem(mCityWheel.getCurrentItem()).trim();
							// trim strips the padding, so entries "    A    " and "    B    "
							// produce "A B".
							mListener.onResult(false, temp_p + " " + temp_c);
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int id) 
					{
						if (mListener != null) 
						{
							mListener.onResult(true, null);
						}
						dialog.cancel();
					}
				});
				mDialog = builder.create();
			}
			mDialog.show();
			// The name is padded to match the map keys, and an unknown province falls back to
			// index 0.
			int pIndex = mProvinces.indexOf(ProvincesParser.SPACE+prov+ProvincesParser.SPACE);
			pIndex = pIndex==-1 ? 0 : pIndex;
			mProvinceWheel.setCurrentItem(pIndex);
			
			// Loads the cities for the chosen province and selects the requested city, falling
			// back to the first.
			updateCityWheelView(pIndex, city);
		}
	}
	
	private void updateCityWheelView(int newValue, String city)
	{
		ArrayList<String> curCities = posMap.get(mProvinces.get(newValue));
		mCityWheel.setAdapter(new ArrayWheelAdapter<String>(curCities));
		
		int index = curCities.indexOf(ProvincesParser.SPACE+city+ProvincesParser.SPACE);
		index = index==-1 ? 0 : index;
		mCityWheel.setCurrentItem(index);
	}

	public interface MyAlertListener
	{
		public void onResult(boolean canceled, Object result);
	}
}
