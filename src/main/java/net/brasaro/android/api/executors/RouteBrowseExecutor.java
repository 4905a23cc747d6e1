/*
 * Route-browse executor that widens a search's date windows before the request and parses results
 * with a parser given the direct-only flag. The constructor pauses the executor when repeatedCall
 * is true.
 */
package net.brasaro.android.api.executors;

import net.brasaro.android.api.SearchResultsCache;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.searchresults.RouteBrowseSearchResult;

import unnamed.RouteBrowseResultParser;
import unnamed.ResultParser;

public class RouteBrowseExecutor extends AbstractSearchExecutor<RouteBrowseSearchResult> {

    @Override
    public final ResultParser createRequest() {
        return new RouteBrowseResultParser(search.isDirectFlightsOnly());
    }

    public RouteBrowseExecutor(Search search, boolean repeatedCall, SearchResultsCache resultsCache, ResponseHandler handler) {
        super(search, resultsCache, handler);

        this.setPaused(repeatedCall);
    }

    @Override
    protected final Search adjustSearch(Search search) {

        FlexibleDateSkyscanner tempDepartureDate, tempReturnDate;

        tempDepartureDate = search.getDepartureDate();

        FlexibleDateSkyscanner newOutbound = null;
        FlexibleDateSkyscanner newInbound = null;

        Search search2;

        // One-way: a year window becomes an anytime window on the same date, and any other window
        // is copied as is.
        if(!search.isRoundTrip())
        {
            if(tempDepartureDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowYear)
            {
                newOutbound = new FlexibleDateSkyscanner(tempDepartureDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);
            }
            else
            {
                newOutbound = new FlexibleDateSkyscanner(tempDepartureDate);
            }

            search2 = new Search(search);
            search2.setDepartureDate(newOutbound);
        } else {

            tempReturnDate = search.getReturnDate();

            // Round trip: if either leg has a year or anytime window, both legs become anytime
            // windows on their own dates.
            if (tempDepartureDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowYear
                    || tempDepartureDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime
                    || tempReturnDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowYear
                    || tempReturnDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime)
            {

                newOutbound = new FlexibleDateSkyscanner(tempDepartureDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);
                newInbound = new FlexibleDateSkyscanner(tempReturnDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);
            }
            else if (tempDepartureDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowDay
                    && tempReturnDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowDay)
            {
                // Both legs on a single day keep their exact windows.
                newOutbound = new FlexibleDateSkyscanner(tempDepartureDate);
                newInbound = new FlexibleDateSkyscanner(tempReturnDate);
            }
            else
            {
                // Mixed case: each leg with a day or month window becomes a month window on its
                // date, so an outbound day with a return month gives month for both; a leg with
                // any other window stays null.
                if(tempDepartureDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowDay
                        || tempDepartureDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowMonth)
                    newOutbound = new FlexibleDateSkyscanner(tempDepartureDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);

                if(tempReturnDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowDay
                        || tempReturnDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowMonth)
                    newInbound = new FlexibleDateSkyscanner(tempReturnDate.getDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
            }

            // With assertions enabled, a leg left null fails here before the new search is built.
            assert (newOutbound != null) : "Need a departure date for url for browse";
            assert (newInbound != null) : "Need a return date for url for browse";
            // The new dates are set on a new Search built from the given one, and that new search
            // is what gets returned.
            search2 = new Search(search);
            search2.setDepartureDate(newOutbound);
            search2.setReturnDate(newInbound);
        }

        return search2;
    }


}
