// Stand-in for the Baidu Map SDK 1.x MKAddrInfo: the answer to a reverse geocode, an address for
// a point with the places around it.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKAddrInfo {

    public String strAddr;

    public String strBusiness;

    public GeoPoint geoPt;

    public ArrayList<MKPoiInfo> poiList;
}
