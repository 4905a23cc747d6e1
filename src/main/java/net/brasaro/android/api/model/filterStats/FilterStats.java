package net.brasaro.android.api.model.filterStats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.routedate.Carrier;

/**
 * What an itineraries search found overall, for the filter screens: the stop options, durations,
 * carriers and the airports at either end.
 */
public final class FilterStats implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ItineraryLegStats outbound;
    private final ItineraryLegStats inbound;
    private final List<CarrierStats> carrierStats;
    private final List<Place> originStations;
    private final List<Place> destinationStations;

    public FilterStats(final ItineraryLegStats outbound, final ItineraryLegStats inbound,
            final List<CarrierStats> carrierStats, final List<Place> originStations, final List<Place> destinationStations) {
        this.outbound = outbound;
        this.inbound = inbound;
        this.carrierStats = carrierStats;
        this.originStations = originStations;
        this.destinationStations = destinationStations;
    }

    /** The legs that have itineraries; an absent inbound leg (one way) has none. */
    private List<ItineraryLegStats> legs() {
        final List<ItineraryLegStats> legs = new ArrayList<ItineraryLegStats>(2);
        if (this.outbound != null && this.outbound.getTotalCount() > 0) {
            legs.add(this.outbound);
        }
        if (this.inbound != null && this.inbound.getTotalCount() > 0) {
            legs.add(this.inbound);
        }
        return legs;
    }

    /** The carriers found, each with its stats; these are who can be chosen between. */
    public final List<CarrierStats> getAgents() {
        return this.carrierStats;
    }

    public final Iterable<CarrierStats> getAllCarrierStats() {
        return this.carrierStats;
    }

    public final List<Carrier> getCarriers() {
        final List<Carrier> carriers = new ArrayList<Carrier>(this.carrierStats.size());
        for (final CarrierStats stats : this.carrierStats) {
            carriers.add(stats.getCarrier());
        }
        return carriers;
    }

    /** The stats of the given carrier, or null when it was not found. */
    public final CarrierStats getCarrierStats(final Object carrier) {
        for (final CarrierStats stats : this.carrierStats) {
            if (stats.getCarrier() != null && stats.getCarrier().equals(carrier)) {
                return stats;
            }
        }
        return null;
    }

    /** The stop options found: 0 for direct and 1 for one or more stops. */
    public final Set<Integer> getStops() {
        final Set<Integer> stops = new TreeSet<Integer>();
        for (final ItineraryLegStats leg : legs()) {
            if (leg.getDirectCount() > 0) {
                stops.add(0);
            }
            if (leg.getIndirectCount() > 0) {
                stops.add(1);
            }
        }
        return stops;
    }

    public final int getMinDuration() {
        int min = Integer.MAX_VALUE;
        for (final ItineraryLegStats leg : legs()) {
            min = Math.min(min, leg.getMinDuration());
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    public final int getMaxDuration() {
        int max = 0;
        for (final ItineraryLegStats leg : legs()) {
            max = Math.max(max, leg.getMaxDuration());
        }
        return max;
    }

    public final List<Place> getOrigins() {
        return this.originStations;
    }

    public final List<Place> getOriginAirports() {
        return this.originStations;
    }

    public final List<Place> getDepartureAirports() {
        return this.originStations;
    }

    public final List<Place> getDestinations() {
        return this.destinationStations;
    }

    public final List<Place> getDestinationAirports() {
        return this.destinationStations;
    }
}
