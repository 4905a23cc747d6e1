package net.brasaro.android.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

import net.brasaro.android.api.model.Place;
import net.brasaro.android.ui.PlaceRow;

/**
 * The place picker's list while the user types: local matches at once, then the merged
 * autosuggest answer from the server (the screen is the search callback).
 */
final class AutosuggestAdapter extends BaseAdapter {
    private final DestinationSearchActivity activity;
    private List<Place> places = Collections.emptyList();
    private String query;

    AutosuggestAdapter(DestinationSearchActivity activity) {
        this.activity = activity;
    }

    /** Shows the local matches for the text and asks the server, when connected, for more. */
    void search(String text) {
        activity.placeStore.search(text);
        if (activity.searchEngine != null) {
            cancel();
            activity.searchMetaData = activity.searchEngine.searchPlace(text, activity);
            activity.searchActive = true;
            activity.showProgress();
        }
    }

    /** Stops the running server request and drops it from the engine; its progress no longer counts. */
    void cancel() {
        if (activity.searchEngine != null && activity.searchMetaData != null) {
            activity.searchEngine.releaseExecution(activity.searchMetaData.getExecutionUuid());
        }
        activity.searchActive = false;
        activity.progressCount = 0;
    }

    void setMatches(PlaceMatches matches) {
        places = matches == null ? Collections.<Place>emptyList() : matches.places;
        query = matches == null ? null : matches.query;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return places.get(position).getOid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaceRow row = convertView instanceof PlaceRow ? (PlaceRow) convertView : new PlaceRow(activity);
        row.bind(places.get(position), true, false, query);
        row.setDivider(position < places.size() - 1);
        return row;
    }
}
