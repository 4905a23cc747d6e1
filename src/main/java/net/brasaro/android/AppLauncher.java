package net.brasaro.android;

/**
 * Starts another installed app and tells whether a package is installed.
 */
public interface AppLauncher {

    void launchApp(String packageName);

    boolean isInstalled(String packageName);
}
