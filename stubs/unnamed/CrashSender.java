// Stand-in for the BugSense crash-reporting SDK (crash sender), which is not served: queues crash reports in memory, sends nothing.
package unnamed;

public final class CrashSender extends BugSenseQueue {

    private static final CrashSender instance = new CrashSender();

    private CrashSender() {
    }

    public static CrashSender getInstance() {
        return instance;
    }
}
