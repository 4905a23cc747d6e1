/*
 * Base for search requests that gives every SearchRequest method an empty or neutral body, so a
 * subclass overrides only the steps it needs and inherits a do-nothing version of the rest.
 */
package net.brasaro.android.api.executors;

import java.io.IOException;
import java.net.URISyntaxException;

import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.searchresults.SearchResult;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class AbstractSearchRequest<T extends SearchResult> implements SearchRequest<T> {

    @Override
    public void onSearchResult(T result, ResponseData responseData) {

    }

    @Override
    public void setFilter(Filter filter) {

    }

    @Override
    public Search getSearch() {
        // Defaults to null, so any caller reading the search from a subclass that does not
        // override this gets no search.
        return null;
    }

    @Override
    public void setLegIndex(Search.JourneyLeg leg, int legIndex) {

    }

    @Override
    public long getDelay() {
        return 0;
    }

    @Override
    public void cancel() {

    }

    @Override
    public void scheduleNext(SearchTask request) {

    }

    @Override
    public ResponseData execute(SearchTask request) throws IOException, ServerRequestException, URISyntaxException {
        // Makes no request and returns null; the itinerary executor overrides this but also
        // returns null whenever it has nothing cached to serve.
        return null;
    }

    @Override
    public void applyHeaders(HttpRequestBase method) throws IOException {

    }

    @Override
    public void handleResponse(int responseCode, byte[] data, SearchTask<T> request) throws ServerRequestException, IOException {

    }

    @Override
    public void finish() {

    }

    @Override
    public void setSessionId(String sessionId) {

    }
}
