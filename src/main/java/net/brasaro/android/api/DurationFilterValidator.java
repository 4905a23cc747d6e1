package net.brasaro.android.api;

import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.filterStats.FilterStats;

/**
 * Checks a duration filter against the durations of a new result: a limit below the shortest
 * duration found would hide every itinerary, so it has to be reset.
 */
public final class DurationFilterValidator {

    private final FilterStats durationStats;
    private final Filter filter;

    public DurationFilterValidator(FilterStats durationStats, Filter filter) {
        this.durationStats = durationStats;
        this.filter = filter;
    }

    public boolean needsReset() {
        return filter.hasDurationFilter() && filter.getDuration() < durationStats.getMinDuration();
    }
}
