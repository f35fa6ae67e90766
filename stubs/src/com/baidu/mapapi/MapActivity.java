// Stand-in for the Baidu Map SDK 1.x MapActivity: the Activity base class that map screens extend
// and hand their BMapManager to.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /** The stand-in map needs nothing from the manager; false tells that none was given. */
    public boolean initMapActivity(BMapManager manager) {
        return manager != null;
    }

    protected abstract boolean isRouteDisplayed();
}
