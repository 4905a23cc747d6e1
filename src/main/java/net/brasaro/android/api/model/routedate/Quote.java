/*
 * Holds one agent's quoted price for an itinerary. The agent and price fields have package access,
 * so other routedate classes can read them directly. Two quotes are equal when their ids match,
 * with both null counting as a match, and their prices are equal.
 */
package net.brasaro.android.api.model.routedate;

import java.io.Serializable;
import java.util.Date;

/**
 * A price one agent gave for an itinerary, and when it was requested.
 */
public final class Quote implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	final Agent agent;
	private final Date dateTime;
	final float price;

	public Quote(final String id, final Agent agent, final Date dateTime, final float price) {
		this.id = id;
		this.agent = agent;
		this.dateTime = dateTime;
		this.price = price;
	}

	public final String getId() {
		return this.id;
	}

	public final Agent getAgent() {
		return this.agent;
	}

	@Override
	public final boolean equals(final Object o) {
		if (!(o instanceof Quote)) {
			return false;
		}
		final Quote that = (Quote) o;
		return (this.id == null ? that.id == null : this.id.equals(that.id)) && this.price == that.price;
	}

	@Override
	public final int hashCode() {
		// This combines the two fields equals compares, computed as the id's hash times 31 plus
		// the price's bits.
		return (this.id != null ? this.id.hashCode() : 0) * 31 + Float.floatToIntBits(this.price);
	}
}
