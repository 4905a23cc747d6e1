// Stand-in for the AdX tracking SDK, which is not served: records the tags it is given in memory and sends nothing.
package com.AdX.tag;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class a {

    private static final List<String> calls = new ArrayList<String>();
    private static String referral;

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

    /** The install referral, null when none was received. */
    public static synchronized String b(Context context) {
        return referral;
    }

    /** Sets the install referral, as the SDK's install receiver would. */
    public static synchronized void setReferral(String installReferral) {
        referral = installReferral;
    }

    /** Calls recorded so far, oldest first, e.g. "[event, LaunchApp, , ]". */
    public static synchronized List<String> getRecordedCalls() {
        return new ArrayList<String>(calls);
    }
}
