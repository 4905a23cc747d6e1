package unnamed;

import android.app.Activity;
import android.content.Context;

import net.brasaro.android.analytics.PersistedBreadcrumbs;

/**
 * Records screen lifecycle steps in the persisted breadcrumb trail that is attached to crash
 * reports, so a report shows which screens ran before the crash.
 */
public final class LifecycleTracker {
    private static LifecycleTracker instance;

    private final PersistedBreadcrumbs trail;

    private LifecycleTracker(PersistedBreadcrumbs trail) {
        this.trail = trail;
    }

    public static synchronized LifecycleTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LifecycleTracker(PersistedBreadcrumbs.getInstance(context.getApplicationContext()));
        }
        return instance;
    }

    public final void trackSaveState(Activity activity) {
        record(activity, "SaveState");
    }

    public final void trackRestart(Activity activity) {
        record(activity, "Restart");
    }

    public final void trackStop(Activity activity) {
        record(activity, "Stop");
    }

    private void record(Activity activity, String step) {
        trail.addBreadcrumb("(Lifecycle, " + activity.getClass().getSimpleName() + ", " + step + ")");
    }
}
