/*
 * Gathers device and network facts into static fields and turns them into a URL-encoded JSON
 * object behind the prefix "deviceinfo=". That string forms the query of the subscription web view
 * URL. The private constructor, reached once per process through getDeviceInfo(String, String),
 * fills screen size, channel, app id, device uid, carrier code and network type. getDeviceInfo()
 * only reads those fields and never refreshes them. The device uid is saved through
 * FileController, so later runs reuse it.
 */
package com.quaviro.starapp.httputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.OrderController;
import com.quaviro.starapp.utils.ApnSettingsUtils;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.StringUtils;
import com.quaviro.tools.utils.Utils;
import com.quaviro.utils.YytJni;

public class DeviceInfoUtilsV1 {
	
	/**
	 * Public network labels returned by getAs; for one carrier, the two private 3G labels below
	 * replace NETWORK_TYPE_CDMA.
	 */
	public static final String NETWORK_TYPE_NONE   = StringUtils.markStr("NONE");
	public static final String NETWORK_TYPE_WIFI   = StringUtils.markStr("WIFI");
	public static final String NETWORK_TYPE_CDMA   = StringUtils.markStr("3G");
	public static final String NETWORK_TYPE_GPRS   = StringUtils.markStr("GPRS");
	
	private static final String NETWORK_TYPE_3GWAP= Utils.markStr("3GWAP");
	private static final String NETWORK_TYPE_3GNET= Utils.markStr("3GNET");
	/**
	 * Carrier code compared in getAs against the cached first five characters of the subscriber
	 * id.
	 */
	private static final String UNICOM_CARRIER = Utils.markStr("46001");
	private static final String HEAD = "deviceinfo=";
	
	private static DeviceInfoUtilsV1 mDeviceInfoUtils;
	
	//下面的参数均是string类型
	private static String os = StringUtils.markStr("Android"); //操作系统信息
	private static String ov = StringUtils.markStr(Build.VERSION.RELEASE); //操作系统版本 
	/**
	 * rn, cr, as, uid, clid and aid stay null until the constructor runs, and StringBuilder
	 * appends a null as the text null; os, ov and dn are filled when the class loads.
	 */
	private static String rn; //分辨率
	private static String dn = StringUtils.markStr(Build.MODEL); //设备型号
	private static String cr; //运营商信息
	private static String as; //网络类型
	private static String uid;//用户唯一标示
	private static String clid;//渠道号
	
	private static String aid; //应用信息
	
	private DeviceInfoUtilsV1(String appId, String channelId){
		// Screen size goes into rn as width*height; for example, a 720 by 1280 display gives
		// "720*1280", which is then wrapped by markStr.
		DisplayMetrics dm = UtilsHelper.getContext().getResources().getDisplayMetrics();
		int screenWidthPixels = dm.widthPixels;
		int screenHeightPixels = dm.heightPixels;
		rn = StringUtils.markStr(screenWidthPixels + "*" + screenHeightPixels);
		clid = channelId;
		aid = StringUtils.markStr(appId);
		uid = getUid();
		cr = getCr();
		as = getAs();
	}
	
	/**
	 * Only the first call's appId and clid take effect; later calls return the same instance.
	 */
	public static DeviceInfoUtilsV1 getDeviceInfo(String appId, String clid) {
		if (mDeviceInfoUtils == null) {
			mDeviceInfoUtils = new DeviceInfoUtilsV1(appId, clid);
		}
		return mDeviceInfoUtils;
	}
	
	/**
	 * @Title: getCR
	 * @return
	 */
	public static String getCr() {
		// Computed once. The first call sets cr to the marked "00000", then replaces it with the
		// first five characters of the subscriber id when one exists; any exception from the
		// lookup keeps the default. Later calls return the cached value.
		if(StringUtils.isEmpty(cr)){
			cr = StringUtils.markStr("00000");
			try {
				TelephonyManager tm = (TelephonyManager) UtilsHelper.getContext().getSystemService(Context.TELEPHONY_SERVICE);  
				if(!StringUtils.isEmpty(tm.getSubscriberId())){
					cr = StringUtils.markStr(tm.getSubscriberId().substring(0, 5));
				}
			} catch (Exception e) {
			}
		}
		return cr;
	}
	
