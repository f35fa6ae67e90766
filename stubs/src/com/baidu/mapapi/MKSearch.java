// Stand-in for the Baidu Map SDK 1.x MKSearch, without the map server: answers come on the main
// thread, built from the request alone. A reverse geocode names the point by its coordinates and
// lists four places 200 m north, east, south and west of it; a keyword search lists the keyword at
// those four places around the point last geocoded. An empty keyword finds nothing (error 100).
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Locale;

public class MKSearch {

    /** Error code of a search that found nothing. */
    private static final int ERROR_RESULT_NOT_FOUND = 100;

    /** About 200 m in microdegrees of latitude. */
    private static final int STEP_E6 = 1800;

    private static final String[] SIDES = { "北", "东", "南", "西" };

    private static final int[][] OFFSETS = { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 } };

    private final Handler mMain = new Handler(Looper.getMainLooper());

    private MKSearchListener mListener;

    private GeoPoint mLastPoint = new GeoPoint(0, 0);

    public boolean init(BMapManager manager, MKSearchListener listener) {
        mListener = listener;
        return manager != null;
    }

    public int reverseGeocode(GeoPoint pt) {
        if (pt == null) {
            return -1;
        }
        mLastPoint = pt;
        final MKAddrInfo info = new MKAddrInfo();
        info.geoPt = pt;
        info.strAddr = describe(pt);
        info.strBusiness = String.format(Locale.US, "网格%d-%d", pt.getLatitudeE6() / 10000, pt.getLongitudeE6() / 10000);
        info.poiList = around(pt, "", "");
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetAddrResult(info, 0);
                }
            }
        });
        return 0;
    }

    public int poiSearchInCity(String city, String key) {
        final boolean empty = key == null || key.trim().length() == 0;
        // The city only prefixes each address, and the places sit around the last geocoded point
        // (0,0 before any geocode), whereas the SDK searches the whole named city.
        final MKPoiResult res = empty ? null : new MKPoiResult(around(mLastPoint, city == null ? "" : city, key.trim()));
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(res, 0, empty ? ERROR_RESULT_NOT_FOUND : 0);
                }
            }
        });
        return 0;
    }

    private static ArrayList<MKPoiInfo> around(GeoPoint c, String city, String key) {
        ArrayList<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
        for (int i = 0; i < SIDES.length; i++) {
            MKPoiInfo p = new MKPoiInfo();
            p.pt = new GeoPoint(c.getLatitudeE6() + OFFSETS[i][0] * STEP_E6, c.getLongitudeE6() + OFFSETS[i][1] * STEP_E6);
            p.address = city + describe(p.pt);
            p.name = key + SIDES[i] + "200米";
            p.ePoiType = 0;
            list.add(p);
        }
        return list;
    }

    private static String describe(GeoPoint p) {
        double lat = p.getLatitudeE6() / 1E6;
        double lon = p.getLongitudeE6() / 1E6;
        return String.format(Locale.US, "%s%.4f %s%.4f", lat >= 0 ? "北纬" : "南纬", Math.abs(lat),
                lon >= 0 ? "东经" : "西经", Math.abs(lon));
    }
}
