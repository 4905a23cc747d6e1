/*
 * When its activity stops, looks up the Extras stored for that activity's index in the
 * MultiWindowStack. If they carry an itinerary that reports itself invalid, it removes that
 * itinerary from the current filter and refreshes the adapter. Filter and adapter are fetched
 * through delegates at stop time rather than held.
 */
package unnamed;

import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.api.searchresults.filters.ItinerariesSearchResultsFilter;

/**
 * Ensures that Itineraries that should be made invalid for the current filter gets removed when the associated Activity stops.
 */
public final class ItineraryIntentHandler extends EmptyActivityCallbacks {
    private final MultiWindowStack bundles;
    private final Func0<ItinerariesSearchResultsFilter> searchFilterDelegate;
    private IntentWrapper intents;
    private final Func0<ItineraryAdapter> itineraryDelegate;

    public ItineraryIntentHandler(IntentWrapper intents, Func0<ItinerariesSearchResultsFilter> searchFilterDelegate, Func0<ItineraryAdapter> itineraryDelegate) {
        this(intents, MultiWindowStack.getInstance(), searchFilterDelegate, itineraryDelegate);
    }

    private ItineraryIntentHandler(IntentWrapper intents, MultiWindowStack bundles, Func0<ItinerariesSearchResultsFilter> searchFilterDelegate, Func0<ItineraryAdapter> itineraryDelegate) {
        this.bundles = bundles;
        this.searchFilterDelegate = searchFilterDelegate;
        this.intents = intents;
        this.itineraryDelegate = itineraryDelegate;
    }

    @Override
    public final void onStop() {
        // A missing index extra becomes -1 and is passed to getIntent as is. Null Extras skip all
        // work.
        int index = intents.getIntExtra("ACTIVITY_INTENTS_INDEX", -1);
        Extras args = bundles.getIntent(index);
        Itinerary changedItinerary = null;
        if (args != null) {
            changedItinerary = (Itinerary) args.get("EXTRA_ITINERARY");
        }


        if (changedItinerary != null && changedItinerary.isInvalid()) {
            // Invalidating must come before getFilteredItineraries, so that the adapter receives a
            // list without the invalid itinerary.
            searchFilterDelegate.call().invalidateItinerary(changedItinerary);
            itineraryDelegate.call().setItineraries(searchFilterDelegate.call().getFilteredItineraries());
        }
    }
}
