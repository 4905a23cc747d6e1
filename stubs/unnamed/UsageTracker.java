// Stand-in for the usage-analytics agent behind UsageTracker, which is not served: keeps the settings the app gives it; nothing is sent.
package unnamed;

public final class UsageTracker {

    private static boolean debugMode;
    private static String apiKey;
    private static String marketplace;

    private UsageTracker() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void setMarketplace(String marketplaceKey) {
        marketplace = marketplaceKey;
    }
}
