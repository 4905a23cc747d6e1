// Stand-in for the Google Ads SDK (ad request), which is not served: holds the request options, nothing is requested.
package com.google.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {

    /** Test-device id that stands for the emulator. */
    public static final String a = "TEST_EMULATOR";

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }

    private final Set<String> testDevices = new LinkedHashSet<String>();

    /** Adds a test device. */
    public AdRequest c(String testDevice) {
        testDevices.add(testDevice);
        return this;
    }
}
