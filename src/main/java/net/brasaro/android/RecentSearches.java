/*
 * Static holder that wires up the recent-search manager and the favourite searches once init has
 * run. init points the manager at a JSON cache file in the app cache directory, a local store and
 * a remote store keyed by type alias, then calls load; clearCache deletes that same file. getStore
 * and getFavourites return null until init has been called.
 */
package net.brasaro.android;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.api.socialskyscanner.RemoteCarSearchParser;
import net.brasaro.android.api.socialskyscanner.RemoteFlightSearchParser;
import net.brasaro.android.api.socialskyscanner.RemoteRecentType;
import net.brasaro.android.api.socialskyscanner.ResponseParser;
import net.brasaro.android.api.socialskyscanner.RecentSearchService;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;

import unnamed.LocalRecentSearchStore;
import unnamed.RecentSearchStore;

public final class RecentSearches {
    /**
     * Maps each remote recent-search type alias to its parser, one for flight searches and one for
     * car-hire searches. It is built once and wrapped read-only, so any put on it throws.
     */
    private static final Map<String, ResponseParser> typesByAlias;
    static {
        Map<String, ResponseParser> typesByAliasMutable = new HashMap<String, ResponseParser>();
        typesByAliasMutable.put(RemoteRecentType.transportSearch.alias, RemoteFlightSearchParser
                .getInstance());
        typesByAliasMutable.put(RemoteRecentType.carHireSearch.alias, RemoteCarSearchParser.getInstance());
        typesByAlias = Collections.unmodifiableMap(typesByAliasMutable);
    }

    private static RecentSearchManager store;
    private static FavouriteSearches favourites;

    public static void clearCache(Context context) {
        final File cacheLocation = new File(context.getCacheDir(), "SkyscannerRecentSearchesJson");
        // File.delete returns false when the file is absent and the result is ignored, so calling
        // this with no cache does nothing.
        cacheLocation.delete();
    }

    public static void init(Context context, RecentSearchService searchHistoryService,
            SocialLoginApi socialLoginService) {
        final File cacheLocation = new File(context.getCacheDir(), "SkyscannerRecentSearchesJson");
        final LocalRecentSearchStore localStore = new LocalRecentSearchStore(context);
        final RecentSearchStore remoteStore = new RecentSearchStore(typesByAlias);

        store = new RecentSearchManager(searchHistoryService, socialLoginService, cacheLocation,
                localStore, remoteStore);
        favourites = new FavouriteSearches(context);
        store.load();
    }

    public static RecentSearchManager getStore() {
        return store;
    }

    public static FavouriteSearches getFavourites() {
        return favourites;
    }
}
