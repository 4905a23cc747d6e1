// Stand-in for the BugSense crash-reporting SDK (its settings), which is not served: holds the settings BugSense fills in; nothing reads the URLs to send.
package unnamed;

import java.util.Map;

public final class BugSenseConfig {

    public static String prefsName = "BugSense";
    public static long startTime;
    public static String apiKey;
    public static String phoneModel;
    public static String androidVersion;
    public static String appVersion;
    public static String appVersionCode;
    public static String appPackage;
    public static String filesPath;
    public static Map<String, String> deviceData;
    public static String deviceId;
    public static boolean useAltServer;
    public static String crashUrl = "http://www.bugsense.com/api/errors";
    public static String analyticsUrl = "http://www.bugsense.com/api/ticks/";
    public static boolean deferSending;
    public static int sendMode;

    private BugSenseConfig() {
    }
}
