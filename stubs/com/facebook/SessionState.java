// Stand-in for the Facebook Android SDK 3.x, which is not served.
package com.facebook;

public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED
}
