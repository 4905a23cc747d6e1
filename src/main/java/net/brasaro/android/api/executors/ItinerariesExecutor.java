package net.brasaro.android.api.executors;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.SearchResultsCache;
import net.brasaro.android.api.SearchResultsCacheEntry;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.filterStats.FilterStats;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;
import net.brasaro.android.api.searchresults.SearchResult;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

import com.solvito.util.Logger;

import unnamed.ResultParser;
import unnamed.DeviceCapabilities;
import unnamed.SearchResultParser;

/**
 * Executes itinerary searches. A POST starts the search, then GET requests poll the returned url for further
 * pages. Responses are cached and the first response can be served from the cache.
 */
public class ItinerariesExecutor extends AbstractSearchRequest {

    private static final String LOG_TAG = Logger.buildTag("SkyscannerSearch", ItinerariesExecutor.class);

    /**
     * Time window to allow remote paging to complete.
     */
    private static final long pollTimeoutLength = TimeUnit.SECONDS.toMillis(30);
    /**
     * Moves POST to RETRIEVED to COMPLETE. DISCONNECTED is set only while a cached entry is being
     * validated.
     */
    private static final byte POST = 0;
    private static final byte DISCONNECTED = 1;
    private static final byte RETRIEVED = 2;
    private static final byte COMPLETE = 3;
    private final ResponseHandler handler;
    private final Search search;
    private final SearchUrlBuilder uriBuilder;
    private final SearchResultsCache resultsCache;

    /**
     * The last handled result, whose filter stats go into the next url.
     */
    private ItinerariesSearchResult lastResult;
    /**
     * The page size used by the current request.
     */
    private int currentDelay;
    /**
     * The page size for the next request. Grows by pageSizeIncrement on cancel() and is 0 once the search is complete.
     */
    private int pollDelay;
    private long startTime;

    /**
     * Returned and incremented by getDelay().
     */
    private int requestCounter;
    /**
     * State of the session (see the constants above).
     */
    private byte state;
    /**
     * The URL to poll for further pages.
     */
    private String pollUrl;

    public ItinerariesExecutor(Search search, SearchResultsCache resultsCache, boolean singleLeg, ResponseHandler handler) {
        this.state = POST;
        this.startTime = 0;
        this.search = search;
        // Both page sizes start equal; cancel() can grow pollDelay, and scheduleNext() copies it
        // into currentDelay.
        this.pollDelay = AppConfiguration.initialPageSize;
        this.currentDelay = AppConfiguration.initialPageSize;
        this.requestCounter = 1;
        this.handler = handler;
        this.resultsCache = resultsCache;
        // Old entries are dropped before the first lookup, so execute() never serves them.
        this.resultsCache.expireOld();

        this.uriBuilder = new SearchUrlBuilder();
        this.uriBuilder.setCheapestCarrierOnly(singleLeg);
        this.uriBuilder.setCabinClass(search.getCabinClass());
        this.uriBuilder.setPageSize(currentDelay);
    }

    @Override
    public final void setFilter(Filter filter) {
        search.setFilter(filter);
    }

    /**
     * Requests a larger page on the next poll, unless the search is complete.
     */
    @Override
    public final synchronized void cancel() {
        if (this.pollDelay != 0) {
            this.pollDelay = this.currentDelay + AppConfiguration.pageSizeIncrement;
        }
    }

    /**
     * Updates which page will be gathered next.
     */
    @Override
    public final synchronized void scheduleNext(SearchTask request) {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // The page size takes effect only here, so a growth from cancel() applies from the next
        // request on.
        this.currentDelay = pollDelay;
        this.uriBuilder.setPageSize(currentDelay);
    }

    /**
     * Serves the first response from the cache when a valid cached entry exists.
     */
    @Override
    public final ResponseData execute(SearchTask request) throws IOException, ServerRequestException, URISyntaxException {
        // The cache is consulted only for the opening POST; later polls always go to the server.
        if (state == POST) {
            SearchResultsCacheEntry entry = this.resultsCache.get(search);

            if (entry != null) {
                state = DISCONNECTED;
                pollUrl = entry.pollUrl;
                try {
                    // If validation fails, the state goes back to POST and null is returned, so
                    // the request goes to the network.
                    request.executeRequest();
                    ResponseData data = new ResponseData();
                    data.body = entry.data;
                    // The stored poll URL is passed as a Location header so handleResult picks it
                    // up as it would from the server.
                    data.headers.put("Location", pollUrl);
                    state = RETRIEVED;
                    return data;
                } catch (ServerRequestException ex) {
                    state = POST;
                }
            }
        }

        return null;
    }

