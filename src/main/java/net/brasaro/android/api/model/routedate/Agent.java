/*
 * Holds one booking agent's identity, booking number and service flags as an immutable
 * serializable value. Several getters are aliases that return the same field under another name.
 * Equality and hashing depend on the id alone, so two agents with the same id but different flags
 * count as equal.
 */
package net.brasaro.android.api.model.routedate;

import java.io.Serializable;

public class Agent implements Serializable {

	private static final long serialVersionUID = 6003559709035266480L;
	final String id;
	final String name;
	final String bookingNumber;
	final boolean isMonetized;
	final boolean isCarrier;
	final boolean isPremiumRateBookingNumber;
	final boolean mobileOptimisedSite;
	final boolean isFacilitatedBooking;

	public Agent(String id, String name, String bookingNumber, boolean isMonetized, boolean isCarrier,
                 boolean isPremiumRateBookingNumber, boolean mobileOptimisedSite, boolean isFacilitatedBooking) {
		super();
		this.id = id;
		this.name = name;
		this.bookingNumber = bookingNumber;
		this.isMonetized = isMonetized;
		this.isCarrier = isCarrier;
		this.isPremiumRateBookingNumber = isPremiumRateBookingNumber;
		this.mobileOptimisedSite = mobileOptimisedSite;
		this.isFacilitatedBooking = isFacilitatedBooking;
	}

	public final boolean isFacilitatedBooking() {
		return isFacilitatedBooking;
	}

	public final boolean isMobileOptimisedSite() {
		return mobileOptimisedSite;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getBookingNumber() {
		return bookingNumber;
	}

	public final boolean isCarrier() {
		return isCarrier;
	}

	public final boolean isPremiumRateBookingNumber() {
		return isPremiumRateBookingNumber;
	}

	public final boolean isPremiumRate() {
		return isPremiumRateBookingNumber;
	}

	public final boolean isFacilitated() {
		return isFacilitatedBooking;
	}

	public final String getPhoneNumber() {
		return bookingNumber;
	}

	// A monetized agent is one the user can book with from the results
	public final boolean isBookable() {
		return isMonetized;
	}

	/**
	 * Appends the id and a .png suffix to the address with no separator in between, so the address
	 * must already end with whatever separator the server expects; a null id yields the text
	 * null.png.
	 */
	public final String buildImagePath(String imageServerAddress) {
		return imageServerAddress + id + ".png";
	}

	/**
	 * Equal when both ids are null or the ids are equal strings; name, booking number and every
	 * flag are ignored, which keeps equals in line with hashCode.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Agent agent = (Agent) o;

		boolean result;

		if (id != null ? !id.equals(agent.id) : agent.id != null)
		{result = false;}
		else {
			result = true;
		}

		return result;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

}
