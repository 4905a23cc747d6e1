/*
 * Models a trip as up to two legs plus a list of pricing options and derives summary figures from
 * them. Stops and duration take the larger of the two legs, total duration is their sum, and a
 * separate check reports whether the carriers are mixed. A mutable invalid flag is the only field
 * that changes after construction. markInvalid and invalidate both set it, and no method here
 * clears it.
 */
package net.brasaro.android.api.model.routedate;

import java.io.Serializable;
import java.util.List;

/**
 * The legs may be null, but hasMixedCarriers needs an outbound leg. The first pricing option
 * decides the price and the facilitated flag.
 */
public class Itinerary implements Serializable {


	private static final long serialVersionUID = 4025859542873467050L;
	private final ItineraryLeg outBoundLeg, inBoundLeg;
	private final List<PricingOption> pricingOptions;
	final boolean isMobileOptimised;
	boolean invalid;

	public Itinerary(ItineraryLeg outBoundLeg, ItineraryLeg inBoundLeg, List<PricingOption> pricingOptions, boolean isMobileOptimised){
        this.outBoundLeg = outBoundLeg;
        this.inBoundLeg = inBoundLeg;
        this.pricingOptions = pricingOptions;
		this.isMobileOptimised = isMobileOptimised;
	}

	public final boolean isFacilitatedBooking() {
		boolean result = false;
		if (pricingOptions != null && pricingOptions.size() > 0) {
			result = pricingOptions.get(0).isFacilitatedBooking();
		}
		return result;
	}

	public final boolean isMobileOptimised() {
		return isMobileOptimised;
	}

	public final ItineraryLeg getOutBoundLeg() {
		return outBoundLeg;
	}

	public final ItineraryLeg getInBoundLeg() {
		return inBoundLeg;
	}

	public final boolean hasInBoundLeg() {
		return inBoundLeg != null;
	}

	public final boolean hasOutBoundLeg() {
		return outBoundLeg != null;
	}

	/**
	 * With no options, or a null list, the price is zero, which is the same value an airline-based
	 * first option reports.
	 */
	public final float getPrice(){
		float result = 0;
		if (pricingOptions != null && pricingOptions.size() > 0) {
			result = pricingOptions.get(0).getPrice();
		}
		return  result;
	}

	/**
	 * The trip is mixed when either leg reports several carriers of its own. Otherwise, for a
	 * round trip where both legs list carriers, it is mixed when the first carrier of each leg
	 * differs by id. A one-way trip whose leg has a single carrier is never mixed.
	 */
	public final boolean hasMixedCarriers() {
		if (outBoundLeg.hasMultipleCarriers() || (hasInBoundLeg() && inBoundLeg.hasMultipleCarriers())) {
			return true;
		}
		boolean result = false;
		if (hasInBoundLeg() && inBoundLeg.getCarriers().size() > 0 && outBoundLeg.getCarriers().size() > 0) {
			result = !inBoundLeg.getCarriers().get(0).isSameCarrier(outBoundLeg.getCarriers().get(0));
		}
		return result;
	}

	/**
	 * A missing leg counts as zero, so a one-way trip with two outbound stops gives 2.
	 */
	public final int getMaxStops() {
		return Math.max(hasOutBoundLeg() ? outBoundLeg.getStops() : 0, hasInBoundLeg() ? inBoundLeg.getStops() : 0);
	}

	public final int getMaxDuration() {
		return Math.max(hasOutBoundLeg() ? outBoundLeg.getDuration() : 0, hasInBoundLeg() ? inBoundLeg.getDuration() : 0);
	}

    public final int getTotalDuration() {
        return (outBoundLeg == null ? 0 : outBoundLeg.getDuration()) + (inBoundLeg != null ? inBoundLeg.getDuration() : 0);
    }

	public final boolean isInvalid() {
		return invalid;
	}

	public final void markInvalid() {
		invalid = true;
	}

	public final void invalidate() {
		markInvalid();
	}

	// An itinerary comes back from the journey screen marked invalid when it cannot be booked
	public final boolean isAddedToJourney() {
		return invalid;
	}

	/**
	 * Legs are compared with isSameLeg and the pricing option lists element by element. Two
	 * itineraries that differ only in the invalid or mobile-optimised flag are therefore equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Itinerary itinerary = (Itinerary) o;

		boolean result;
		if (this == itinerary)
		{result = true;}
		else if (itinerary == null)
		{result = false;}
		else if ((inBoundLeg != null ? !inBoundLeg.isSameLeg(itinerary.inBoundLeg)
				: itinerary.inBoundLeg != null)) {
			result = false;
		} else if ((outBoundLeg != null ? !outBoundLeg.isSameLeg(itinerary.outBoundLeg)
				: itinerary.outBoundLeg != null)) {
			result = false;
		} else if (pricingOptions != null ? !pricingOptions.equals(itinerary.pricingOptions)
				: itinerary.pricingOptions != null) {
			result = false;
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Combines the outbound, inbound and pricing hashes with the usual multiplier 31, and a null
	 * part counts as zero.
	 */
	@Override
	public int hashCode() {
		int result = outBoundLeg != null ? outBoundLeg.hashCode() : 0;
		result = 31 * result + (inBoundLeg != null ? inBoundLeg.hashCode() : 0);
		result = 31 * result + (pricingOptions != null ? pricingOptions.hashCode() : 0);
		return result;
	}
}
