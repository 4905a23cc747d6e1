/*
 * Holds one leg of an itinerary as immutable fields, and parses the travel mode from a string once
 * when the leg is built. Identity goes by id alone: isSameLeg and hashCode ignore places, times
 * and carriers, and two null ids count as the same leg.
 */
package net.brasaro.android.api.model.routedate;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.brasaro.android.api.model.Place;

/**
 * One direction of an itinerary: from and to places, times, duration in minutes, stops and the
 * marketing carriers. Legs are identified by their id, as the search results list them.
 */
public final class ItineraryLeg implements Serializable {

	private static final long serialVersionUID = 1L;

	/** How the leg travels; a mode the app does not know is Unknown. */
	public enum Mode {
		Flight, Train, Bus, Unknown;

		/**
		 * Matching ignores case, so "flight" or "FLIGHT" both give Flight. Null or any other text
		 * matches nothing, because equalsIgnoreCase returns false for null, and so falls through
		 * to Unknown.
		 */
		static Mode fromName(final String name) {
			for (final Mode mode : values()) {
				if (mode.name().equalsIgnoreCase(name)) {
					return mode;
				}
			}
			return Unknown;
		}
	}

	private final String id;
	private final Place origin;
	private final Place destination;
	private final Date departureDate;
	private final Date arrivalDate;
	private final int duration;
	private final int stopCount;
	private final List<Carrier> carriers;
	private final Mode mode;

	public ItineraryLeg(final String id, final Place origin, final Place destination, final Date departureDate,
			final Date arrivalDate, final int duration, final int stopCount, final List<Carrier> carriers,
			final String mode) {
		this.id = id;
		this.origin = origin;
		this.destination = destination;
		this.departureDate = departureDate;
		this.arrivalDate = arrivalDate;
		this.duration = duration;
		this.stopCount = stopCount;
		this.carriers = carriers;
		// Because fromName falls back to Unknown, mode is never null after this line.
		this.mode = Mode.fromName(mode);
	}

	public final String getId() {
		return this.id;
	}

	public final Place getOrigin() {
		return this.origin;
	}

	public final Place getDestination() {
		return this.destination;
	}

	public final Date getDepartureDate() {
		return this.departureDate;
	}

	public final Date getArrivalDate() {
		return this.arrivalDate;
	}

	public final int getDuration() {
		return this.duration;
	}

	/**
	 * Both getStops and getStopCount return the same stopCount field.
	 */
	public final int getStops() {
		return this.stopCount;
	}

	public final int getStopCount() {
		return this.stopCount;
	}

	public final List<Carrier> getCarriers() {
		return this.carriers;
	}

	/**
	 * This is true only for two or more carriers; a null list or a list with one element gives
	 * false.
	 */
	public final boolean hasMultipleCarriers() {
		return this.carriers != null && this.carriers.size() > 1;
	}

	public final boolean isMultiCarrier() {
		return hasMultipleCarriers();
	}

	public final Mode getMode() {
		return this.mode;
	}

	/**
	 * A null argument gives false. Otherwise only ids are compared, so two legs that share an id
	 * but differ in times count as the same.
	 */
	public final boolean isSameLeg(final ItineraryLeg other) {
		return other != null && (this.id == null ? other.id == null : this.id.equals(other.id));
	}

	@Override
	public final int hashCode() {
		// This matches isSameLeg: equal ids give equal hashes, and a null id hashes to 0.
		return this.id != null ? this.id.hashCode() : 0;
	}
}
