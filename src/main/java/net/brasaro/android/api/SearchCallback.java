/*
 * Receives the outcome of an asynchronous search: a result with its execution metadata through
 * onSearchResult, or a ServerRequestException through onError.
 */
package net.brasaro.android.api;

import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.api.searchresults.SearchResult;

/**
 * Interface to receive async search results.
 */
public interface SearchCallback
{
	void onSearchResult(SearchResult searchResult, SearchEngine.SearchExecutionMetaData searchExecutionMetaData);

	void onError(ServerRequestException searchException);

	boolean accepts(Class<?> clazz);
}
