/*
 * Keeps a set of hidden carriers: addItem stores the key of each entry it gets, and accepts turns
 * down any carrier in that set.
 */
package net.brasaro.android.api.filters;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.brasaro.android.api.model.routedate.Carrier;

/**
 * Hides carriers from itinerary results. The items are the carrier-to-price entries of the
 * top-results list.
 */
public class ItinerariesResultItemFilter extends AbstractResultItemFilter {

    private static final long serialVersionUID = 1L;

    private final Set<Carrier> hiddenCarriers = new HashSet<Carrier>();

    @Override
    public final boolean hasFilters() {
        return !hiddenCarriers.isEmpty();
    }

    @Override
    public final void addItem(Object item) {
        // Throws ClassCastException unless item is a Map.Entry keyed by a Carrier; hiding the same
        // carrier twice keeps one entry.
        hiddenCarriers.add((Carrier) ((Map.Entry<?, ?>) item).getKey());
    }

    @Override
    public final boolean accepts(Object carrier) {
        // Matching uses Carrier's equals and hashCode.
        return !hiddenCarriers.contains(carrier);
    }

    @Override
    public final String toString() {
        return hiddenCarriers.toString();
    }
}
