/*
 * Builds an exclusion set of destination oids and uses it to reject routes. Each BrowseRoute
 * passed to addItem adds its destination's oid. accepts then rejects any route whose destination
 * oid is in the set, so one added route hides every route to that destination. Both methods cast
 * their argument to BrowseRoute, so any other type throws ClassCastException.
 */
package net.brasaro.android.api.filters;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.brasaro.android.api.model.destinations.BrowseRoute;

/**
 * Exclusion filter based on destinations
 */
public class BrowseDestinationResultItemFilter extends AbstractResultItemFilter {

    private static final long serialVersionUID = 7909546911880376488L;

    private Set<Long> destinationsToFilter;

    public BrowseDestinationResultItemFilter() {
        destinationsToFilter = new HashSet<Long>();
    }

    @Override
    public final boolean hasFilters() {
        // An empty set means nothing has been added, so accepts would pass every route.
        return destinationsToFilter.size() > 0;
    }

    @Override
    public final void addItem(Object destinations) {
        BrowseRoute route = (BrowseRoute) destinations;
        destinationsToFilter.add(route.getDestination().getOid());
    }

    @Override
    public final boolean accepts(Object itinerary) {
        BrowseRoute route = (BrowseRoute) itinerary;

        return !destinationsToFilter.contains(route.getDestination().getOid());
    }

    public final Set<Long> getDestinationsToFilter() {
        // The view cannot be modified by callers, but it reflects routes added later through
        // addItem.
        return Collections.unmodifiableSet(destinationsToFilter);
    }

}
