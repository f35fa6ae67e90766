// Stand-in for the Baidu Map SDK 1.x MKWalkingRouteResult. The app asks for no such search, so it stays empty.
package com.baidu.mapapi;

public class MKWalkingRouteResult {
}
