/*
 * Contract between a search task and the request it runs. The task obtains the parser, search,
 * HTTP method, URI and headers, executes the request, hands back status codes and parsed results,
 * and asks for the next step. Callers can also set the leg index, session id and filter.
 */
package net.brasaro.android.api.executors;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.searchresults.SearchResult;

import org.apache.http.client.methods.HttpRequestBase;

import unnamed.ResultParser;

public interface SearchRequest<T extends SearchResult> {
    ResultParser<T> createRequest();

    Search getSearch();
    HttpRequestMethod getRequestMethod();

    void applyHeaders(HttpRequestBase request) throws IOException;

    ResponseData execute(SearchTask task) throws IOException, ServerRequestException, URISyntaxException;
    void onSearchResult(T result, ResponseData session);
    void finish();
    void handleResponse(int status, byte[] content, SearchTask<T> task) throws ServerRequestException, IOException;
    /**
     * The calendar executor's version picks the next pending month span, or cancels the task when
     * none is left.
     */
    void scheduleNext(SearchTask task);
    void cancel();

    long getDelay();
    URI buildUri(UrlOptions options) throws URISyntaxException;
    void setLegIndex(Search.JourneyLeg leg, int inDex);
    void setSessionId(String sessionId);
    void setFilter(Filter filter);
}
