// Stand-in for the BugSense crash-reporting SDK (ping sender), which is not served: queues pings in memory, sends nothing.
package unnamed;

public final class PingSender extends BugSenseQueue {

    private static final PingSender instance = new PingSender();
    private static String ping = "";

    private PingSender() {
    }

    public static PingSender getInstance() {
        return instance;
    }

    /** Builds the ping text from the settings BugSense has filled in. */
    public static synchronized void prepare() {
        ping = BugSenseConfig.apiKey + " " + BugSenseConfig.deviceId + " " + BugSenseConfig.appPackage + " "
                + BugSenseConfig.appVersion;
    }

    static synchronized String getPing() {
        return ping;
    }
}
