/*
 * Keeps a search result and a Filter, and builds from them a list of the result's itineraries that
 * pass the filter, which can then be sorted. applyFilter rebuilds the list from scratch. It tests
 * each itinerary against the filter's carrier, stop, time, duration, airport and mobile checks and
 * records how many were dropped. sortItineraries then reorders that list by the filter's orderBy
 * code through ItineraryComparator. setFilter empties the list when the filter changes, so the
 * expected order is setFilter, applyFilter, then sortItineraries. Itineraries reported through
 * invalidateItinerary are remembered and marked invalid again whenever a rebuild keeps them. Each
 * public method that changes state is synchronized on the instance.
 */
package net.brasaro.android.api.searchresults.filters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.routedate.Carrier;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;

/**
 * This class is responsibile for filter itineraries in a search result, according with a
 * given filter, and to return filtered itineraries.
 */
public class ItinerariesSearchResultsFilter implements Serializable {
    private static final long serialVersionUID = -6626245314141057865L;
    /**
     * Source of itineraries; while it is null, applyFilter returns without touching the list or
     * the hidden count.
     */
    private ItinerariesSearchResult searchResult;
    /**
     * Starts as a default Filter, and setFilter rejects null, so this field is never null.
     */
    private Filter filter;
    /**
     * Output of the last applyFilter, kept in search-result order until sortItineraries reorders
     * it; setFilter empties it when the filter changes.
     */
    private List<Itinerary> filteredItineraries;
    /**
     * Itineraries reported through invalidateItinerary, matched by equals and hashCode; the set
     * outlives applyFilter, so each rebuild marks them invalid again.
     */
    private Set<Itinerary> invalidItineraries;
    /**
     * Number of search-result itineraries rejected by the last applyFilter; for example, 40
     * itineraries with 31 kept gives 9.
     */
    private int hiddenItinerariesCount;

    public ItinerariesSearchResultsFilter() {
        this.filter = new Filter();
        this.filteredItineraries = new ArrayList<Itinerary>();
        this.invalidItineraries = new HashSet<Itinerary>();
        this.hiddenItinerariesCount = 0;
    }

    public final boolean hasSearchResult() {
        return this.searchResult != null;
    }

    public final ItinerariesSearchResult getSearchResult() {
        return this.searchResult;
    }

    /**
     * Swapping the result leaves the filtered list and count unchanged; call applyFilter to
     * rebuild them.
     */
    public final synchronized void setSearchResult(ItinerariesSearchResult value) {
        this.searchResult = value;
    }

    /**
     * Returns the held instance rather than a copy, so an in-place edit made through it skips the
     * clearing that setFilter performs.
     */
    public final synchronized Filter getFilter() {
        return this.filter;
    }

    /**
     * Orders itineraries by the filter's orderBy code, 0 to 6, each code with its own
     * tie-breakers. Any other code leaves the result at 0, and because Collections.sort is stable,
     * the list then keeps its order.
     */
    private static final class ItineraryComparator implements Comparator {
        /**
         * Compared with equals against the value carrierName returns, so it must match the literal
         * used in that method.
         */
        private final String multipleAirlinesLabel;
        private Filter filter;

        @Override
        public final int compare(Object o1, Object o2) {
            Itinerary lhs = (Itinerary) o1;
            Itinerary rhs = (Itinerary) o2;
            int result = 0;
            switch (this.filter.getOrderBy()) {
                // Prices that round up to the same whole unit tie here: 99.20 and 99.90 both
                // become 100, so outbound and then inbound departure decide.
                case 0: // price
                    result = comparePrices(lhs, rhs);
                    if (result == 0) {
                        result = compareOutboundDates(lhs, rhs);
                    }
                    if (result == 0) {
                        result = compareInboundDates(lhs, rhs);
                    }
                    break;
                case 1: // outbound departure
                    result = compareOutboundDates(lhs, rhs);
                    if (result == 0) {
                        result = compareOutboundArrivals(lhs, rhs);
                    }
                    if (result == 0) {
                        result = comparePrices(lhs, rhs);
                    }
                    break;
                case 2: // outbound arrival
                    result = compareOutboundArrivals(lhs, rhs);
                    if (result == 0) {
                        result = compareOutboundDates(lhs, rhs);
                    }
                    if (result == 0) {
                        result = comparePrices(lhs, rhs);
                    }
                    break;
                case 3: // inbound departure
                    result = compareInboundDates(lhs, rhs);
                    if (result == 0) {
                        result = compareInboundArrivals(lhs, rhs);
                    }
                    if (result == 0) {
                        result = comparePrices(lhs, rhs);
                    }
                    break;
                case 4: // inbound arrival
                    result = compareInboundArrivals(lhs, rhs);
                    if (result == 0) {
                        result = compareInboundDates(lhs, rhs);
                    }
                    if (result == 0) {
                        result = comparePrices(lhs, rhs);
                    }
                    break;
                // Multi-carrier itineraries go after single-carrier ones, and other names compare
                // ignoring case, so "alpha" precedes "Bravo". An itinerary with no carriers yields
                // an empty name, which sorts before any named one.
                case 5: // airline
                    String lhsCarrierName = carrierName(lhs);
                    String rhsCarrierName = carrierName(rhs);
                    if (lhsCarrierName.equals(this.multipleAirlinesLabel) && !rhsCarrierName.equals(this.multipleAirlinesLabel)) {
                        result = 1;
                    } else if (!lhsCarrierName.equals(this.multipleAirlinesLabel) && rhsCarrierName.equals(this.multipleAirlinesLabel)) {
                        result = -1;
                    } else {
                        result = lhsCarrierName.compareToIgnoreCase(rhsCarrierName);
                    }
                    if (result == 0) {
                        result = comparePrices(lhs, rhs);
                    }
                    break;
                case 6: // duration
                    // Shorter total duration comes first, compared with < and > rather than by
                    // subtraction; equal durations fall back to the rounded-up price.
                    int lhsTotalDuration = lhs.getTotalDuration();
                    int rhsTotalDuration = rhs.getTotalDuration();
                    if (lhsTotalDuration < rhsTotalDuration) {
                        result = -1;
                    } else if (lhsTotalDuration > rhsTotalDuration) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    if (result == 0) {
                        result = comparePrices(lhs, rhs);
                    }
                    break;
            }
            return result;
        }

