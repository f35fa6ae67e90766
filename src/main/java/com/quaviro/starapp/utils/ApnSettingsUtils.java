/*
 * Reads and changes the device's APN settings through the telephony carriers content provider, and
 * infers whether the active connection uses the WAP proxy. addAPN inserts a fixed entry pointing
 * at WAP_PROXY, changeCurrentAPN selects the preferred entry by row id, and currentAPN reports the
 * current APN name.
 */
package com.quaviro.starapp.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Proxy;
import android.net.Uri;

import com.quaviro.tools.utils.Utils;

public class ApnSettingsUtils
{

	public static final Uri	APN_TABLE_URI			= Uri.parse("content://telephony/carriers");
	public static final Uri	PREFERRED_APN_URI		= Uri.parse("content://telephony/carriers/preferapn");
	public static final Uri	CURRENT_APN_URI			= Uri.parse("content://telephony/carriers/current");
	public static final String WAP_PROXY = "10.0.0.172";
	public static void addAPN(Context pContext)
	{
		ContentResolver resolver = pContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("name", "音悦Tai 3GWAP设置");
		values.put("apn", "3gwap");
		values.put("numeric", "46001");
		values.put("mcc", "460");
		values.put("mnc", "01");
		values.put("proxy", WAP_PROXY);
		values.put("port", "80");
		values.put("authtype", "PAP");
		values.put("type", "default");
		values.put("current", 1);
		// Insert failures, such as a denied write to the provider, are printed and swallowed, so
		// callers get no signal that nothing was added.
		try
		{
			resolver.insert(APN_TABLE_URI, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void changeCurrentAPN(Context pContext, String _id)
	{
		ContentResolver resolver = pContext.getContentResolver();
		ContentValues values = new ContentValues();
		// The preferred-APN row is switched by writing the carrier row _id into apn_id.
		values.put("apn_id", _id);
		try
		{
			resolver.update(PREFERRED_APN_URI, values, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String currentAPN(Context pContext)
	{
		String apn = "";
		// When Utils.hasJellyBean holds, the APN is inferred from the default proxy host. A host
		// containing WAP_PROXY gives "3gwap", and anything else, including no proxy, gives
		// "3gnet".
		if (Utils.hasJellyBean())
		{
			String proxyStr = Proxy.getDefaultHost();
			if (Utils.isEmpty(proxyStr) || !proxyStr.trim().contains(WAP_PROXY))
				apn = "3gnet";
			else
				apn = "3gwap";

		}
		else
		{
			try
			{
				Cursor cursor = pContext.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
				// If several rows come back, the last row's apn value is returned; no rows leave
				// the empty string.
				while (cursor != null && cursor.moveToNext())
				{
					cursor.getString(cursor.getColumnIndex("_id"));
					apn = cursor.getString(cursor.getColumnIndex("apn"));
				}
				if (null != cursor)
				{
					cursor.close();
				}
			}
			catch (Exception e)
			{
				apn = "";
			}
		}
		return apn;
	}

}
