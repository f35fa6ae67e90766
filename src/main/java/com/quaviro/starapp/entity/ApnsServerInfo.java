/*
 * Reads a server ip and port from a JSON object in its constructor and exposes them read-only; a
 * null object leaves ip null and port 0.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

public class ApnsServerInfo {

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public ApnsServerInfo(JSONObject obj) {
        if (obj != null) {
            ip = obj.optString("ip");
            port = obj.optInt("port", 0);
        }
    }

    private String ip;
    private int port;
    
    @Override
    public String toString() {
        return "ApnsServerInfo:"+ip+","+port;
    }

}
