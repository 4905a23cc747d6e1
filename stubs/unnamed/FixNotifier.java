// Stand-in for the BugSense crash-reporting SDK (fix notice), which is not served: keeps the last notice instead of showing a notification.
package unnamed;

import android.content.Context;

public final class FixNotifier {

    private static String lastNotice;

    private FixNotifier() {
    }

    public static synchronized void show(Context context, String notice) {
        lastNotice = notice;
    }

    public static synchronized String getLastNotice() {
        return lastNotice;
    }
}
