/*
 * EventTracker that passes every event straight to AnalyticsLogger.logEvent, breadcrumb included.
 */
package net.brasaro.android.analytics;

public final class LoggingEventTracker implements EventTracker {

    @Override
    public void track(String category, String subtitle, String label) {
        AnalyticsLogger.logEvent(category, subtitle, label);
    }
}
