/*
 * Handles a tap in the destination browse list by narrowing the screen's search and opening the
 * next browse step. It records the tapped route on the activity, builds a new Search from the
 * activity's searchParameters, and sets its origin or destination according to the original
 * search's current stage. A browse search is started on that new Search. The original search's
 * next stage then picks the screen that receives both the Search and the returned metadata. The
 * intent is recorded on the multi-window stack before it is started.
 */
package net.brasaro.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.BrowseRoute;

import unnamed.MultiWindowStack;

final class DestinationItemClickListener implements AdapterView.OnItemClickListener {
    private DestinationBrowseActivity activity;

    DestinationItemClickListener(DestinationBrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // The adapter is indexed with the row id cast to int, not with the position argument.
        activity.selectedRoute = (BrowseRoute) activity.adapter.getItem((int) id);
        Search searchClone = new Search(activity.searchParameters);
        // Stages other than the three browse stages leave origin and destination as the
        // constructor set them.
        switch (activity.originalSearch.getCurrentStage()) {
            case BrowseOriginAirport:
                searchClone.setFrom(((BrowseRoute) activity.adapter.getItem((int) id)).getOrigin());
                break;
            case BrowseDestinationCountry:
            case BrowseDestinationAirport:
                searchClone.setTo(((BrowseRoute) activity.adapter.getItem((int) id)).getDestination());
                break;
        }
        SearchEngine.SearchExecutionMetaData data = activity.searchEngine.searchBrowse(searchClone, null);
        switch (activity.originalSearch.getNextStage()) {
            case BrowseDestinationCountry:
            case BrowseDestinationAirport:
            case BrowseOriginAirport:
                intent = new Intent(activity, DestinationBrowseActivity.class);
                intent.putExtra("EXTRA_SEARCH_PARAMETERS", searchClone);
                intent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", data);
                break;
            case BrowseCalendar:
                intent = new Intent(activity, CalendarBrowseActivity.class);
                intent.putExtra("EXTRA_SEARCH_PARAMETERS", searchClone);
                intent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", data);
                break;
            // Any next stage other than the three browse stages and the calendar opens the
            // itinerary results screen.
            default:
                intent = new Intent(activity, ItineraryResultsActivity.class);
                intent.putExtra("EXTRA_SEARCH_PARAMETERS", searchClone);
                intent.putExtra("EXTRA_SEARCH_EXECUTION_METADATA", data);
                break;
        }
        MultiWindowStack.getInstance().addIntent(intent);
        activity.startActivityForResult(intent, 999);
    }
}
