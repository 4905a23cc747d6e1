/*
 * Declares the recent-search operations a backend must provide: submitting a request or a search,
 * and saving, importing and loading recent searches. Every method except saveRecentSearches takes
 * a LogoutListener, and import also reports through two Action1 callbacks.
 */
package net.brasaro.android.api.socialskyscanner;

import java.util.List;

import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.model.Search;

import unnamed.DeviceCapabilities;

public interface RecentSearchService {

    void submitRequest(String method, LogoutListener onError, DeviceCapabilities appSettings);

    void saveRecentSearches(List<RemoteSearch> dataToPost);

    void importRecentSearches(Action1<RecentSearchList> onSuccess, Action1<ImportRecentSearchesResult> onServerError, LogoutListener onError);

    void submitSearch(Search search, LogoutListener onError);

    void loadRecentSearches(LogoutListener onError);

}
