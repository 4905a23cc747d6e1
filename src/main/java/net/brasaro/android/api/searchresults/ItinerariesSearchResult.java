/*
 * Holds the itineraries found for a search and reduces them to the cheapest carriers for a summary
 * strip. filterTopResults groups itineraries by carrier, putting mixed-carrier ones under a MULTI
 * placeholder. It keeps each carrier's lowest rounded-up price, sorts ascending and returns at
 * most three entries. buildResultItemSummaries turns those entries into labelled prices, each with
 * a patch that names the carrier. Filter stats are set separately and drive the checks of which
 * filter options are worth offering; those checks read filterStats directly, so it must be set
 * first.
 */
package net.brasaro.android.api.searchresults;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.filterStats.FilterStats;
import net.brasaro.android.api.model.routedate.Carrier;
import net.brasaro.android.api.model.routedate.Itinerary;

public class ItinerariesSearchResult extends SearchResult
{
	//========================================================================================================
	// Private Static Field
	//========================================================================================================
	private static int	minFilterStatCount	= 2;

	//========================================================================================================
	// Private Field
	//========================================================================================================
	private List<Itinerary> itineraries = new ArrayList<Itinerary>();
	/**
	 * Read without a null check by isFilterStatsSufficient and the has... methods, so
	 * setFilterStats must run before any of them.
	 */
	private FilterStats filterStats;
	private int totalQuoteRequests;
	private int removedQuoteRequests;
	private int pageSize = AppConfiguration.initialPageSize;

	//========================================================================================================
	// Public Accessor
	//========================================================================================================
	public final synchronized List<Itinerary> getItineraries()
	{
		// Return a snapshot copy
		return new ArrayList<Itinerary>(this.itineraries);
	}

	/**
	 * Synchronized on this instance like getItineraries, so a snapshot is never taken in the
	 * middle of an add.
	 */
	public final synchronized void addItinerary(Itinerary it)
	{
		this.itineraries.add(it);
	}

	public final int getItineraryCount()
	{
		return this.itineraries.size();
	}

	public final FilterStats getFilterStats()
	{
		return this.filterStats;
	}

	public final void setFilterStats(FilterStats newFilterStats)
	{
		this.filterStats = newFilterStats;
	}

	public final int getTotalQuoteRequests()
	{
		return this.totalQuoteRequests;
	}

	public final void setTotalQuoteRequests(int totalQuoteRequests)
	{
		this.totalQuoteRequests = totalQuoteRequests;
	}

	public final int getRemovedQuoteRequests()
	{
		return this.removedQuoteRequests;
	}

	public final void setRemovedQuoteRequests(int removedQuoteRequests)
	{
		this.removedQuoteRequests = removedQuoteRequests;
	}

	public final void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	//========================================================================================================
	// SearchResults Implementation
	//========================================================================================================
	@Override
	public final int getResultCount()
	{
		return itineraries.size();
	}

	@Override
	public final List<ResultItemSummary> buildResultItemSummaries(List topResults, Search currentSearch)
	{
		// Stays null when topResults is null, so callers get null rather than an empty list.
		List<ResultItemSummary> summaries = null;

		if (topResults != null)
		{
			summaries = new ArrayList<ResultItemSummary>(topResults.size());

			// Entries are expected from this class's filterTopResults, each mapping a Carrier to
			// its lowest rounded price; a list of another element type fails here with
			// ClassCastException.
			for (@SuppressWarnings("unchecked") Map.Entry<Carrier, Double> topEntry : (List<Map.Entry<Carrier, Double>>) topResults)
			{
				String resultLabel = topEntry.getKey().getName();
				double price = topEntry.getValue();

				// Only the carrier is set in the patch; places and dates stay null.
				SearchPatch patch = new SearchPatch(null, null, null, null, topEntry.getKey());

				ResultItemSummary summary = new ResultItemSummary(resultLabel, price, patch);
				summaries.add(summary);
			}

		}

		return summaries;

	}