        /**
         * Returns a tie (0) when either itinerary lacks the outbound leg or a departure date,
         * leaving the decision to the next tie-breaker; the three other date comparers below
         * behave the same way on their own leg and date.
         */
        private static int compareOutboundDates(Itinerary lhs, Itinerary rhs) {
            if (lhs.hasOutBoundLeg() && rhs.hasOutBoundLeg()) {
                Date lhsDate = lhs.getOutBoundLeg().getDepartureDate();
                Date rhsDate = rhs.getOutBoundLeg().getDepartureDate();
                if (lhsDate != null && rhsDate != null) {
                    return lhsDate.compareTo(rhsDate);
                }
            }
            return 0;
        }

        private static int compareInboundDates(Itinerary lhs, Itinerary rhs) {
            if (lhs.hasInBoundLeg() && rhs.hasInBoundLeg()) {
                Date lhsDate = lhs.getInBoundLeg().getDepartureDate();
                Date rhsDate = rhs.getInBoundLeg().getDepartureDate();
                if (lhsDate != null && rhsDate != null) {
                    return lhsDate.compareTo(rhsDate);
                }
            }
            return 0;
        }

        private static int compareOutboundArrivals(Itinerary lhs, Itinerary rhs) {
            if (lhs.hasOutBoundLeg() && rhs.hasOutBoundLeg()) {
                Date lhsArrival = lhs.getOutBoundLeg().getArrivalDate();
                Date rhsArrival = rhs.getOutBoundLeg().getArrivalDate();
                if (lhsArrival != null && rhsArrival != null) {
                    return lhsArrival.compareTo(rhsArrival);
                }
            }
            return 0;
        }

        private static int compareInboundArrivals(Itinerary lhs, Itinerary rhs) {
            if (lhs.hasInBoundLeg() && rhs.hasInBoundLeg()) {
                Date lhsArrival = lhs.getInBoundLeg().getArrivalDate();
                Date rhsArrival = rhs.getInBoundLeg().getArrivalDate();
                if (lhsArrival != null && rhsArrival != null) {
                    return lhsArrival.compareTo(rhsArrival);
                }
            }
            return 0;
        }

        /**
         * Rounds both prices up before comparing, so 120.10 and 120.90 both become 121 and compare
         * equal.
         */
        private static int comparePrices(Itinerary lhs, Itinerary rhs) {
            double lhsPrice = Math.ceil(lhs.getPrice());
            double rhsPrice = Math.ceil(rhs.getPrice());
            return lhsPrice < rhsPrice ? -1 : lhsPrice > rhsPrice ? 1 : 0;
        }

        /**
         * Collects the outbound carriers, then adds inbound ones not already present (by
         * Carrier.equals), so a round trip on one carrier counts once. Reads the outbound leg
         * without checking hasOutBoundLeg.
         */
        private static String carrierName(Itinerary itinerary) {
            List<Carrier> carriers = new ArrayList<Carrier>();
            carriers.addAll(itinerary.getOutBoundLeg().getCarriers());
            if (itinerary.hasInBoundLeg()) {
                for (Carrier inboundCarrier : itinerary.getInBoundLeg().getCarriers()) {
                    if (!carriers.contains(inboundCarrier)) {
                        carriers.add(inboundCarrier);
                    }
                }
            }

            if (carriers.size() > 1) {
                return "MultipleAirlines";
            } else {
                if (carriers.size() == 1) {
                    return carriers.get(0).getName();
                } else {
                    return "";
                }
            }
        }

        public ItineraryComparator(Filter filter) {
            this.multipleAirlinesLabel = "MultipleAirlines";
            this.filter = filter;
        }
    }

