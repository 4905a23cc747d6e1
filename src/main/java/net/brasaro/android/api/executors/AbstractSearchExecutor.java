/*
 * Base for search executors that send GET requests whose URI path is picked from the search's
 * current browse stage. Subclasses supply adjustSearch. Both getSearch and buildUri pass the
 * stored search through it, so requests use the adjusted form while the field keeps the caller's
 * search. Error statuses go to the injected handler with the task wrapped as a session, and each
 * result body is cached under the stored search.
 */
package net.brasaro.android.api.executors;

import com.solvito.util.Logger;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import net.brasaro.android.api.SearchResultsCache;
import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.searchresults.SearchResult;

public abstract class AbstractSearchExecutor<T extends SearchResult> extends AbstractSearchRequest<T> {
    private static final String LOG_TAG = Logger.buildTag("SkyscannerSearch", AbstractSearchExecutor.class);

    private final ResponseHandler errorHandler;
    protected final Search search;
    private final SearchResultsCache sessionProvider;

    /**
     * When true, buildUri tells the URI builder to exclude places.
     */
    private boolean paused = false;

    public AbstractSearchExecutor(Search search, SearchResultsCache sessionProvider, ResponseHandler errorHandler) {
        this.search = search;
        this.sessionProvider = sessionProvider;
        // Old cache entries are expired once, as each executor is built, before it stores any
        // result.
        sessionProvider.expireOld();
        this.errorHandler = errorHandler;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public final Search getSearch() {
        return adjustSearch(search);
    }

    @Override
    public final void handleResponse(int status, byte[] response, SearchTask<T> task) throws ServerRequestException, IOException {
        errorHandler.handle(status, response, new SessionAdapter(task));
    }

    @Override
    public final URI buildUri(UrlOptions options) throws URISyntaxException {
        // Any stage other than the four browse stages below leaves the path as "unknown".
        String basePath = "unknown";
        if (search.getCurrentStage() == Search.Stage.BrowseDestinationCountry || search.getCurrentStage() == Search.Stage.BrowseDestinationAirport) {
            basePath = "destinations";
        } else if (search.getCurrentStage() == Search.Stage.BrowseOriginAirport) {
            basePath = "origins";
        } else if (search.getCurrentStage() == Search.Stage.BrowseCalendar) {
            basePath = "calendar";
        }

        Search searchToUse = adjustSearch(search);

        SearchUriBuilder builder = new SearchUriBuilder();
        builder.setExcludePlaces(paused);

        return builder.buildUri(basePath, searchToUse);
    }

    @Override
    public final HttpRequestMethod getRequestMethod() {
        return HttpRequestMethod.GET;
    }

    protected abstract Search adjustSearch(Search search);

    @Override
    public void onSearchResult(T result, ResponseData session) {
        // The key is the unadjusted search field, not the adjusted copy, and the third argument is
        // passed as null.
        sessionProvider.put(search, session.body, null);
    }
}
