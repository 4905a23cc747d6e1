// Stand-in for the AdX tracking SDK, which is not served: records the tags it is given in memory and sends nothing.
package com.AdX.tag;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class a {

    private static final List<String> calls = new ArrayList<String>();

    private a() {
    }

    /** Tags an event: name, data, currency. */
    public static synchronized void a(Context context, String event, String data, String currency) {
        calls.add(Arrays.asList("event", event, data, currency).toString());
    }

    /** Starts the tracker: whether this run is an app upgrade, logging level, extra. */
    public static synchronized void a(Context context, boolean upgrade, int loggingLevel, String extra) {
        calls.add(Arrays.asList("start", upgrade, loggingLevel, extra).toString());
    }

    /** The install referral: none is received here. */
    public static String b(Context context) {
        return null;
    }

    /** Calls recorded so far, oldest first, e.g. "[event, LaunchApp, , ]". */
    public static synchronized List<String> getRecordedCalls() {
        return new ArrayList<String>(calls);
    }
}
