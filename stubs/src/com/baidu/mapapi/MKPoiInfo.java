// Stand-in for the Baidu Map SDK 1.x MKPoiInfo: one place found by a search (ePoiType 0 is an
// ordinary place, as opposed to a bus or subway line).
package com.baidu.mapapi;

public class MKPoiInfo {

    public String name;

    public String address;

    public GeoPoint pt;

    public int ePoiType;
}
