package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Location updates from the network (coarse) provider. The provider getters return null when
 * coarse location is not granted or no suitable provider is enabled, so callers skip the request.
 */
public final class LocationUpdater {
    private LocationUpdater() {
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static boolean permitted(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The network provider, when it is enabled. */
    public static String getProvider(Context context) {
        if (!permitted(context)) {
            return null;
        }
        LocationManager locationManager = manager(context);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
    }

    /** The best enabled provider for coarse accuracy at low power. */
    public static String getBestProvider(Context context) {
        if (!permitted(context)) {
            return null;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return manager(context).getBestProvider(criteria, true);
    }

    /** Updates arrive on the main looper, at most every intervalMillis. */
    public static void requestUpdates(Context context, String provider, long intervalMillis, LocationListener listener) {
        manager(context).requestLocationUpdates(provider, intervalMillis, 0f, listener, Looper.getMainLooper());
    }

    public static void removeUpdates(Context context, LocationListener listener) {
        manager(context).removeUpdates(listener);
    }

    public static void stopUpdates(Context context, LocationListener listener) {
        removeUpdates(context, listener);
    }
}
