// Stand-in for the Baidu Map SDK 1.x MKPoiResult: the places a keyword search found.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {

    private final ArrayList<MKPoiInfo> mPois;

    MKPoiResult(ArrayList<MKPoiInfo> pois) {
        mPois = pois;
    }

    public ArrayList<MKPoiInfo> getAllPoi() {
        return mPois;
    }
}
