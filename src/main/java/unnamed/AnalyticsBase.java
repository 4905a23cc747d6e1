package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

/**
 * Usage-analytics session keeping shared by the analytics event classes. Every started activity,
 * and every logged widget run of the service, opens a session and closes it again; events logged
 * while a session is open are written to the device log. isLandscape follows the orientation of
 * the last activity that started.
 */
public class AnalyticsBase {

    private static final String LOG_TAG = "UsageSession";

    protected static boolean isLandscape;

    private static int openSessions;

    protected AnalyticsBase() {
    }

    public static synchronized void startSession(final Context context) {
        openSessions++;
    }

    public static synchronized void endSession(final Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static synchronized void logEvent(final String eventType) {
        if (openSessions > 0) {
            Log.i(LOG_TAG, eventType);
        }
    }

    public static void activityStarted(final Activity activity) {
        isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        startSession(activity);
    }

    public static void activityStopped(final Activity activity) {
        endSession(activity);
    }
}