	/**
	 * 
	* @Title: getAs 
	* @return
	 */
	public static String getAs(){
		as = NETWORK_TYPE_NONE;
		
		// Starts from NETWORK_TYPE_NONE and writes the result to the static as field as well as
		// returning it. Connected Wi-Fi takes priority; otherwise a connected mobile link is
		// labeled by generation and then, for UNICOM_CARRIER, by APN suffix.
		Context context=UtilsHelper.getContext();

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		ConnectivityManager cnnm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cnnm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED){
			as = NETWORK_TYPE_WIFI;
		}else if(cnnm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cnnm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED){ 
			
			int asCode = tm.getNetworkType();
			// An unknown type code, or any code up to NETWORK_TYPE_EDGE, counts as GPRS; higher
			// codes count as 3G. For example, NETWORK_TYPE_UMTS is above EDGE, so it maps to
			// NETWORK_TYPE_CDMA.
			if(asCode == TelephonyManager.NETWORK_TYPE_UNKNOWN || asCode<=TelephonyManager.NETWORK_TYPE_EDGE)
				as = NETWORK_TYPE_GPRS;
			else
				as = NETWORK_TYPE_CDMA;
			

			// For this carrier the APN suffix overrides the generation label: a name ending in
			// "net" gives 3GNET, one ending in "wap" gives 3GWAP, and any other keeps the earlier
			// label.
			if (UNICOM_CARRIER.equals(getCr())) {
				String apnString = ApnSettingsUtils.currentAPN(context);
				if(apnString.endsWith("net"))
				{
					as = NETWORK_TYPE_3GNET;
				}
				if(apnString.endsWith("wap"))
				{
					as = NETWORK_TYPE_3GWAP;
				}
			}
		}
			return as;
	}
	
	/**
	 * 
	* @Title: getUid 
	* @return
	 */
	public static String getUid(){
		// A stored uid is reused, so the value stays the same across runs. Only when none is
		// stored is one derived, the same way DeviceInfoUtils derives Device-Id, and then saved.
		String uid = FileController.getInstance().getUid();
		if(Utils.isEmpty(uid))
		{
			TelephonyManager tm = (TelephonyManager) UtilsHelper.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String imeiMD5;
			if(StringUtils.isEmpty(imei)){
				WifiManager wifi = (WifiManager) UtilsHelper.getContext().getSystemService(Context.WIFI_SERVICE); 
				WifiInfo info = wifi.getConnectionInfo();
				LogUtil.i("info.getMacAddress():" + info.getMacAddress());
				imeiMD5 = StringUtils.getMD5(info.getMacAddress());
			}else{
				LogUtil.i("imei:" + imei);
				if (imei.equals("000000000000000")) {
					imei = "123456789123456";
				}
				imeiMD5 = StringUtils.getMD5(imei);
			}
			uid = imeiMD5;
			FileController.getInstance().putUid(uid);
		}
		return uid;
	 }
	
	/**
	 * 
	* @Title: getDeviceInfo 
	* @return
	 */
	public static String getDeviceInfo(){
		StringBuilder str = new StringBuilder();
		
		// Values are appended without escaping. Every field except clid has passed through a
		// markStr call; uid only at this point.
		str.append("").append("{\"aid\":").append(aid).append(",\"os\":").append(os).append(",\"ov\":").append(ov)
		.append(",\"rn\":").append(rn).append(",\"dn\":").append(dn).append(",\"cr\":").append(cr).append(",\"as\":")
		.append(as).append(",\"uid\":").append(StringUtils.markStr(uid)).append(",\"clid\":").append(clid).append("}");
		
		LogUtil.e("getDeviceInfo:" + str.toString());
		
		// The whole JSON text is URL-encoded by Uri.encode and prefixed with "deviceinfo=", so it
		// can stand directly as a query parameter.
		return HEAD + Uri.encode(str.toString());
	}
	
	/**
	 * check if is unicom net
	 * @Title: isUnicomNetNum 
	 */
	public static boolean isUnicomNetNum() {
		// Unlike getCr, this reads the subscriber id fresh on each call and caches nothing; a
		// missing id leaves "00000", which does not match.
		String cr = "00000";
		boolean result = false;
		TelephonyManager tm = (TelephonyManager) UtilsHelper.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (!Utils.isEmpty(tm.getSubscriberId())) {
			cr = tm.getSubscriberId().substring(0, 5);
		}
		if ("46001".equals(cr)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 获取运营商
	* @Title: getMobilePlatform 
	* @return
	 */
	public static String getMobilePlatform(){
		// Maps the SIM operator code to a carrier label; a null or unlisted code returns the empty
		// string.
		TelephonyManager telManager = (TelephonyManager) UtilsHelper.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getSimOperator();
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
				return "chinamobile"; // 中国移动
			} else if (operator.equals("46001")) {
				return "chinaunicome"; // 中国联通
			} else if (operator.equals("46003")) {
				return "chinatelecom"; // 中国电信
			}
		}
		return "";
	}
	
	/**
	 * 获取unikey
	 * @return
	 */
	public static String getUnikey(){
		String deviceUid = getUid();
		// The unikey comes from the device uid through a native call, so it stays stable for as
		// long as that saved uid does.
		String unikey = YytJni.encryptGetUnikeyJni(deviceUid);
		return unikey;
	}
	
	/**
	 * 获取本机电话号码
	 * @return
	 */
	public static String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) UtilsHelper.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// An empty line number, or one that fails checkMobileType, gives the empty string.
			String tel = tm.getLine1Number();
			if (!Utils.isEmpty(tel)) {
				String s = checkMobileType(tel);
				Log.d("getLocalPhoneNumber", s);
				return s;
			} else {
				Log.d("getLocalPhoneNumber", "can not getLocalPhoneNumber!");
			}
		}
		return "";
	}
	
	/**
	 * Keeps the last 11 characters and validates them with UtilsHelper.phoneCheck; for example, a
	 * 14-character input loses its first three characters. Input shorter than 11 characters, or
	 * failing the check, returns the empty string.
	 */
	public static String checkMobileType(String mobile) {
		String mobile1 = "";
		if (mobile.length() < 11) {
			return "";
		} else {
			mobile1 = mobile.substring(mobile.length() - 11, mobile.length());
			if (!UtilsHelper.phoneCheck(mobile1)) {
				mobile1 = "";
			}
		}
		return mobile1;
	}
	
	//进行定购的webview
	public static String getWebViewUrl(String access_token){
		String phone = OrderController.getInstance().getMobileEntity().getPhone();
		StringBuilder sBuider = new StringBuilder();
		// The stored order flag chooses between HttpUtils.URL_ORDER_HOST and a fixed host; both
		// get the same path and device info query.
		boolean order = FileController.getInstance().getOrder();
		if(order){
			sBuider.append(HttpUtils.URL_ORDER_HOST)
					.append("product/subscribe_view").append("?").append(DeviceInfoUtilsV1.getDeviceInfo());
		}else{
			sBuider.append("http://sapi.example/")
					.append("product/subscribe_view").append("?").append(DeviceInfoUtilsV1.getDeviceInfo());
		}
		// addParam skips empty values, so a missing token or phone number leaves out its key
		// entirely; the product id is always 3.
		sBuider = addParam(sBuider, "&access_token=", access_token);
		sBuider = addParam(sBuider, "&productId=", String.valueOf(3));
		sBuider = addParam(sBuider, "&localphone=", getPhoneNumber());
		sBuider = DeviceInfoUtilsV1.addParam(sBuider, "&netPhone=", phone);
		String urlStr = sBuider.toString();
		LogUtil.i("WebView的定购的url"+urlStr);
		return urlStr;
	}
	
	/**
	 * Appends the key and URL-encoded value only when the value is non-empty, and returns the same
	 * builder so callers can reassign or chain it.
	 */
	private static StringBuilder addParam(StringBuilder url, String key, String value) {
		if (!Utils.isEmpty(value))
			url.append(key).append(Uri.encode(value));
		return url;
	}
}
