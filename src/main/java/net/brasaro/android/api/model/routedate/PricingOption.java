/*
 * Common contract through which an itinerary reads a price and a facilitated-booking flag.
 */
package net.brasaro.android.api.model.routedate;

public interface PricingOption {
	public float getPrice();
	public boolean isFacilitatedBooking();
}
