/*
 * Keeps a most-recent-first list of at most five places, mirrored in private shared preferences
 * under the keys "0" to "4". The constructor rebuilds the list from those keys, add reorders the
 * list and rewrites the keys, and getPlaces exposes the list read-only.
 */
package net.brasaro.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.brasaro.android.api.model.Place;

public final class RecentPlaces {
    private List<Place> places;
    private SharedPreferences prefs;

    public RecentPlaces(Context context) {
        this.places = new LinkedList<Place>();
        this.prefs = context.getSharedPreferences("SkyscannerRecentPlaces", 0x0); // mode: MODE_PRIVATE

        // Missing keys and values that findByCityCode cannot resolve are skipped, so the list can
        // hold fewer than five places and the later ones close up.
        for (int i = 0; i < 5; i++) {
            String placeCode = this.prefs.getString(Integer.toString(i), "DEFAULT_NO_VALUE");
            if (!placeCode.equals("DEFAULT_NO_VALUE")) {
                Place place = Place.findByCityCode(placeCode);
                if (place != null) {
                    this.places.add(place);
                }
            }
        }
    }

    private static void clearFrom(int from, SharedPreferences.Editor editor) {
        for (int i = from; i < 5; i++) {
            editor.remove(Integer.toString(i));
        }
    }

    /**
     * Only the stored keys are removed; the list held by this instance is left as it is.
     */
    public final void clear() {
        SharedPreferences.Editor editor = this.prefs.edit();
        clearFrom(0, editor);
        editor.commit();
    }

    public final void add(Place place) {
        if (place != null) {
            // Removing first moves a place already present to the front instead of listing it
            // twice; e.g. [A,B,C] plus B gives [B,A,C], and adding a sixth place drops the one at
            // index 5.
            this.places.remove(place);
            this.places.add(0, place);
            if (this.places.size() > 5) {
                this.places.remove(5);
            }
            SharedPreferences.Editor editor = this.prefs.edit();
            int count = 0;
            for (Place pl : this.places) {
                editor.putString(Integer.toString(count++), Place.getPlaceName(pl));
            }
            clearFrom(count, editor);
            editor.commit();
        }
    }

    public final List<Place> getPlaces() {
        return Collections.unmodifiableList(this.places);
    }
}
