package unnamed;

import java.util.ResourceBundle;

/**
 * Chooses the social servers (user orchestration and account) for this build. The choices come
 * from the "configuration" bundle: socialOrchestrationHosts (host:port, no scheme) and
 * socialAccountHosts (base URLs with scheme), each a comma-separated list whose first entry is the
 * live server and second, if any, the test server. A Chinese build reads the same keys with the
 * suffix "China" when the bundle has them. Debug builds default to the test server, and builds
 * with debug info honour the end points stored in the preferences (set from the information
 * screen).
 */
public final class ServerEnvironment {

    private static EnvironmentConfig current;
    private static PreferenceStore settings;
    private static boolean overridable;

    private ServerEnvironment() {
    }

    public static void configure(boolean debug, boolean debugInfo, boolean chineseBuild) {
        ResourceBundle bundle = ResourceBundle.getBundle("configuration");
        String suffix = chineseBuild && bundle.containsKey("socialOrchestrationHostsChina")
                && bundle.containsKey("socialAccountHostsChina") ? "China" : "";
        String[] orchestrationHosts = bundle.getString("socialOrchestrationHosts" + suffix).split("\\s*,\\s*");
        String[] accountHosts = bundle.getString("socialAccountHosts" + suffix).split("\\s*,\\s*");
        overridable = debugInfo;
        current = new EnvironmentConfig(orchestrationHosts, accountHosts, debug ? 1 : 0);
        current.setStore(overridable ? settings : null);
    }

    public static void setSettings(PreferenceStore store) {
        settings = store;
        if (current != null) {
            current.setStore(overridable ? settings : null);
        }
    }

    public static PreferenceStore getSettings() {
        return settings;
    }

    /**
     * Null until configure has run.
     */
    public static EnvironmentConfig current() {
        return current;
    }
}
