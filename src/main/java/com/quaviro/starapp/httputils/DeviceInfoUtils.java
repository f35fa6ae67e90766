/*
 * Builds the three identifiers sent as request headers, once per process. The app id is kept as
 * given. Device-Id is a hash of the IMEI, or of the Wi-Fi MAC address when there is no IMEI.
 * Device-V Base64-encodes the OS, OS version, screen size and channel. The private constructor
 * writes these into static fields, so getDeviceInfo must run before the static getters, which
 * otherwise return empty strings. Later getDeviceInfo calls return the first instance and ignore
 * their arguments.
 */
package com.quaviro.starapp.httputils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.Base64;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.StringUtils;

public class DeviceInfoUtils {

	private static DeviceInfoUtils mDeviceInfoUtils;

	/**
	 * Static and empty until the constructor runs; HttpRequestHelper reads them through the
	 * getters for every request.
	 */
	private static String appId = "";
	private static String deviceId = "";
	private static String deviceV = "";

	public static String getAppId() {
		return appId;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getDeviceV() {
		return deviceV;
	}

	public static String logString() {
		String appIdPart = "App-Id:" + appId;
		String deviceIdPart = ",Device-Id:" + deviceId;
		String deviceVPart = ",Device-V:" + deviceV;

		return appIdPart + deviceIdPart + deviceVPart;
	}

	private DeviceInfoUtils(String appId, String channelId) {
		DeviceInfoUtils.appId = appId;
		DeviceInfoUtils.deviceId = generateDevice_Id();
		DeviceInfoUtils.deviceV = generateDevice_V(channelId);
	}

	public static DeviceInfoUtils getDeviceInfo(String appId, String channelId) {
		if (mDeviceInfoUtils == null) {
			mDeviceInfoUtils = new DeviceInfoUtils(appId, channelId);
		}
		return mDeviceInfoUtils;
	}

	/**
	 * app_id前5位 + deviceId 做 md5 加密
	 * 
	 * @return
	 */
	public static String getXmppDeviceToken() {
		// Hashes the first five characters of the app id followed by the Device-Id; substring(0,
		// 5) needs an app id at least five characters long.
		return StringUtils.getMD5(getAppId().substring(0, 5) + getDeviceId());
	}

	/**
	 * @return device_Id：由设备的IMEI或者MAC地址生成。<BR/>
	 * 注意：此函数需要用户授予 android.permission.READ_PHONE_STATE 和android.permission.ACCESS_WIFI_STATE权限
	 */
	private String generateDevice_Id() {
		TelephonyManager tm = (TelephonyManager) UtilsHelper.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		String imeiMD5;
		// An empty IMEI falls back to the MAC address of the current Wi-Fi connection.
		if (StringUtils.isEmpty(imei)) {
			WifiManager wifi = (WifiManager) UtilsHelper.getContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			LogUtil.i("info.getMacAddress():" + info.getMacAddress());
			imeiMD5 = StringUtils.getMD5(info.getMacAddress());
		} else {
			LogUtil.i("imei:" + imei);
			// An all-zero IMEI is replaced by a fixed string before hashing, so every such device
			// gets the same Device-Id.
			if (imei.equals("000000000000000")) {
				imei = "123456789123456";
			}
			imeiMD5 = StringUtils.getMD5(imei);
		}
		return imeiMD5;

	}

	/**
	 * 由系统、系统版本、分辨率和渠道号生成 Device-V
	 * @return
	 */
	private String generateDevice_V(String channelId) {
		DisplayMetrics dm = UtilsHelper.getContext().getResources()
				.getDisplayMetrics();
		int screenWidthPixels = dm.widthPixels;
		int screenHeightPixels = dm.heightPixels;
		// Example: a 1080 by 1920 screen gives "1080*1920".
		String p_rn = screenWidthPixels + "*" + screenHeightPixels;

		String os = StringUtils.markStr("Android");
		String ov = StringUtils.markStr(Build.VERSION.RELEASE);

		// Parts are joined with underscores in the order os, ov, size, channel; os and ov go
		// through StringUtils.markStr first, while the size and channelId do not.
		String source = os + "_" + ov + "_" + p_rn + "_" + channelId;
		// 将源字串转成UTF-8
		byte[] utf8Bytes = StringUtils.getUTF8(source).getBytes();
		// 对字串进行基于Base64的编码
		String devideV = Base64.encodeToString(utf8Bytes, 2);
		return devideV;
	}

}