    /**
     * Generates the URI for the next request.
     */
    @Override
    public final URI buildUri(UrlOptions options) throws URISyntaxException {
        String uri;
        // Filters are left out once the search is complete.
        uriBuilder.setSkipFilters(state == COMPLETE);
        if (state == POST) {
            // The POST goes to the fixed route-date URL; polls use the URL taken from the Location
            // header.
            uriBuilder.setUseQueryStart(false);
            uri = AppConfiguration.getRouteDateUrl();
        } else {
            uri = pollUrl;
            uriBuilder.setUseQueryStart(true);
        }

        // Filter stats from the previous page go into the next URL; there are none before the
        // first result.
        FilterStats filterStats = (lastResult != null) ? lastResult.getFilterStats() : null;

        return uriBuilder.buildUri(uri, search.getFilter(), filterStats);
    }

    /**
     * Prepare the request for a new session.
     */
    @Override
    public final void finish() {
        // startTime is reset here, so the 30 second window runs from the next scheduleNext.
        this.startTime = 0;
        this.state = POST;
        this.lastResult = null;
        this.pollDelay = AppConfiguration.initialPageSize;
        this.currentDelay = AppConfiguration.initialPageSize;
        this.requestCounter = 1;
    }

    @Override
    public final HttpRequestMethod getRequestMethod() {
        // Only the opening request is a POST, and only POST gets a body in applyHeaders().
        return state == POST ? HttpRequestMethod.POST : HttpRequestMethod.GET;
    }

    @Override
    public final void applyHeaders(HttpRequestBase method) throws IOException {
        if (method instanceof HttpPost) {
            HttpPost postMethod = (HttpPost) method;

            Search s = search;
            StringBuffer data = new StringBuffer();
            data.append("OriginPlace=").append(s.getFrom().getCode());
            data.append("&DestinationPlace=").append(s.getTo().getCode());
            data.append("&OutboundDate=").append(s.getDepartureDate().toIsoString());
            // The cabin class is sent as its URL term.
            data.append("&cabinclass=").append(s.getCabinClass().urlTerm);
            // InboundDate is sent only for round trips.
            if (s.isRoundTrip()) {
                data.append("&InboundDate=").append(s.getReturnDate().toIsoString());
            }

            data.append("&Passengers.Adults=").append(s.getPassengers().getAdults());
            data.append("&Passengers.Children=").append(s.getPassengers().getChildren());
            data.append("&Passengers.Infants=").append(s.getPassengers().getInfants());

            // Add localization
            data.append("&UserInfo.CountryId=").append(AppSettings.getCountry());
            data.append("&UserInfo.LanguageId=").append(AppSettings.getLocale());
            data.append("&UserInfo.CurrencyId=").append(AppSettings.getCurrency());

            // Add channel id
            if (DeviceCapabilities.getInstance().isTablet()) {
                data.append("&UserInfo.ChannelId=androidtablet");
            } else {
                data.append("&UserInfo.ChannelId=android");
            }

            postMethod.setEntity(new StringEntity(data.toString()));
        }
    }

    @Override
    public final void handleResponse(int statusCode, byte[] bytes, SearchTask request) throws ServerRequestException, IOException {
        handler.handle(statusCode, bytes, new SessionAdapter(request));
    }

    @Override
    public final void onSearchResult(SearchResult result, ResponseData response) {
        handleResult((ItinerariesSearchResult) result, response);
    }

    @Override
    public final long getDelay() {
        return requestCounter++;
    }

    @Override
    public final ResultParser<ItinerariesSearchResult> createRequest() {
        return new SearchResultParser();
    }

    @Override
    public final Search getSearch() {
        return search;
    }

    private synchronized void handleResult(ItinerariesSearchResult result, ResponseData data) {

        // A response without a Location header keeps the earlier poll URL.
        String pollUrl = data.headers.get("Location");

        // remember the poll url from the Location header
        if (pollUrl != null) {
            this.pollUrl = pollUrl;
            result.getMetadata().setPollUrl(pollUrl);
        }
        result.setPageSize(currentDelay);
        // The journey requests built from this metadata read the search, and its filter, from it.
        result.getMetadata().setSearch(search);

        // Every page overwrites the cache entry, so a later cache hit returns the latest body with
        // its poll URL.
        resultsCache.put(search, data.body, this.pollUrl);

        boolean hitTimeout = (System.currentTimeMillis() - startTime) > pollTimeoutLength;
        // A page size of 0 never counts as "nothing pending", so the page fetched after completion
        // cannot trigger completion again.
        boolean noResultsPending = !result.isMoreResultsPending() && currentDelay > 0;

        // Completion happens once: page size and counter drop to 0 and the state becomes COMPLETE.
        if ((state != COMPLETE) && (hitTimeout || noResultsPending)) {
            state = COMPLETE;
            this.pollDelay = 0;
            requestCounter = 0;

            // The result is still flagged as pending; the next scheduleNext then sets page size 0
            // and buildUri leaves out filters.
            result.setMoreResultsPending(true);
        } else if (state == POST) {
            // After the first non-final response, later URLs are built from the poll URL.
            state = RETRIEVED;
        }

        lastResult = result;
    }

}
