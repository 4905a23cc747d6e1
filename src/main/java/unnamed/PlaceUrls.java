/*
 * Static front for place formatting: init builds a PlaceNameFormatter from a Context, and both
 * format methods delegate to it.
 */
package unnamed;

import android.content.Context;

import net.brasaro.android.api.model.Place;

public final class PlaceUrls {
    private static PlaceFormatter formatter;

    public static void init(Context context) {
        formatter = new PlaceNameFormatter(context);
    }

    /**
     * A call before init finds formatter null and throws NullPointerException.
     */
    public static String formatPlace(Place place) {
        return formatter.formatPlace(place);
    }

    public static String formatPlaceRange(Place place, String leaving, String returning, boolean leavingReturning) {
        return formatter.formatPlaceWithDetails(place, leaving, returning, leavingReturning);
    }
}
