// Stand-in for the Baidu Map SDK 1.x OverlayItem: one marked point of an ItemizedOverlay.
package com.baidu.mapapi;

public class OverlayItem {

    private final GeoPoint mPoint;

    /** Title and snippet belong to the SDK's info window, which the stand-in doesn't show. */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }
}
