/*
 * Pairs a place with two int codes: itemType decides whether the row gets the current-location
 * look, and source records which part of the picker list the entry came from.
 */
package net.brasaro.android.activity;

import net.brasaro.android.api.model.Place;

/**
 * One row of the place picker's list before anything is typed.
 */
final class RecentPlaceItem {
    static final int TYPE_PLACE = 0;
    static final int TYPE_CURRENT_LOCATION = 1;

    static final int SOURCE_EVERYWHERE = 0;
    static final int SOURCE_LOCATION = 1;
    static final int SOURCE_NEARBY = 2;
    static final int SOURCE_RECENT = 3;

    final Place place;
    final int itemType;
    final int source;

    RecentPlaceItem(Place place, int itemType, int source) {
        this.place = place;
        this.itemType = itemType;
        this.source = source;
    }
}
