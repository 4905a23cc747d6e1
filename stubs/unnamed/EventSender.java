// Stand-in for the BugSense crash-reporting SDK (event sender), which is not served: queues events in memory, sends nothing.
package unnamed;

public final class EventSender extends BugSenseQueue {

    private static final EventSender instance = new EventSender();

    private EventSender() {
    }

    public static EventSender getInstance() {
        return instance;
    }
}
