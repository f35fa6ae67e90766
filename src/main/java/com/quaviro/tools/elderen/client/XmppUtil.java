package com.quaviro.tools.elderen.client;

import android.util.Log;

/**
 * Process-wide static holder for XMPP connection settings; values are not synchronized across
 * threads.
 */
public class XmppUtil {
	/** The application-wide LOGTAG for the app. */  
    private static final String TAG = "Elderen";   
    
    
    private static String xmppHost;
    private static int xmppPort;
    /**
     * Defaults to false until a caller reports a connection; host stays null and port 0 until set.
     */
    private static boolean xmppCon = false;
    /**
     * Returns the application-wide log tag; the class is not used.
     * 
     * @param cls
     *            the class asking for a log tag
     * @return the log tag
     */
	@SuppressWarnings("unchecked")
	public static String makeLogTag(@SuppressWarnings("rawtypes") Class cls) {
		// Every class shares one tag, so log filtering by class is not possible.
		return TAG;
	}
	public static String getXmppHost() {
		return xmppHost;
	}
	public static void setXmppHost(String xmppHost) {
		Log.d(TAG,"XmppUtil setXmppHost:" + xmppHost);
		XmppUtil.xmppHost = xmppHost;
	}
	public static int getXmppPort() {
		return xmppPort;
	}
	public static void setXmppPort(int xmppPort) {
		Log.d(TAG,"XmppUtil setXmppPort:" + xmppPort);
		XmppUtil.xmppPort = xmppPort;
	}
	public static boolean isXmppCon() {
		return xmppCon;
	}
	public static void setXmppCon(boolean xmppCon) {
		Log.d(TAG,"XmppUtil setXmppCon:" + xmppCon);
		XmppUtil.xmppCon = xmppCon;
	} 
}
