/*
 * The constructor builds the whole list in a fixed order: the current place as the everywhere
 * entry for search type 1, one current-location row, the place selector's places, then every
 * nearby airport. getView draws each entry as a reused or new PlaceRow, and the entry's source and
 * type choose the nearby styling and the current-location overlay.
 */
package net.brasaro.android.activity;

import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.api.model.Place;
import net.brasaro.android.ui.PlaceRow;

/**
 * The place picker's list before anything is typed: "Everywhere" when picking a destination, the
 * current-location row when location tracking is offered, the recently picked places, and the
 * airports nearest the last known network location.
 */
final class RecentPlacesAdapter extends BaseAdapter {
    private final DestinationSearchActivity activity;
    final List<RecentPlaceItem> items = new ArrayList<RecentPlaceItem>();

    RecentPlacesAdapter(DestinationSearchActivity activity) {
        this.activity = activity;

        if (activity.searchType == 1) {
            items.add(new RecentPlaceItem(Place.getCurrent(), RecentPlaceItem.TYPE_PLACE, RecentPlaceItem.SOURCE_EVERYWHERE));
        }

        // The nearby lookup runs first because the current-location row reuses the nearest place;
        // that place then also appears again among the nearby rows.
        List<Place> nearby = findNearby();
        if (activity.showLocationTracking && !nearby.isEmpty()) {
            items.add(new RecentPlaceItem(nearby.get(0), RecentPlaceItem.TYPE_CURRENT_LOCATION, RecentPlaceItem.SOURCE_LOCATION));
        }
        for (Place place : activity.placeSelector.getPlaces()) {
            items.add(new RecentPlaceItem(place, RecentPlaceItem.TYPE_PLACE, RecentPlaceItem.SOURCE_RECENT));
        }
        for (Place place : nearby) {
            items.add(new RecentPlaceItem(place, RecentPlaceItem.TYPE_PLACE, RecentPlaceItem.SOURCE_NEARBY));
        }
    }

    /**
     * Gives an empty list when there is no location manager, when asking the network provider
     * throws, or when no fix is known; otherwise it gives the places Place.findAllNear returns.
     */
    private List<Place> findNearby() {
        Location location = null;
        try {
            if (activity.locationManager != null) {
                location = activity.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (RuntimeException e) {
            // No network provider or no permission: no nearby airports.
        }
        if (location == null) {
            return new ArrayList<Place>();
        }
        return Place.findAllNear(location.getLatitude(), location.getLongitude());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position).place;
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids because the same place can fill two rows, so its oid would not
        // tell them apart.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecentPlaceItem item = items.get(position);
        PlaceRow row = convertView instanceof PlaceRow ? (PlaceRow) convertView : new PlaceRow(activity);
        row.bind(item.place, true, item.source == RecentPlaceItem.SOURCE_NEARBY, null);
        if (item.itemType == RecentPlaceItem.TYPE_CURRENT_LOCATION) {
            row.bindCurrentLocation();
        }
        // Only the last row is drawn without a divider.
        row.setDivider(position < items.size() - 1);
        return row;
    }
}
