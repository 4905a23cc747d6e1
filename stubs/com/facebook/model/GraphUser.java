// Stand-in for the Facebook Android SDK 3.x (graph user), which is not served.
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
    Map<String, Object> asMap();
}
