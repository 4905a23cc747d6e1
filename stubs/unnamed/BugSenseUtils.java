// Stand-in for the BugSense crash-reporting SDK (helpers), which is not served: device data and value cleaning, done locally.
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class BugSenseUtils {

    private static Context appContext;

    private BugSenseUtils() {
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** Model, OS version, locale and, once init has run, screen size. */
    public static synchronized Map<String, String> getDeviceData() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("phone", Build.MODEL);
        data.put("osver", Build.VERSION.RELEASE);
        data.put("locale", Locale.getDefault().toString());
        if (appContext != null) {
            DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
            data.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        }
        return data;
    }

    /** A report value on one line: null becomes "", line breaks and tabs become spaces. */
    public static String clean(String value) {
        return value == null ? "" : value.replaceAll("[\\r\\n\\t]", " ");
    }
}
