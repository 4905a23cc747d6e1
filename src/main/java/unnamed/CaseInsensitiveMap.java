/*
 * Keeps a copy of a string map with keys lowercased once at construction; every lookup lowercases
 * its argument before reading the copy, and the typed getters parse the stored text on demand.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class CaseInsensitiveMap {
	private final Map<String,String> map;

	/**
	 * Keys that differ only by case collapse into one entry, and which value survives depends on
	 * the iteration order of data.
	 */
	public CaseInsensitiveMap(Map<String,String> data) {
		map = new HashMap<String,String>();
		for(String key : data.keySet()) {
			map.put(key.toLowerCase(), data.get(key));
		}
	}

	private String getRaw(String key) {
		return map.get(key);
	}

	private boolean hasNormalizedKey(String key) {
		return map.containsKey(key);
	}

	public final String get(String key) {
		return getRaw(key.toLowerCase());
	}

	public final int getInt(String key, int def) {
		int r = def;

		key = key.toLowerCase();
		if (hasNormalizedKey(key)) {
			try {
				// A present key whose value is null or not an int, such as "12a", gives
				// Integer.MIN_VALUE; def is returned only when the key is absent.
				r = Integer.parseInt(getRaw(key));
			} catch (NumberFormatException ex) {
				r = Integer.MIN_VALUE;
			}
		}

		return r;
	}

	public final boolean getBoolean(String key) {
		boolean r = false;

		key = key.toLowerCase();
		if (hasNormalizedKey(key)) {
			r = Boolean.parseBoolean(getRaw(key));
		}
		return r;
	}

	public final boolean containsKey(String key) {
		key = key.toLowerCase();
		return hasNormalizedKey(key);
	}

	public final boolean hasValue(String key) {
		return get(key) != null;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final CaseInsensitiveMap that = (CaseInsensitiveMap) o;

		if (map != null ? !map.equals(that.map) : that.map != null) return false;

		return true;
	}

	@Override
	public final int hashCode() {
		return map != null ? map.hashCode() : 0;
	}

}
