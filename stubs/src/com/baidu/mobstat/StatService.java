// Stand-in for the Baidu Mobile Stat SDK's StatService (page-view analytics). The app only reports
// page resume/pause; this stand-in records nothing and sends nothing.
package com.baidu.mobstat;

public class StatService {

    /** @param page an Activity or a support Fragment coming into view */
    public static void onResume(Object page) {
    }

    /** @param page an Activity or a support Fragment leaving view */
    public static void onPause(Object page) {
    }
}
