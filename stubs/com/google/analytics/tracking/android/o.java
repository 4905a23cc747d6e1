// Stand-in for the Google Analytics v2 SDK (GoogleAnalytics entry point), which is not served: hands out in-memory trackers, sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class o {

    private static o instance;

    private final Context context;
    private final Map<String, ab> trackers = new HashMap<String, ab>();
    private ab defaultTracker;

    private o(Context context) {
        this.context = context;
    }

    /** The process-wide instance; a null context returns the existing one. */
    public static synchronized o a(Context context) {
        if (instance == null) {
            instance = new o(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /** The tracker for the given tracking id, created on first use. */
    public synchronized ab a(String trackingId) {
        ab tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new ab();
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    /** Sets the default tracker. */
    public synchronized void a(ab tracker) {
        defaultTracker = tracker;
    }

    /** The default tracker, or null before one is set. */
    public synchronized ab a() {
        return defaultTracker;
    }
}
