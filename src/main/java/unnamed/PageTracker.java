/*
 * A single process-wide instance that passes every event and screen view to the registered
 * EventTrackers, default ones first. Registration and the copying of the lists are synchronized on
 * the instance, while the trackers themselves are called outside the lock on the copy.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes every event and page view to the default trackers and then to the added trackers, in the
 * order they were added.
 */
public final class PageTracker {

    private static final PageTracker instance = new PageTracker();

    private final List<EventTracker> defaultTrackers = new ArrayList<EventTracker>();
    private final List<EventTracker> trackers = new ArrayList<EventTracker>();

    private PageTracker() {
    }

    public static PageTracker getInstance() {
        return instance;
    }

    public final synchronized void addDefaultTracker(EventTracker tracker) {
        defaultTrackers.add(tracker);
    }

    public final synchronized void addTracker(EventTracker tracker) {
        trackers.add(tracker);
    }

    public final void track(ResourceInfo resourceInfo) {
        // Iterating a copy lets a tracker be added during dispatch without a
        // ConcurrentModificationException; a tracker added then first sees the next call.
        for (EventTracker tracker : snapshot()) {
            tracker.trackEvent(resourceInfo);
        }
    }

    public final void trackPageView(String screenName) {
        for (EventTracker tracker : snapshot()) {
            tracker.trackScreen(screenName);
        }
    }

    /**
     * Same as trackPageView.
     */
    public final void trackPage(String screenName) {
        trackPageView(screenName);
    }

    private synchronized List<EventTracker> snapshot() {
        List<EventTracker> all = new ArrayList<EventTracker>(defaultTrackers);
        all.addAll(trackers);
        return all;
    }
}
