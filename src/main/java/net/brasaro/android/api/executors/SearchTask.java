/*
 * A runnable that runs a search request and reports whether it is cancelled, finished or running.
 * It can retry, cancel, wait a delay and execute the HTTP request for the executor it returns.
 */
package net.brasaro.android.api.executors;

import java.io.IOException;
import java.net.URISyntaxException;

import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.searchresults.SearchResult;

public interface SearchTask<T extends SearchResult> extends Runnable {
    boolean isCancelled();
    boolean hasFinished();
    boolean isRunning();

    void retry();
    void cancel();
    void waitFor(long delayMillis);

    ResponseData executeRequest() throws IOException, ServerRequestException, URISyntaxException;
    SearchRequest<T> getExecutor();
}
