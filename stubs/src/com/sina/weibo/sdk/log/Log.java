// Stand-in for the Sina Weibo SDK's log wrapper: passes the lines to android.util.Log.
package com.sina.weibo.sdk.log;

public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
