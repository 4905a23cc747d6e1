package unnamed;

/**
 * Receives the analytics events and screen views that PageTracker fans out.
 */
public interface EventTracker {
    void trackEvent(ResourceInfo resourceInfo);

    void trackScreen(String screenName);
}
