/*
 * Pairs a name and an enabled flag with a RemoteSearch list, which it stores without copying and
 * hands out only as a read-only view.
 */
package net.brasaro.android.api.socialskyscanner;

import java.util.Collections;
import java.util.List;

public final class RecentSearchList {
	private final List<RemoteSearch> items;
	private String name;
	private boolean enabled;

	public RecentSearchList(String name, boolean isEnabled,
			List<RemoteSearch> items) {
		this.name = name;
		this.items = items;
		this.enabled = isEnabled;
	}

	public final List<RemoteSearch> getItems() {
		return Collections.unmodifiableList(items);
	}
}
