/*
 * Names for the push broadcasts and service.
 */
package com.quaviro.tools.elderen.client;

/**
 * XMPP 推送的广播动作和服务名。StarAppMain.init 在前面加上包名，两个用同一代码的应用不会互相收到。
 */
public class XmppConstants {

	/**
	 * Not final, so the package name can be put in front at startup.
	 */
	public static String ACTION_SHOW_NOTIFICATION = ".SHOW_NOTIFICATION";

	public static String ACTION_NOTIFICATION_CLICKED = ".NOTIFICATION_CLICKED";

	public static String ACTION_NOTIFICATION_CLEARED = ".NOTIFICATION_CLEARED";

	public static String SERVICE_NAME = ".NotificationService";

	/** ACTION_SHOW_NOTIFICATION 广播里推送内容（APNs 格式的 JSON）的 extra 名 */
	public static final String NOTIFICATION_DATA = "payload";
}
