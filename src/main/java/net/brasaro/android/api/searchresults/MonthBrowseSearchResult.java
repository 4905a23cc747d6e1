/*
 * Stores browse quotes keyed by the pair of outbound and inbound months they fall in, and picks
 * the cheapest month pairs for a summary. addQuote turns each quote's departure dates into
 * month-wide flexible dates and files the quote under that pair. filterTopResults keeps the pairs
 * that pass the filter, sorts them by price with a key tie-break and returns at most three map
 * entries. buildResultItemSummaries turns those entries into summaries labelled by outbound month,
 * each with a patch of both months. Direct-only mode is fixed at construction and rejects
 * non-direct quotes as they are added.
 */
package net.brasaro.android.api.searchresults;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.AbstractBrowseQuote;
import net.brasaro.android.api.model.destinations.CalendarBrowseDatePair;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.OneWayBrowseQuote;
import net.brasaro.android.api.model.destinations.ReturnBrowseQuote;

public class MonthBrowseSearchResult extends SearchResult
{
    //========================================================================================================
    // Private Field
    //========================================================================================================
    private boolean                                     includeCrossMonthResults = false;
    private boolean                                     directOnly               = false;
    /**
     * Key equality follows CalendarBrowseDatePair's equals and hashCode, so two quotes in the same
     * month pair share one slot.
     */
    private Map<CalendarBrowseDatePair, AbstractBrowseQuote> monthQuotes             = new HashMap<CalendarBrowseDatePair, AbstractBrowseQuote>();

    //========================================================================================================
    // Constructors
    //========================================================================================================
    public MonthBrowseSearchResult(boolean directOnly) {
        // Cross-month pairs are allowed for every instance built through this constructor,
        // whatever directOnly is.
        this.includeCrossMonthResults = true;
        this.directOnly = directOnly;
    }

