/*
 * Launches other apps by package name, checks whether they are installed, and opens their store
 * page. The given PackageManager handles lookups, and the given Activity starts every intent.
 */
package net.brasaro.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class PackageLauncher implements AppLauncher, AppNavigator {
    private final PackageManager packageManager;
    private final Activity activity;

    public PackageLauncher(PackageManager packageManager, Activity activity) {

        this.packageManager = packageManager;
        this.activity = activity;
    }

    @Override
    public final void launchApp(String packageName) {
        Intent newApp = packageManager.getLaunchIntentForPackage(packageName);
        // A package that is not installed, or has no launch activity, yields a null intent, so the
        // method returns without starting anything.
        if (newApp == null) {
            return;
        }
        activity.startActivity(newApp);
    }

    @Override
    public final boolean isInstalled(String packageName) {
        try {
            // Only whether NameNotFoundException is thrown decides the result; the returned
            // package info is discarded.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public final void openAppStore(String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
