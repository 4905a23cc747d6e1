// Stand-in for the BugSense crash-reporting SDK (fix notice), which is not served: shows no notification.
package unnamed;

import android.content.Context;

public final class FixNotifier {

    private FixNotifier() {
    }

    public static void show(Context context, String notice) {
    }
}
