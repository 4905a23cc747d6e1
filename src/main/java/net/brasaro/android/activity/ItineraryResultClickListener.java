/*
 * Opens the journey for a tapped itinerary row after recording it as the selection and tracking a
 * ViewJourneyDetails event.
 */
package net.brasaro.android.activity;

import android.view.View;
import android.widget.AdapterView;

import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.routedate.Itinerary;

final class ItineraryResultClickListener implements AdapterView.OnItemClickListener {
    private ItineraryResultsActivity activity;

    ItineraryResultClickListener(ItineraryResultsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps at or beyond the results adapter's count, and rows whose list item is null, are
        // ignored.
        if (position < activity.resultsAdapter.getCount() && !(activity.resultsList.getAdapter().getItem(
                position) == null)) {
            activity.selectedItinerary = (Itinerary) activity.resultsList.getAdapter().getItem(position);
            AnalyticsEvents.trackEvent("ViewJourneyDetails");
            // While the search is incomplete the selection and event still happen, but no journey
            // opens.
            if (!activity.isSearchComplete()) {
                return;
            }
            activity.journeyClickHandler.openJourney(activity.getItineraryAt(position));
        }
    }
}
