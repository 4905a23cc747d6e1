package unnamed;

import java.util.List;

import net.brasaro.android.api.socialskyscanner.RemoteSearch;

/**
 * Recent searches kept outside the recent-search file, which RecentSearchManager.load takes over once
 * and then clears.
 */
public interface SearchCache {

    boolean hasCachedSearches();

    List<RemoteSearch> getCachedSearches();

    void clear();
}
