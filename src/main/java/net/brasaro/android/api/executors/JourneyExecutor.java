/*
 * Fetches booking details for one itinerary with GET requests to a URL built from the session id
 * in the search metadata and the itinerary's leg ids. scheduleNext starts a 30-second window on
 * its first call and finish clears it, and onSearchResult uses that window with the result's
 * pending count to decide whether to keep polling. Responses go to the injected ResponseHandler
 * wrapped in a SessionAdapter, whose id comes from getDelay's counter.
 */
package net.brasaro.android.api.executors;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.api.searchresults.JourneySearchResult;
import net.brasaro.android.api.searchresults.SearchResult;
import net.brasaro.android.api.searchresults.SearchResultMetadata;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

import unnamed.JourneyResultParser;
import unnamed.ResultParser;
import unnamed.SearchFilterState;
import unnamed.DeviceCapabilities;

public final class JourneyExecutor extends AbstractSearchRequest {

    private final ResponseHandler handler;
    private Itinerary itinerary;
    private SearchResultMetadata metadata;
    /**
     * Starts at 2; getDelay returns the value and then increments it, giving 2, 3, 4 on successive
     * calls.
     */
    private int requestCounter = 2;
    private long startTime;

    public JourneyExecutor(Itinerary itinerary, SearchResultMetadata metadata, ResponseHandler handler) {
        this.itinerary = itinerary;
        this.handler = handler;
        this.metadata = metadata;
    }

    @Override
    public final void scheduleNext(SearchTask request) {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

    }

    /**
     * Prepare the request for a new session: its 30 second window runs from the next scheduleNext.
     */
    @Override
    public final void finish() {
        this.startTime = 0;
    }

    @Override
    public final URI buildUri(UrlOptions options) throws URISyntaxException {
        String sessionToken = metadata.getSessionId();
        String outBoundLegId = itinerary.getOutBoundLeg().getId();
        String inBoundLegId = null;
        if (itinerary.hasInBoundLeg()) {
            inBoundLegId = itinerary.getInBoundLeg().getId();
        }

        StringBuilder builder = new StringBuilder();
        // The booking URL format takes the session id and the outbound leg id; a return itinerary
        // then appends ';' and the inbound leg id, as in .../out1;in1.
        builder.append(String.format(AppConfiguration.getRouteBookingUrl(), sessionToken, outBoundLegId));
        if (inBoundLegId != null) {
            builder.append(";").append(inBoundLegId);
        }
        // Without the cache, refresh=true is added as the first query parameter.
        if (!options.useCache) {
            builder.append("?refresh=true");
        }
        return new URI(builder.toString());
    }

    @Override
    public final void applyHeaders(HttpRequestBase method) throws IOException {
        if (method instanceof HttpPost) {
            HttpPost postMethod = (HttpPost) method;

            String data = "UserInfo.ChannelId=" + (DeviceCapabilities.getInstance().isTablet() ? "androidtablet" : "android");
            postMethod.setEntity(new StringEntity(data));
        }
    }

    @Override
    public final void handleResponse(int statusCode, byte[] bytes, SearchTask request) throws ServerRequestException, IOException {
        handler.handle(statusCode, bytes, new SessionAdapter(request));
    }

    @Override
    public final void onSearchResult(SearchResult result, ResponseData response) {
        JourneySearchResult journeyResult = (JourneySearchResult) result;

        // If scheduleNext was never called startTime is 0, so the elapsed time is the whole epoch
        // time and the timeout counts as hit.
        boolean hitTimeout = (System.currentTimeMillis() - startTime) > TimeUnit.SECONDS.toMillis(30);
        // Pending count 3 at 10 seconds gives true; at 31 seconds, or with a count of 0, it gives
        // false.
        journeyResult.setMoreResultsPending(!hitTimeout && journeyResult.getPendingCount() > 0);

    }

    @Override
    public final long getDelay() {
        return requestCounter++;
    }

    @Override
    public final HttpRequestMethod getRequestMethod() {
        return HttpRequestMethod.GET;
    }

    @Override
    public final ResultParser<JourneySearchResult> createRequest() {
        return new JourneyResultParser(metadata, new SearchFilterState(metadata.getSearch()));
    }

    @Override
    public final Search getSearch() {
        return metadata.getSearch();
    }

}
