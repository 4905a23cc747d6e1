/*
 * Holds one leg's itinerary counts and its shortest and longest durations. FilterStats reads them
 * through package-private getters to derive the stop options and the overall duration range.
 */
package net.brasaro.android.api.model.filterStats;

import java.io.Serializable;

/**
 * Counts and duration range (minutes) of the itineraries found for one leg.
 */
public final class ItineraryLegStats implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int directCount;
    private final int indirectCount;
    private final int multiTicketCount;
    private final int totalCount;
    private final int minDuration;
    private final int maxDuration;

    public ItineraryLegStats(final int directCount, final int indirectCount, final int multiTicketCount,
            final int totalCount, final int minDuration, final int maxDuration) {
        this.directCount = directCount;
        this.indirectCount = indirectCount;
        this.multiTicketCount = multiTicketCount;
        this.totalCount = totalCount;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    final int getDirectCount() {
        return this.directCount;
    }

    final int getIndirectCount() {
        return this.indirectCount;
    }

    /**
     * FilterStats leaves out a leg whose total is zero or less, so that leg's other figures are
     * then ignored.
     */
    final int getTotalCount() {
        return this.totalCount;
    }

    /**
     * FilterStats takes the smallest of these over the legs it includes, or reports 0 when it
     * includes none; for example, outbound 95 and inbound 80 give 80.
     */
    final int getMinDuration() {
        return this.minDuration;
    }

    final int getMaxDuration() {
        return this.maxDuration;
    }
}
