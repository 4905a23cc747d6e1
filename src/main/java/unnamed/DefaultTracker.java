/*
 * Turns each analytics event and screen view into one debug log line under a shared tag.
 */
package unnamed;

import android.util.Log;

/**
 * Writes each event and screen view to the log.
 */
public final class DefaultTracker implements EventTracker {

    private static final String TAG = "Tracking";

    @Override
    public final void trackEvent(ResourceInfo resourceInfo) {
        // Fields print in type, label, subtitle order, and a null field prints as "null".
        Log.d(TAG, "event (" + resourceInfo.getType() + ", " + resourceInfo.getLabel() + ", "
                + resourceInfo.getSubtitle() + ")");
    }

    @Override
    public final void trackScreen(String screenName) {
        Log.d(TAG, "screen " + screenName);
    }
}
