package net.brasaro.android.api.searchresults.filters;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.routedate.Carrier;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;

/**
 * The cheapest price per carrier among the itineraries that pass every part of the filter except
 * the carrier choice, so the airline list can show what each airline would cost. An itinerary
 * mixing carriers counts for the multiple-airlines entry; any other counts for each carrier it
 * flies with.
 */
public final class FilteredCarrierPrices implements Serializable {

    private static final long serialVersionUID = 1L;

    private ItinerariesSearchResult searchResult;
    private Filter filter;
    private final Map<Carrier, Double> prices = new HashMap<Carrier, Double>();
    private boolean multiPriceSet;
    private double multiPrice;

    public final void setSearchResult(final ItinerariesSearchResult searchResult) {
        this.searchResult = searchResult;
        update();
    }

    public final void setFilter(final Filter filter) {
        this.filter = filter;
        update();
    }

    /** Null when no remaining itinerary uses the carrier. */
    public final Double getPrice(final Carrier carrier) {
        if (carrier.isMulti()) {
            return this.multiPriceSet ? Double.valueOf(this.multiPrice) : null;
        }
        return this.prices.get(carrier);
    }

    private void update() {
        this.prices.clear();
        this.multiPriceSet = false;
        if (this.searchResult == null || this.filter == null) {
            return;
        }
        for (final Itinerary itinerary : this.searchResult.getItineraries()) {
            if (!FilteredStopsPrices.matchesExcept(this.filter, this.searchResult, itinerary, false, true)) {
                continue;
            }
            final double price = itinerary.getPrice();
            if (itinerary.hasMixedCarriers()) {
                if (!this.multiPriceSet || price < this.multiPrice) {
                    this.multiPrice = price;
                    this.multiPriceSet = true;
                }
            } else {
                addCarriers(itinerary.getOutBoundLeg().getCarriers(), price);
                if (itinerary.hasInBoundLeg()) {
                    addCarriers(itinerary.getInBoundLeg().getCarriers(), price);
                }
            }
        }
    }

    private void addCarriers(final List<Carrier> carriers, final double price) {
        for (final Carrier carrier : carriers) {
            final Double existing = this.prices.get(carrier);
            if (existing == null || price < existing) {
                this.prices.put(carrier, price);
            }
        }
    }
}
