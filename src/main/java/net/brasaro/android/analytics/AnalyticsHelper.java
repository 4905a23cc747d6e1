/*
 * Static helpers for analytics. One passes ten numbered values, drawn from app settings,
 * configuration, login state and device type, to a given tracker. One passes a value under number
 * 9 to the application-wide tracker, and one reduces a package name to its last segment. The
 * lazily created singleton holds no state.
 */
package net.brasaro.android.analytics;

import com.google.analytics.tracking.android.ab;

import net.brasaro.android.SkyscannerApplication;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.socialskyscanner.CredentialStore;

import unnamed.DefaultUtilAdapter;
import unnamed.DeviceCapabilities;

public final class AnalyticsHelper {

    private static AnalyticsHelper instance;

    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    private AnalyticsHelper() { }

    public static void setTrackerDimensions(ab tracker, boolean flag) {
        tracker.a(1, AppSettings.getVersionName());
        tracker.a(2, AppSettings.getBuildNumber());
        tracker.a(3, AppSettings.getInstallSource());
        tracker.a(4, "2.0");
        tracker.a(5, "1.0");
        tracker.a(6, getSimpleName(AppConfiguration.manifestPackage));
        tracker.a(7, AppConfiguration.marketplaceName);
        tracker.a(8, Boolean.valueOf(flag).toString());
        CredentialStore credentialStore = CredentialStore.get();
        // The email goes under number 9 only when a CredentialStore exists and holds a user; with
        // nobody logged in, no call is made for 9. Number 8 gets the flag as "true" or "false".
        if (credentialStore != null && credentialStore.getUser() != null) {
            tracker.a(9, credentialStore.getUser().email);
        }
        tracker.a(10, DeviceCapabilities.getInstance().getDeviceType());
    }

    public static void setSessionDimension(String value) {
        SkyscannerApplication.AnalyticsTracker tracker = SkyscannerApplication.getAnalyticsTracker();
        // Nothing happens while the application has no analytics tracker.
        if (tracker != null) {
            tracker.tracker.a(9, value);
        }
    }

    // Returns the part after the last '.', or "" when there is none
    public static String getSimpleName(final String fullPackageName) {
        if (DefaultUtilAdapter.isBlank(fullPackageName)) {
            return "";
        }
        // "net.brasaro.android" gives "android". A trailing dot, as in "a.b.", gives "".
        final int di = fullPackageName.lastIndexOf(".");
        if (di == -1) {
            return "";
        } else {
            return fullPackageName.substring(di + 1, fullPackageName.length());
        }
    }

}
