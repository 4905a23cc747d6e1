/*
 * Month-browse executor that uses the search unchanged and parses responses with a month-browse
 * parser, leaving the rest of the request flow to its base class.
 */
package net.brasaro.android.api.executors;

import net.brasaro.android.api.SearchResultsCache;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.searchresults.MonthBrowseSearchResult;

import unnamed.MonthBrowseResultParser;
import unnamed.ResultParser;

public final class MonthBrowseExecutor extends AbstractSearchExecutor<MonthBrowseSearchResult> {

    @Override
    public final ResultParser createRequest() {
        // The parser is told whether the search asks for direct flights only.
        return new MonthBrowseResultParser(search.isDirectFlightsOnly());
    }

    public MonthBrowseExecutor(Search baseSearch, SearchResultsCache cache, ResponseHandler handler) {
        super(baseSearch, cache, handler);
    }

    @Override
    protected final Search adjustSearch(Search search) {
        // the search does not need adjusting
        return search;
    }

}
