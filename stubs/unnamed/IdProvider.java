// Stand-in for the BugSense crash-reporting SDK (device id), which is not served: a random id made once and kept in the SDK's preferences.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class IdProvider {

    private static final String KEY_ID = "uid";

    private IdProvider() {
    }

    public static synchronized String getId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(BugSenseConfig.prefsName, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