    //========================================================================================================
    // Public Accessor
    //========================================================================================================
    /// <summary>
    /// Adds a quote to the store, keyed by its outbound and inbound months.
    /// Non-direct quotes are skipped when only direct results are wanted.
    /// </summary>
    /// <param name="quote">The quote to add</param>
    public final void addQuote(AbstractBrowseQuote quote)
    {
        if (!directOnly || quote.isDirect()) {
            // A quote whose type is neither Outbound nor Return leaves both dates null and is
            // stored under a pair of two nulls.
            FlexibleDateSkyscanner outDate = null;
            FlexibleDateSkyscanner inDate = null;
    
            if (quote.getType() == AbstractBrowseQuote.Type.Outbound) {
                // One-way quotes have no inbound month, so inDate stays null in their pair.
                OneWayBrowseQuote owbQuote = (OneWayBrowseQuote) quote;
                outDate =
                        new FlexibleDateSkyscanner(owbQuote.getOutboundDepartureDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
            } else if (quote.getType() == AbstractBrowseQuote.Type.Return) {
                ReturnBrowseQuote rbQuote = (ReturnBrowseQuote) quote;
                outDate =
                        new FlexibleDateSkyscanner(rbQuote.getOutboundDepartureDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
                inDate =
                        new FlexibleDateSkyscanner(rbQuote.getInboundDepartureDate(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
            }
    
            CalendarBrowseDatePair pair = new CalendarBrowseDatePair(outDate, inDate);
    
            // put overwrites, so the last quote added for a month pair wins whatever its price.
            monthQuotes.put(pair, quote);
        }
    }
    
    //========================================================================================================
    // SearchResults Implementation
    //========================================================================================================
    @Override
    public final int getResultCount()
    {
        return monthQuotes.size();
    }

    @Override
    public final List<ResultItemSummary> buildResultItemSummaries(List topResults, Search currentSearch)
    {
        List<ResultItemSummary> summaries = null;

        // Null input gives null output, while a non-null list, even an empty one, gives a list.
        if (topResults == null)
        {
            summaries = null;
        }
        else
        {
            List<ResultItemSummary> sortedSummaries = new ArrayList<ResultItemSummary>(topResults.size());

            // Entries are expected from this class's filterTopResults; any other element type
            // throws ClassCastException.
            for (@SuppressWarnings("unchecked" ) Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote> quoteEntry : (List<Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>>) topResults)
            {
                CalendarBrowseDatePair datePair = quoteEntry.getKey();
                AbstractBrowseQuote quote = quoteEntry.getValue();

                // Entries with a null key or a null quote are dropped rather than summarised.
                if ((datePair != null) && (quote != null))
                {
                    FlexibleDateSkyscanner outBound = datePair.getOutboundDate();
                    FlexibleDateSkyscanner inBound = datePair.getInboundDate();

                    // The label is the outbound month's toString, and the patch carries both
                    // months with no places and no carrier.
                    ResultItemSummary summary =
                            new ResultItemSummary(outBound.toString(),
                                    quote.getPrice(),
                                    new SearchResult.SearchPatch(null, null, outBound, inBound));

                    sortedSummaries.add(summary);
                }

            }

            // Caps the count at three again, so a longer list passed in still yields three
            // summaries.
            int itemsToCopy = Math.min(3, sortedSummaries.size());

            // The subList is copied into its own ArrayList, so the returned list does not depend
            // on sortedSummaries.
            summaries = new ArrayList<ResultItemSummary>(sortedSummaries.subList(0, itemsToCopy));
        }
        

        return summaries;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final List filterTopResults(AbstractResultItemFilter filter, Search currentSearch)
    {
        Map<CalendarBrowseDatePair, AbstractBrowseQuote> matchingQuotes = new HashMap<CalendarBrowseDatePair, AbstractBrowseQuote>();

        for (Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote> quoteEntry : monthQuotes.entrySet())
        {
            // Passes when the filter is null or accepts the date pair, and either cross-month
            // results are allowed or both months are equal.
            boolean matches = ((filter == null)
                    || filter.accepts(quoteEntry.getKey()))
                    && (includeCrossMonthResults
                            || quoteEntry.getKey().getOutboundDate().equals(quoteEntry.getKey().getInboundDate()));

            if (matches)
            {
                matchingQuotes.put(quoteEntry.getKey(), quoteEntry.getValue());
            }

        }

        // Taken from the matching count, so the subList below never runs past the end; zero
        // matches give an empty list, not null.
        int quotesToDisplay = Math.min(3, matchingQuotes.size());

        // We need a set that sorts itself!
        SortedSet<Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>> sortedSet =
                new TreeSet<Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>>(new Comparator<Object>()
                {
                    public int compare(Object commonBrowseQuoteA, Object commonBrowseQuoteB)
                    {
                        int compVal;

                        // Identical quote objects, including two nulls, count as equal here and
                        // fall through to the key tie-break.
                        if (((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>) commonBrowseQuoteA).getValue() == ((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>) commonBrowseQuoteB).getValue())
                        {
                            compVal = 0;
                        }
                        else if ((((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>) commonBrowseQuoteA).getValue() == null) && (((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>) commonBrowseQuoteB).getValue() != null))
                        {
                            // A null quote sorts after any non-null one.
                            compVal = 1;
                        }
                        else if ((((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>) commonBrowseQuoteA).getValue() != null) && (((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>) commonBrowseQuoteB).getValue() == null))
                        {
                            compVal = -1;
                        }
                        else if (((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>) commonBrowseQuoteA).getValue().getPrice() > ((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>) commonBrowseQuoteB).getValue().getPrice())
                        {
                            // Higher prices sort later, so the order is ascending: quotes at 80
                            // and 50 put the 50 entry first.
                            compVal = 1;
                        }
                        else if (((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>) commonBrowseQuoteA).getValue().getPrice() < ((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>) commonBrowseQuoteB).getValue().getPrice())
                        {
                            compVal = -1;
                        }
                        else
                        {
                            compVal = 0;
                        }

                        if (compVal == 0)
                        {
                            // Equal prices are split by the date pair's compareTo; without this
                            // the TreeSet would keep only one of two pairs at the same price.
                            compVal = ((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>)commonBrowseQuoteA).getKey().compareTo(((Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>)commonBrowseQuoteB).getKey());
                        }

                        return compVal;
                    }
                });

        // The price order is applied only here, because matchingQuotes is an unordered HashMap.
        sortedSet.addAll(matchingQuotes.entrySet()); // Decorate

        // Set is now sorted correctly, copy the collection
        return new ArrayList<Map.Entry<CalendarBrowseDatePair, AbstractBrowseQuote>>(sortedSet).subList(0, quotesToDisplay);
    }

}
