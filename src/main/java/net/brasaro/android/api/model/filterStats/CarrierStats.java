/*
 * Holds one carrier's direct and indirect itinerary counts and its cheapest price as an immutable,
 * serializable value. FilterStats reads the carrier through getCarrier to build its carrier list
 * and to look up a carrier's stats.
 */
package net.brasaro.android.api.model.filterStats;

import java.io.Serializable;

import net.brasaro.android.api.model.routedate.Carrier;

/**
 * Direct and indirect itinerary counts and the cheapest price found for one carrier.
 */
public final class CarrierStats implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Carrier carrier;
    private final int directCount;
    private final int indirectCount;
    private final float cheapestPrice;

    public CarrierStats(final Carrier carrier, final int directCount, final int indirectCount, final float cheapestPrice) {
        this.carrier = carrier;
        this.directCount = directCount;
        this.indirectCount = indirectCount;
        this.cheapestPrice = cheapestPrice;
    }

    /**
     * This may be null because the constructor does not check it; FilterStats.getCarrierStats
     * skips entries whose carrier is null.
     */
    public final Carrier getCarrier() {
        return this.carrier;
    }
}
