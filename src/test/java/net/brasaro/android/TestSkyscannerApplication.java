package net.brasaro.android;

import android.os.Environment;

import org.robolectric.shadows.ShadowStatFs;

/**
 * Host part (Robolectric uses Test + the manifest's Application class in its place): the device's data partition
 * reports free space, as a phone's does, before the app's start checks it to install its database.
 */
public class TestSkyscannerApplication extends SkyscannerApplication {
    @Override
    public void onCreate() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        super.onCreate();
    }
}
