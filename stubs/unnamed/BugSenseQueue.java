// Stand-in for the BugSense crash-reporting SDK (report queue shared by its senders), which is not served: "sending" moves reports to an in-memory outbox; nothing leaves the process.
package unnamed;

import java.util.ArrayList;
import java.util.List;

abstract class BugSenseQueue {

    private final List<String> pending = new ArrayList<String>();
    private final List<String> sent = new ArrayList<String>();

    final synchronized void add(String report) {
        pending.add(report);
    }

    public final synchronized void sendPending() {
        sent.addAll(pending);
        pending.clear();
    }

    public final synchronized List<String> getPending() {
        return new ArrayList<String>(pending);
    }

    public final synchronized List<String> getSent() {
        return new ArrayList<String>(sent);
    }
}
