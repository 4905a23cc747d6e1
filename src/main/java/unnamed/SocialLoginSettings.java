package unnamed;

import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.socialskyscanner.RecentSearchService;

/**
 * Gives the login service the search-history service, which ServiceRegistry builds after it.
 */
final class SocialLoginSettings implements Func0<RecentSearchService> {
    @Override
    public RecentSearchService call() {
        return ServiceRegistry.getRecentSearchService();
    }
}
