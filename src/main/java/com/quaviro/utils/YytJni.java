package com.quaviro.utils;

/**
 * Public wrappers over the native methods of the "yyt-jni" library. Each one passes its arguments
 * through in the same order and returns the native string as it is.
 */
public class YytJni {
	/**
	 * 全局静态共享库
	 */
	static {
		// Loaded in the static initializer, so no wrapper can reach a native method before the
		// library is bound. A load failure surfaces on the first access to the class.
		System.loadLibrary("yyt-jni");
	}

	/**
	 * @param uid
	 *            - userid
	 * @param aid
	 *            - appid
	 * @param phone
	 *            - 手机号
	 */
	public static String encryptYytCodeJni(String uid, String aid, String phone) {
		return encryptYytCode(uid, aid, phone);
	}

	/**
	 * @param uid
	 *            - userid
	 * @param aid
	 *            - appid
	 * @param phone
	 *            - 手机号
	 */
	public static String encryptStarOrderCodeJni(String uid, String aid, String phone) {
		return encryptStarOrderCode(uid, aid, phone);
	}

	/**
	 * @param uid
	 *            - userid
	 */
	public static String encryptGetUnikeyJni(String uid) {
		return encryptGetUnikey(uid);
	}

	/**
	 * @param channelId
	 * @param productId
	 * @param uid
	 * @param appid
	 */
	public static String encryptSMSOrderJni(String channelId, String productId, String uid, String appid) {
		return encryptSMSOrder(channelId, productId, uid, appid);
	}

	/**
	 * @param appId
	 *            - appid
	 * @param uid
	 *            - 用户id
	 */
	public static String encryptPulseOnJni(String appId, String uid) {
		return encryptPulseOn(appId, uid);
	}

	/**
	 * native声明各种方法
	 */
	private static native String encryptYytCode(String uid, String aid, String phone);

	private static native String encryptStarOrderCode(String uid, String aid, String phone);

	private static native String encryptGetUnikey(String uid);

	private static native String encryptPulseOn(String appId, String uid);

	/**
	 * The argument order is channelId, productId, uid, appid. It must match the native side
	 * exactly, since every parameter is a String and a swap would still compile.
	 */
	private static native String encryptSMSOrder(String channelId, String productId, String uid, String appid);

}
