// Stand-in for the Google Ads SDK (DoubleClick custom targeting), which is not served: holds the key/value pairs.
package com.google.ads.doubleclick;

import java.util.LinkedHashMap;
import java.util.Map;

public class a {

    private final Map<String, String> targeting = new LinkedHashMap<String, String>();

    /** Adds a custom targeting key/value. */
    public a a(String key, String value) {
        targeting.put(key, value);
        return this;
    }
}
