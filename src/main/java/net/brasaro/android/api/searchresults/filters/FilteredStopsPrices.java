package net.brasaro.android.api.searchresults.filters;

import java.io.Serializable;

import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;

/**
 * The cheapest price per stops option (0 direct, 1 one stop, 2 two or more, by the leg with most
 * stops) among the itineraries that pass every part of the filter except the stops choice.
 */
public final class FilteredStopsPrices implements Serializable {

    private static final long serialVersionUID = 1L;

    private ItinerariesSearchResult searchResult;
    private final double[] prices = new double[3];

    public final void setSearchResult(final ItinerariesSearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public final void applyFilter(final Filter filter) {
        for (int i = 0; i < this.prices.length; i++) {
            this.prices[i] = 0;
        }
        if (this.searchResult == null || filter == null) {
            return;
        }
        for (final Itinerary itinerary : this.searchResult.getItineraries()) {
            if (matchesExcept(filter, this.searchResult, itinerary, true, false)) {
                final int option = Math.min(itinerary.getMaxStops(), 2);
                final double price = itinerary.getPrice();
                if (this.prices[option] == 0 || price < this.prices[option]) {
                    this.prices[option] = price;
                }
            }
        }
    }

    /** 0 when no remaining itinerary has that many stops. */
    public final double getPrice(final int stopsOption) {
        return stopsOption >= 0 && stopsOption < this.prices.length ? this.prices[stopsOption] : 0;
    }

    /**
     * The checks the results list applies, leaving out the carrier or the stops check.
     */
    static boolean matchesExcept(final Filter filter, final ItinerariesSearchResult result, final Itinerary itinerary,
            final boolean checkCarriers, final boolean checkStops) {
        return (!checkCarriers || filter.matchesCarriers(itinerary))
                && (!checkStops || filter.matchesStops(itinerary))
                && filter.matchesTimes(itinerary)
                && filter.matchesDuration(itinerary)
                && !(result.isFilterStatsSufficient() && !filter.matchesAirports(itinerary))
                && filter.matchesMobile(itinerary);
    }
}
