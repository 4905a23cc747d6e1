// Stand-in for the BugSense crash-reporting SDK (report queue shared by its senders), which is not served: reports wait in memory and "sending" drops them; nothing leaves the process.
package unnamed;

import java.util.ArrayList;
import java.util.List;

abstract class BugSenseQueue {

    private final List<String> pending = new ArrayList<String>();

    final synchronized void add(String report) {
        pending.add(report);
    }

    public final synchronized void sendPending() {
        pending.clear();
    }
}
