/*
 * Keeps reconnecting to the XMPP server until interrupted: each pass refreshes the server address
 * over HTTP, sleeps for a delay that grows with the attempt count, then asks the XmppManager to
 * connect. A fetched address is written both to XmppUtil's static host and port and to the
 * manager's own fields. An interrupt ends the loop and reports reconnectionFailed.
 */
package org.elderen.client;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.quaviro.starapp.entity.ApnsServerInfo;
import com.quaviro.starapp.httputils.DeviceInfoUtils;
import com.quaviro.starapp.httputils.HttpRequestHelper;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.elderen.client.XmppUtil;

import org.json.JSONObject;

/**
 * This class is to monitor the reconnecting with the XMPPServer
 * 
 */
public class MyReconnectionThread extends Thread {

    private static final String LOGTAG = XmppUtil
            .makeLogTag(MyReconnectionThread.class);


    private final XmppManager xmppManager;

    /**
     * Attempt count: starts at 0, rises by one after each connect call and picks the delay in
     * waiting().
     */
    private int waiting;

  

    MyReconnectionThread(XmppManager xmppManager) {
        this.xmppManager = xmppManager;
        this.waiting = 0;
    }

    
    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                Log.d(LOGTAG, "MyReconnectionThread Trying to reconnect in "
                        + waiting() + " seconds");
                reGetHost();
                // waiting() is in seconds, so it is scaled to milliseconds; an interrupted sleep
                // leaves the loop.
                Thread.sleep(waiting() * 1000);
                xmppManager.connect();
                this.waiting++;
            }
        } catch (final InterruptedException e) {
            // The failure callback is posted to the manager's handler so it runs on that handler's
            // thread, not on this one.
            xmppManager.getHandler().post(new Runnable() {
                public void run() {
                    xmppManager.getConnectionListener().reconnectionFailed(e);
                }
            });
        }
    }
    
    
    /**
     * 连接服务器失败时，重新获取最新的XMPP服务器IP和端口号地址
     */
    void reGetHost(){
    	
    	RequestParams requestParams = new RequestParams();
    	requestParams.put("device_token", DeviceInfoUtils.getXmppDeviceToken());
    	
        HttpUtils reconnectionHttpUtils = new HttpUtils(2,
        		3, requestParams);
        // With no usable network the HTTP lookup is skipped and the current host and port stay in
        // place.
        boolean isNetValid = UtilsHelper.isNetValid();
        if (isNetValid) {
            String responseResult = HttpRequestHelper.getInstance().syncHttpRequest(reconnectionHttpUtils.mUrl,
            		reconnectionHttpUtils.mAuthValue, reconnectionHttpUtils.mParams,
                    reconnectionHttpUtils.isPost);

            try {
            	
            	JSONObject reconnectionObj = new JSONObject(responseResult);
            	if(reconnectionObj.has("ip")){
            		
            		ApnsServerInfo mApnsServerInfo = new ApnsServerInfo(reconnectionObj);
            		Log.d(LOGTAG, "MyReconnectionThread reGetHost:"+ mApnsServerInfo);
            		
            		//重新设置XMPP的IP和端口号的静态变量
            		XmppUtil.setXmppHost(mApnsServerInfo.getIp());
            		XmppUtil.setXmppPort(mApnsServerInfo.getPort());
                	//重新设置XmppManager操作对象的变量
                	xmppManager.setXmppHost(mApnsServerInfo.getIp());
                	xmppManager.setXmppPort(mApnsServerInfo.getPort());

            	}
            	
            } catch (Exception e) {
            	// A failed or unparsable response is only logged, so run() still sleeps and
            	// connects with the old address.
            	Log.d(LOGTAG, "MyReconnectionThread reGetHost exception:"+ e);
            }
        }
    	
    }

    /**
     * Backoff by attempt count: 0 to 7 gives 10 seconds, 8 to 13 gives 60, 14 to 20 gives 300, and
     * 21 or more gives 600.
     */
    private int waiting() {
        if (waiting > 20) {
            return 10 * 60; // 10 minutes
        } else if (waiting > 13) {
            return 5 * 60; // 5 minutes
        } else if (waiting > 7) {
            return 60; // 1 minute
        }
        return 10;
    }
}
