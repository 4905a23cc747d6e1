/*
 * Describes an airline carrier by id, name and display code, with equality and hashing based on
 * id. Carriers sort by name without regard to case, and the special id MULTI sorts after every
 * other carrier.
 */
package net.brasaro.android.api.model.routedate;

import java.io.Serializable;

public class Carrier implements Serializable, Comparable<Carrier> {

	private static final long serialVersionUID = -3659014367465661257L;
	final String id;
	final String name;
	final String displayCode;
	final boolean isMonetized;

	public Carrier(String id, String name, String displayCode, boolean isMonetized){
		this.id = id;
		this.name = name;
		this.displayCode = displayCode;
		this.isMonetized = isMonetized;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final String getDisplayCode() {
		return displayCode;
	}

	public final String buildImagePath(String imageServerAddress){
		return imageServerAddress + id + ".png";
	}

    @Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		return this.isSameCarrier((Carrier)o);
	}

	/**
	 * Relaxed version of equals, with no type checking on the object parameter
	 */
	public final boolean isSameCarrier(Carrier other) {
		// Unlike equals, this accepts any Carrier subclass, and it treats two null ids as the same
		// carrier.
		boolean result = false;
		if (this == other) {
			result = true;
		} else if (other == null) {
			result = false;
		} else if (id == null && other.id == null) {
			result = true;
		} else if (id == null || other.id == null) {
			result = false;
		} else {
			result = id.equals(other.id);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	/**
	 * Example: names alpha and Beta compare case-insensitively, so alpha sorts first. isMulti
	 * dereferences id, so every compared carrier needs a non-null id, and carriers that are not
	 * MULTI also need a non-null name.
	 */
	@Override
	public final int compareTo(Carrier o) {
		if (o.isMulti()) {
			return this.isMulti() ? 0 : -1;
		} else if (this.isMulti()) {
			return 1;
		} else {
			return name.compareToIgnoreCase(o.name);
		}
	}

	public final boolean isMulti() {
		return id.equals("MULTI");
	}
}
