/*
 * Picks a Place for the device: the place nearest the network provider's last known location. When
 * there is no location service or no cached fix, it uses the default place id from
 * LocaleAwareFormatter.
 */
package net.brasaro.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import net.brasaro.android.api.model.Place;

public final class LastKnownLocationProvider {
    private final Context context;

    public LastKnownLocationProvider(final Context context) {
        this.context = context;
    }

    public final Place getLastKnownPlace() {
        Location gpsLocation = null;

        final LocationManager locationProvider = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if (locationProvider != null) {
            // Only the network provider's cached fix is read. No new location request is made, so
            // the fix may be stale or null.
            gpsLocation = locationProvider.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        Place place;

        if (gpsLocation != null) {
            place = Place.findNearest(gpsLocation.getLatitude(), gpsLocation.getLongitude());
        } else {
            place = Place.findById(LocaleAwareFormatter.getDefaultPlaceId());
        }

        return place;
    }

}