	@Override
	@SuppressWarnings("unchecked")
	public final List filterTopResults(AbstractResultItemFilter filter, Search currentSearch)
	{
		// Returned as null when there are no itineraries at all.
		List<Map.Entry<Carrier, Double>> topResults = null;

		if ((itineraries != null) && !itineraries.isEmpty())
		{
			// Loop through itineraries and organise them by carrier
			Map<Carrier, Double> itinerariesByCarrier = new HashMap<Carrier, Double>();
			for (Itinerary it : itineraries)
			{
				// We don't want just one carrier, we want to round up all Multis so we can find the cheapest
				Carrier carrier = null;

				// Mixed-carrier itineraries get a fresh MULTI placeholder each time, and they
				// share one map entry only if Carrier's equals and hashCode treat those
				// placeholders as equal. An itinerary that has neither mixed carriers nor any
				// outbound carrier keeps carrier null and is skipped below.
				if (it.hasMixedCarriers())
				{
					// Just replace the carrier with a multi placeholder
					carrier = new Carrier("MULTI", AppSettings.getMultipleCarriersName(), "MULTI", false);
				}
				else if ((it.getOutBoundLeg().getCarriers().size() > 0))
				{
					carrier = it.getOutBoundLeg().getCarriers().get(0);
				}

				// Run the itinerary through the filter
				// Don't add them to result or update if they don't match it
				if ((carrier != null)
						&& ((filter == null) || filter.accepts(carrier))
						&& currentSearch.getFilter().matchesStops(it))
				{
					// Reached only when a carrier was found, the filter is null or accepts it, and
					// the search filter's matchesStops passes; currentSearch and its filter are
					// dereferenced on every such check. Prices are rounded up to whole units, e.g.
					// 123.20 becomes 124.0, so fares within the same unit tie.
					double roundedPrice = Math.ceil(it.getPrice());

					// Update if carrier already exists and new price is lower
					Double existingPrice = itinerariesByCarrier.get(carrier);

					// Keeps the lowest price per carrier: with 250.0 stored and 199.0 arriving,
					// 199.0 is kept, and a later 180.0 replaces that in turn.
					itinerariesByCarrier.put(carrier, (existingPrice != null) ? Math.min(existingPrice, roundedPrice) : roundedPrice);
				}
			}

			// Sort by price and pick the top values
			int journeyToDisplay = Math.min(3, itinerariesByCarrier.size());

			// Create a set that sorts itself!
			SortedSet<Map.Entry<Carrier, Double>> sortedCarrier =
				new TreeSet<Map.Entry<Carrier, Double>>(new Comparator()
				{
					// Orders by price ascending, then by Carrier's compareTo. The tie-break
					// matters because a TreeSet drops any entry that compares as 0 to one it
					// already holds, so two carriers at the same price would otherwise collapse
					// into one.
					public int compare(Object commonBrowseQuoteA, Object commonBrowseQuoteB)
					{
						int result = ((Comparable) ((Map.Entry<Carrier, Double>)  commonBrowseQuoteA).getValue()).compareTo(((Map.Entry<Carrier, Double>) commonBrowseQuoteB).getValue());

						if (result == 0)
						{
							result = ((Map.Entry<Carrier, Double>)  commonBrowseQuoteA).getKey().compareTo(((Map.Entry<Carrier, Double>) commonBrowseQuoteB).getKey());
						}

						return result;
					}
				});


			// Do a sort on the value, cheapest first
			sortedCarrier.addAll(itinerariesByCarrier.entrySet()); // Decorate

			// Get the first 3 quotes
			topResults = new ArrayList<Map.Entry<Carrier, Double>>(sortedCarrier).subList(0, journeyToDisplay);
		}

		// Holds at most three entries, cheapest first, as a subList view over a fresh ArrayList,
		// or null as noted above.
		return topResults;
	}

	//========================================================================================================
	// Public Methods
	//========================================================================================================
	public final boolean isFilterStatsSufficient()
	{
		// Delegates to the static check with this result's own stats.
		return hasEnoughFilterStats(this.filterStats);
	}

	public static boolean hasEnoughFilterStats(FilterStats filterStats)
	{
		// True when either agents or stops reach minFilterStatCount; for example, one agent but
		// two stop values still gives true.
		return (filterStats.getAgents().size() >= minFilterStatCount)
				|| (filterStats.getStops().size() >= minFilterStatCount);
	}

	public final boolean hasManyCarriers()
	{
		return this.filterStats.getCarriers().size() >= 2;
	}

	public final boolean hasManyAgents()
	{
		return this.filterStats.getAgents().size() >= 2;
	}

	// The filter tabs are offered only where the results leave a choice
	public final boolean hasAirlineOptions()
	{
		return hasManyCarriers();
	}

	public final boolean hasDurationOptions()
	{
		// Equal minimum and maximum durations give false, since there is no range to choose
		// within.
		return this.filterStats.getMinDuration() < this.filterStats.getMaxDuration();
	}

	public final boolean hasAirportOptions()
	{
		// True when either the origin end or the destination end has more than one airport.
		return this.filterStats.getOriginAirports().size() > 1 || this.filterStats.getDestinationAirports().size() > 1;
	}
}
