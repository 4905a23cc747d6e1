/*
 * Sends one event to the PageTracker and records it as a breadcrumb.
 * PersistedBreadcrumbs.getInstance(Context) must run first, since peekInstance returns null until
 * then.
 */
package net.brasaro.android.analytics;

import unnamed.PageTracker;
import unnamed.ResourceInfo;

public final class AnalyticsLogger {

    public static void logEvent(String category, String subtitle, String label) {
        // Build resource info
        ResourceInfo info = ResourceInfo.create(category, subtitle, label);
        PageTracker.getInstance().track(info);
        PersistedBreadcrumbs b = PersistedBreadcrumbs.peekInstance();
        b.addBreadcrumb("("+info.getType()+", "+info.getLabel()+", "+info.getSubtitle()+")");
    }
}
