package net.brasaro.android.api.executors;

import net.brasaro.android.api.searchresults.SearchResult;

/**
 * A listener for a session that also gets told about server errors.
 */
public interface ResultListener<T extends SearchResult> extends ServerErrorCallback {

    /**
     * Sets the timeout.
     *
     * @param timeout the timeout
     */
    void setTimeout(long timeout);

    /**
     * Called with a new result.
     *
     * @param result         the result
     * @param lastUpdateTime the time of the last update
     */
    void onResult(T result, long lastUpdateTime);

}
