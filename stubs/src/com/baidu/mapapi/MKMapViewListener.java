// Stand-in for the Baidu Map SDK 1.x MKMapViewListener: told when the user has finished moving the map.
package com.baidu.mapapi;

public interface MKMapViewListener {

    void onMapMoveFinish();
}
