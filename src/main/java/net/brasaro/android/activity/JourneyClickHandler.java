package net.brasaro.android.activity;

import android.content.Intent;

import net.brasaro.android.activity.journey.JourneyResultActivity;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.api.searchresults.SearchResultStoreHolder;

import unnamed.MultiWindowStack;

/**
 * Opens the booking panel for an itinerary of the results screen, for result 1 (an itinerary the
 * panel found invalid comes back with RESULT_CANCELED). The panel starts its own journey search
 * within the itinerary search's session.
 */
final class JourneyClickHandler {

    private final ItineraryResultsActivity activity;

    JourneyClickHandler(ItineraryResultsActivity activity) {
        this.activity = activity;
    }

    void openJourney(Itinerary itinerary) {
        Intent intent = new Intent(activity, JourneyResultActivity.class);
        intent.putExtra("EXTRA_SEARCH_PARAMETERS", activity.search);
        intent.putExtra("EXTRA_ITINERARY", itinerary);
        intent.putExtra("EXTRA_PASSENGERS", activity.search.getPassengers());
        intent.putExtra("EXTRA_SEARCH_RESULT_METADATA", activity.resultsFilter.getSearchResult().getMetadata());
        intent.putExtra("EXTRA_ITINERARY_SEARCH_EXECUTION_METADATA", activity.searchMetaData);
        intent.putExtra("ESTIMATED_SEARCH_EXPIRY_TIME",
                SearchResultStoreHolder.getStore().getTimestamp(activity.searchMetaData.getExecutionUuid()));

        MultiWindowStack.getInstance().addIntent(intent);
        activity.startActivityForResult(intent, 1);
    }
}
