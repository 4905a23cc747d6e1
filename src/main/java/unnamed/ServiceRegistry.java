/*
 * Holds process-wide single instances of the social login service and the recent-search service. A
 * static initializer wires them once, when the class is first used. It first builds the shared
 * pieces: the cookie factory, the cookie store and HTTP context suppliers, the background runner
 * and the auth cookie manager. Next comes the login service, which uses those pieces, then the
 * parser map. The recent-search service is built last, because it needs the login service, the
 * cookie manager, the runner and the map. The getters only return these instances, and
 * getSearchApi and getAccountApi expose the same login service through two interfaces.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.api.socialskyscanner.RemoteRecentType;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.SetCookie2;
import org.apache.http.protocol.HttpContext;

public final class ServiceRegistry {
    private static final net.brasaro.android.api.socialskyscanner.RecentSearchService recentSearchService;
    private static net.brasaro.android.api.socialskyscanner.SocialLoginService socialSearchService;
    private static final net.brasaro.android.api.socialskyscanner.AuthCookieManager recentSearchClient;
    private static final net.brasaro.android.api.delegates.Func0<HttpContext> httpContextProvider;
    private static final net.brasaro.android.api.delegates.Func0<CookieStore> cookieStoreProvider;
    private static final net.brasaro.android.api.delegates.Func2<String, String, SetCookie2> cookieFactory;
    /**
     * Read-only map from a remote recent-search type alias to its response parser. The same map is
     * shared by the history parser and the local store.
     */
    private static final Map<String, net.brasaro.android.api.socialskyscanner.ResponseParser> recentTypeHandlers;
    /**
     * One runner instance is passed to both services.
     */
    private static final BackgroundTaskRunner cookieStoreFactory;

    public static net.brasaro.android.api.socialskyscanner.RecentSearchService getRecentSearchService() {
        return recentSearchService;
    }

    public static net.brasaro.android.api.socialskyscanner.SocialLoginApi getSearchApi() {
        return socialSearchService;
    }

    /**
     * Returns the same login service instance as getSearchApi, typed as a token resolver.
     */
    public static net.brasaro.android.api.socialskyscanner.CallbackTokenResolver getAccountApi() {
        return socialSearchService;
    }

    static {
        // Order matters here. Later constructors read these statics through the class name, which
        // compiles even before assignment but would then pass null, so the suppliers and factories
        // are assigned first.
        cookieStoreFactory = new BackgroundTaskRunner();
        cookieFactory = new SetCookieFactory();
        cookieStoreProvider = new CookieStoreSupplier();
        httpContextProvider = new HttpContextSupplier();
        // The same cookie manager instance is passed to both services, so it has to exist before
        // either is built.
        recentSearchClient = new net.brasaro.android.api.socialskyscanner.AuthCookieManager(ServiceRegistry.cookieFactory, ServiceRegistry.cookieStoreProvider, ServiceRegistry.httpContextProvider,
                                                                                                  ServerEnvironment.current());
        // The login service must be built before the search-history service, which takes it as its
        // first argument.
        ServiceRegistry.socialSearchService = new net.brasaro.android.api.socialskyscanner.SocialLoginService(new net.brasaro.android.api.socialskyscanner.HttpRequests(), ServiceRegistry.cookieStoreFactory,
                                                                                                                     new net.brasaro.android.api.socialskyscanner.DefaultLocaleProvider(), net.brasaro.android.api.socialskyscanner.SocialApiUrls.getInstance(),
                                                                                                                     net.brasaro.android.api.socialskyscanner.CredentialStore.get(), new SocialLoginSettings(), new SocialLoginNotifier(),
                                                                                                                     ServiceRegistry.recentSearchClient, DeviceCapabilities.current());
        // Only two record types get parsers, keyed by the aliases of transport search and car hire
        // search.
        Map<String, net.brasaro.android.api.socialskyscanner.ResponseParser> map = new HashMap<String, net.brasaro.android.api.socialskyscanner.ResponseParser>();
        map.put(RemoteRecentType.transportSearch.alias, net.brasaro.android.api.socialskyscanner.RemoteFlightSearchParser.getInstance());
        map.put(RemoteRecentType.carHireSearch.alias, net.brasaro.android.api.socialskyscanner.RemoteCarSearchParser.getInstance());
        // Wrapping the map as unmodifiable means the parser and the store that receive it cannot
        // change the shared mapping.
        recentTypeHandlers = Collections.unmodifiableMap(map);
        // The query builder's date converter is given a full-date pattern and a year-month
        // pattern.
        recentSearchService = new net.brasaro.android.api.socialskyscanner.SearchHistoryService(ServiceRegistry.socialSearchService, new net.brasaro.android.api.socialskyscanner.HttpRequests(), ServiceRegistry.recentSearchClient,
                                                                                                          new net.brasaro.android.api.socialskyscanner.TrackingUrlBuilder(new net.brasaro.android.api.socialskyscanner.SearchQueryBuilder(
                                                                                                              new FlexibleDateConverter("yyyy-MM-dd", "yyyy-MM")), net.brasaro.android.api.socialskyscanner.SocialApiUrls.getInstance(), DeviceCapabilities.current()),
                                                                                                          new net.brasaro.android.api.socialskyscanner.SocialSearchHistoryParser(ServiceRegistry.recentTypeHandlers),
                                                                                                          ServiceRegistry.cookieStoreFactory, net.brasaro.android.api.socialskyscanner.SocialApiUrls.getInstance(), new RecentSearchStore(ServiceRegistry.recentTypeHandlers));
    }
}
