// Stand-in for the Baidu Map SDK 1.x BMapManager: the map engine handle an app keeps for its map
// screens. Here it only owns the location manager, which runs between start() and stop().
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private final MKLocationManager mLocationManager;

    public BMapManager(Context context) {
        mLocationManager = new MKLocationManager(context.getApplicationContext());
    }

    public boolean start() {
        mLocationManager.start();
        return true;
    }

    public boolean stop() {
        mLocationManager.stop();
        return true;
    }

    public MKLocationManager getLocationManager() {
        return mLocationManager;
    }
}
