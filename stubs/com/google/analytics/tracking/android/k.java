// Stand-in for the Google Analytics v2 SDK (EasyTracker), which is not served: hands on the context and the default in-memory tracker, sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class k {

    private static final k instance = new k();

    private volatile Context context;

    private k() {
    }

    public static k a() {
        return instance;
    }

    /** Sets the context the tracker is taken from. */
    public void a(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** The default tracker; without one, a tracker with no id is made the default. */
    public static ab b() {
        o analytics = o.a(instance.context);
        synchronized (analytics) {
            ab tracker = analytics.a();
            if (tracker == null) {
                tracker = analytics.a((String) null);
                analytics.a(tracker);
            }
            return tracker;
        }
    }
}
