// Stand-in for the Baidu Map SDK 1.x MKSearchListener: the answers to MKSearch requests.
package com.baidu.mapapi;

public interface MKSearchListener {

    void onGetAddrResult(MKAddrInfo res, int error);

    void onGetBusDetailResult(MKBusLineResult res, int error);

    void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

    void onGetPoiDetailSearchResult(int type, int error);

    void onGetPoiResult(MKPoiResult res, int type, int error);

    void onGetRGCShareUrlResult(String res, int error);

    void onGetSuggestionResult(MKSuggestionResult res, int error);

    void onGetTransitRouteResult(MKTransitRouteResult res, int error);

    void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);
}
