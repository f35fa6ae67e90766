// Stand-in for the Baidu Map SDK 1.x MapController: sets a MapView's zoom level and centre (moves
// at once; the stand-in does not animate).
package com.baidu.mapapi;

public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }

    public void setCenter(GeoPoint point) {
        mMapView.moveTo(point);
    }

    public void animateTo(GeoPoint point) {
        mMapView.moveTo(point);
    }
}
