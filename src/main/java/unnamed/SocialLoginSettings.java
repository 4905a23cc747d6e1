package unnamed;

import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.socialskyscanner.SearchHistoryService2;

/**
 * Gives the login service the search-history service, which ServiceRegistry builds after it.
 */
final class SocialLoginSettings implements Func0<SearchHistoryService2> {
    @Override
    public SearchHistoryService2 call() {
        return ServiceRegistry.getRecentSearchService();
    }
}
