package net.brasaro.android;

/**
 * What the booking-app banner needs of the device: whether an app is installed, and its store page.
 */
public interface AppNavigator {

    void openAppStore(String packageName);

    boolean isInstalled(String packageName);
}
