package unnamed;

import java.util.List;

import net.brasaro.android.RecentSearches;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.socialskyscanner.RemoteSearch;

/**
 * The searches kept on this device, uploaded to the account after each login.
 */
final class SocialLoginNotifier implements Func0<List<RemoteSearch>> {
    @Override
    public List<RemoteSearch> call() {
        return RecentSearches.getStore().getSearches();
    }
}
