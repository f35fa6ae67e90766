// Stand-in for the Sina Weibo SDK 2.x WeiboParameters: the named values of an API request, in order.
package com.weibo.sdk.android;

import java.util.LinkedHashMap;
import java.util.Set;

public class WeiboParameters {

    private final LinkedHashMap<String, String> mValues = new LinkedHashMap<String, String>();

    public void add(String key, String value) {
        mValues.put(key, value == null ? "" : value);
    }

    public String getValue(String key) {
        return mValues.get(key);
    }

    public Set<String> keySet() {
        return mValues.keySet();
    }
}
