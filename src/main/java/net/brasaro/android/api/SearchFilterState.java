/*
 * Works out, once in the constructor, whether the stats' longest duration exceeds the filter's
 * duration. It also finds which excluded airports appear in neither the stats' destinations nor
 * their origins. Nothing is recomputed afterwards.
 */
package net.brasaro.android.api;

import java.util.HashSet;
import java.util.Set;

import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.filterStats.FilterStats;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;

public final class SearchFilterState
{
	private boolean limitExceeded = false;
	private Set<Place> places = new HashSet<Place>();
	private FilterStats stats;
	private Filter filter;

	public SearchFilterState(FilterStats stats, Filter filter)
	{
		this.stats = stats;
		this.filter = filter;
		if (this.filter.hasAnyFilter())
		{
			if (this.filter.hasDurationFilter())
			{
				// For example, a maximum duration of 600 against a filter of 480 gives true, and
				// equal values give false.
				this.limitExceeded = this.stats.getMaxDuration() > this.filter.getDuration();
			}
			refreshPlaces();
		}
	}

	public final boolean isLimitExceeded()
	{
		return limitExceeded;
	}

	public final boolean hasPlaces()
	{
		return places.size() > 0;
	}

	private boolean refreshPlaces()
	{
		if (!filter.hasExcludedAirports())
		{
			return false;
		}

		places.clear();

		// The set has just been cleared, so when there are too few stats, hasPlaces reports false.
		if (!ItinerariesSearchResult.hasEnoughFilterStats(stats))
		{
			return false;
		}

		//Add places from filter
		places.addAll(filter.getAirportsExcluded());

		//Remove available destinations
		for (Place dest : stats.getDestinations())
		{
			places.remove(dest);
		}

		//Remove available origins
		for (Place dest : stats.getOrigins())
		{
			places.remove(dest);
		}

		return (places.size() > 0);
	}
}
