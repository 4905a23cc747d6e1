package net.brasaro.android.activity;

import android.os.AsyncTask;

import java.util.List;

import net.brasaro.android.api.model.routedate.Itinerary;

/**
 * Re-applies the results screen's filter and sort order off the UI thread, then shows the
 * outcome. The execute argument (clearList) scrolls the list back to its first row, as after a
 * new sort order. Without force an unchanged list is left in the adapter, so polling updates do
 * not rebind the rows.
 */
final class ReloadResultsTask extends AsyncTask<Boolean, Void, Boolean> {

    private final ItineraryResultsActivity activity;
    private final boolean force;
    private List<Itinerary> shown;

    ReloadResultsTask(ItineraryResultsActivity activity, boolean force) {
        this.activity = activity;
        this.force = force;
    }

    @Override
    protected void onPreExecute() {
        shown = activity.resultsFilter.getFilteredItineraries();
    }

    @Override
    protected Boolean doInBackground(Boolean... clearList) {
        activity.resultsFilter.applyFilter();
        activity.resultsFilter.sortItineraries();
        return clearList.length > 0 && clearList[0];
    }

    @Override
    protected void onPostExecute(Boolean clearList) {
        List<Itinerary> itineraries = activity.resultsFilter.getFilteredItineraries();
        if (force || !itineraries.equals(shown)) {
            activity.resultsAdapter.setItineraries(itineraries);
        }
        if (clearList) {
            activity.resultsList.setSelection(0);
        }
        activity.refreshViews();
    }
}
