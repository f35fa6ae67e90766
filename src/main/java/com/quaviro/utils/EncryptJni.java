package com.quaviro.utils;

/**
 * Java wrapper over the native "Encrypt" library. Every method returns the native result
 * unchanged, and no argument is checked in Java.
 */
public class EncryptJni {
	static {
		// Runs once when the class loads. If the library is missing, the first use of this class
		// throws instead of returning.
		System.loadLibrary("Encrypt");
	}

	/**
	 * @param key
	 *            - 密钥
	 * @param url
	 *            - 地址
	 * @param time
	 *            - 时间
	 */
	public static String encrypt(String key, String url, String time) {
		return encrypt_jni(key, url, time);
	}

	/**
	 * @param uid
	 *            - 用户ID
	 * @param aid
	 *            - 应用ID
	 * @param phone
	 *            - 手机号
	 */
	public static String encryptCode(String uid, String aid, String phone) {
		return encryptCode_jni(uid, aid, phone);
	}

	private static native String encrypt_jni(String key, String url, String time);

	private static native String encryptCode_jni(String uid, String aid, String phone);

}
