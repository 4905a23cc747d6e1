package net.brasaro.android.api.model;

import java.io.Serializable;

/**
 * Numbers of adults, children and infants travelling. A new search is for one adult.
 */
public final class Passengers implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int adults;
	private final int children;
	private final int infants;

	public Passengers() {
		this(1, 0, 0);
	}

	public Passengers(final int adults, final int children, final int infants) {
		this.adults = adults;
		this.children = children;
		this.infants = infants;
	}

	public Passengers(final Passengers that) {
		this(that.adults, that.children, that.infants);
	}

	public final int getAdults() {
		return this.adults;
	}

	public final int getChildren() {
		return this.children;
	}

	public final int getInfants() {
		return this.infants;
	}

	public final boolean isSameAs(final Passengers other) {
		return other != null && this.adults == other.adults && this.children == other.children
				&& this.infants == other.infants;
	}

	@Override
	public final boolean equals(final Object o) {
		return o instanceof Passengers && isSameAs((Passengers) o);
	}

	@Override
	public final int hashCode() {
		return (this.adults * 31 + this.children) * 31 + this.infants;
	}

	/** Adults, children and infants separated by commas, as the search key writes them. */
	@Override
	public final String toString() {
		return this.adults + "," + this.children + "," + this.infants;
	}
}
