package net.brasaro.android.activity;

import java.util.List;

import net.brasaro.android.api.model.Place;

/**
 * The places to list for one autosuggest query, in display order.
 */
final class PlaceMatches {
    final String query;
    final List<Place> places;

    PlaceMatches(String query, List<Place> places) {
        this.query = query;
        this.places = places;
    }
}