    /**
     * Sets the filter to apply and, if it differs from the current one, clears the list of filtered itineraries.
     * It doesn't apply the filter; you need to call {@link ItinerariesSearchResultsFilter#applyFilter()} in order to apply the filter on the search results.
     *
     * @param filter Instance of Filter.
     */
    public final synchronized void setFilter(Filter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("Filter cannot be null");
        }
        if (!this.filter.equals(filter)) {
            filteredItineraries.clear();
            hiddenItinerariesCount = 0;
        }
        this.filter = filter;
    }

    /**
     * Gets the list of filtered itineraries after the filters are applied.
     *
     * @return A list of filtered itineraries.
     */
    public final synchronized List<Itinerary> getFilteredItineraries() {
        // Returns a new list, so callers cannot reorder or resize the internal one; the Itinerary
        // objects in it are the same references.
        return new ArrayList<Itinerary>(this.filteredItineraries);
    }

    /**
     * Gets the number of hidden (filtered out) itineraries after the filter is applied.
     *
     * @return The number of hidden itineraries after the filter is applied.
     */
    public final int getHiddenItinerariesCount() {
        return hiddenItinerariesCount;
    }

    /**
     * If an itinerary becomes invalid, it must be notified to the filter, in order to mark it
     * as invalid in the list of filtered items.
     *
     * @param itinerary Instance of Itinerary.
     */
    public final synchronized void invalidateItinerary(Itinerary itinerary) {
        int index = filteredItineraries.indexOf(itinerary);
        if (index >= 0) {
            filteredItineraries.get(index).markInvalid();
        }
        invalidItineraries.add(itinerary);
    }

    /**
     * Sorts the itineraries according with the filter.
     */
    public final synchronized void sortItineraries() {
        Filter filter;
        filter = new Filter(this.filter);
        // Sorts only the current filtered list, so it has an effect only after applyFilter fills
        // it; the comparator gets a Filter constructed from the held one.
        ItineraryComparator comparator = new ItineraryComparator(filter);
        Collections.sort(filteredItineraries, comparator);
    }

    /**
     * Applies the filter to the list of itineraries; call this method after you set up the filter settings
     * with {@link ItinerariesSearchResultsFilter#setFilter(Filter)}.
     */
    public final synchronized void applyFilter() {
        boolean okay;
        // Without a search result, the previous list and hidden count stay as they were.
        if (!this.hasSearchResult()) {
            return;
        }
        filteredItineraries.clear();
        hiddenItinerariesCount = 0;

        List<Itinerary> itineraries = searchResult.getItineraries();

        // Read once per call; when no filter is set, every itinerary is kept but still passes
        // through the invalid-marking step.
        boolean isAnyFilterSet = filter.hasAnyFilter();

        for (Itinerary itinerary : itineraries) {
            // An itinerary is kept only if every check passes, and the && chain stops at the first
            // failure. The airport check counts only when the search result reports
            // isFilterStatsSufficient.
            if (isAnyFilterSet) {
                // check if the itinerary matches all the filters
                okay = filter.matchesCarriers(itinerary)
                        && filter.matchesStops(itinerary)
                        && filter.matchesTimes(itinerary)
                        && filter.matchesDuration(itinerary)
                        && !(this.searchResult.isFilterStatsSufficient() && !filter.matchesAirports(itinerary))
                        && filter.matchesMobile(itinerary);
                if (okay) {
                    addFilteredItinerary(itinerary);
                }
            } else {
                addFilteredItinerary(itinerary);
            }
        }

        // For example, 50 itineraries of which 12 fail leaves 38 kept and 12 hidden.
        hiddenItinerariesCount = itineraries.size() - filteredItineraries.size();
    }

    /**
     * Re-applies the invalid mark to itineraries recorded by invalidateItinerary before adding
     * them; it is called only from applyFilter, under that method's lock.
     */
    private void addFilteredItinerary(Itinerary itinerary) {
        if (invalidItineraries.contains(itinerary)) {
            itinerary.markInvalid();
        }
        filteredItineraries.add(itinerary);
    }

    public final boolean isFilterActive() {
        // True only when some filter is set and one of two things holds. Either an airport,
        // carrier or duration filter is set together with its paired result condition (sufficient
        // stats, many carriers, many agents), or none of those three filters is set. A lone
        // carrier filter on a result without many carriers gives false.
        boolean useFilter = getFilter().hasAnyFilter();
        boolean meetsConditionsForUseFilter = useFilter && ((filter.hasExcludedAirports() && searchResult.isFilterStatsSufficient()) || (filter.hasCarrierFilter() && searchResult.hasManyCarriers()) || (filter.hasDurationFilter() && searchResult.hasManyAgents()) || (!filter.hasExcludedAirports() && !filter.hasCarrierFilter() && !filter.hasDurationFilter()));
        return meetsConditionsForUseFilter;
    }

    public final int getFilteredCount() {
        return filteredItineraries.size();
    }
}
