package net.brasaro.android.api.filters;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.brasaro.android.api.model.destinations.CalendarBrowseDatePair;

/**
 * Hides date pairs of a calendar browse. The items are the map entries of the top-results list,
 * keyed by their date pair.
 */
public class CalendarResultItemFilter extends AbstractResultItemFilter {

    private static final long serialVersionUID = 1L;

    private final Set<CalendarBrowseDatePair> hiddenDates = new HashSet<CalendarBrowseDatePair>();

    @Override
    public final boolean hasFilters() {
        return !hiddenDates.isEmpty();
    }

    @Override
    public final void addItem(Object item) {
        hiddenDates.add((CalendarBrowseDatePair) ((Map.Entry<?, ?>) item).getKey());
    }

    @Override
    public final boolean accepts(Object datePair) {
        return !hiddenDates.contains(datePair);
    }

    @Override
    public final String toString() {
        return hiddenDates.toString();
    }
}
