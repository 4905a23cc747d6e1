/*
 * Holds one process-wide InstallIdentifierStore in a static field; it stays null until setConfig
 * runs.
 */
package unnamed;

import net.brasaro.android.InstallIdentifierStore;

public final class ConfigHolder {

    private static InstallIdentifierStore config;

    public static void setConfig(InstallIdentifierStore config) {
        ConfigHolder.config = config;
    }

    public static InstallIdentifierStore getConfig() {
        return config;
    }
}
