/*
 * Logs a single "Account"/"Logout" event with an empty label.
 */
package net.brasaro.android.analytics;

public final class LogoutEvents {

    public static void trackLogout() {
        AnalyticsLogger.logEvent("Account", "Logout", "");
    }
}
