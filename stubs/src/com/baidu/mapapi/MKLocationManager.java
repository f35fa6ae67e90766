// Stand-in for the Baidu Map SDK 1.x MKLocationManager. It relays the device's own fixes
// (android.location.LocationManager, GPS and network providers) to the registered listeners on the
// main thread while the BMapManager is started, beginning with the newest last known fix.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MKLocationManager {

    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final LocationManager mSystem;

    private final Handler mMain = new Handler(Looper.getMainLooper());

    private final List<LocationListener> mListeners = new CopyOnWriteArrayList<LocationListener>();

    private boolean mStarted;

    private boolean mHooked;

    private final android.location.LocationListener mRelay = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            for (LocationListener l : mListeners) {
                l.onLocationChanged(location);
            }
        }
    };

    MKLocationManager(Context context) {
        mSystem = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean requestLocationUpdates(LocationListener listener) {
        if (listener == null) {
            return false;
        }
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        if (mStarted) {
            hook();
            deliverLastKnown(listener);
        }
        return true;
    }

    public boolean removeUpdates(LocationListener listener) {
        boolean removed = mListeners.remove(listener);
        if (mListeners.isEmpty()) {
            unhook();
        }
        return removed;
    }

    void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        hook();
        for (LocationListener l : mListeners) {
            deliverLastKnown(l);
        }
    }

    void stop() {
        mStarted = false;
        unhook();
    }

    private void hook() {
        if (mHooked || mListeners.isEmpty() || mSystem == null) {
            return;
        }
        for (String provider : PROVIDERS) {
            try {
                mSystem.requestLocationUpdates(provider, 1000L, 0f, mRelay, Looper.getMainLooper());
                mHooked = true;
            } catch (RuntimeException e) {
                // provider missing or location permission not granted: no fixes from it
            }
        }
    }

    private void unhook() {
        if (mHooked) {
            mSystem.removeUpdates(mRelay);
            mHooked = false;
        }
    }

    private void deliverLastKnown(final LocationListener listener) {
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = mSystem == null ? null : mSystem.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                // as in hook()
            }
        }
        if (best != null) {
            final Location fix = best;
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    if (mStarted && mListeners.contains(listener)) {
                        listener.onLocationChanged(fix);
                    }
                }
            });
        }
    }
}
