/*
 * Common base for the result kinds. Each subclass keeps its own results and reports a count, and
 * all of them share a metadata object and a pending flag. Summary building takes two calls on the
 * same subclass. filterTopResults picks the top raw items, whose element type the subclass
 * decides, and buildResultItemSummaries turns that list into labelled prices, each with a patch
 * for refining the search.
 */
package net.brasaro.android.api.searchresults;

import java.io.Serializable;
import java.util.List;

import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.routedate.Carrier;

public abstract class SearchResult implements Serializable
{
	//========================================================================================================
	// Private Fields
	//========================================================================================================

	private SearchResultMetadata	metadata		= new SearchResultMetadata();

	private boolean					moreResultsPending	= false;

	//========================================================================================================
	// Public Accessors
	//========================================================================================================
	public final SearchResultMetadata getMetadata()
	{
		// Starts as a fresh empty metadata object, so this is non-null unless setMetadata was
		// given null.
		return this.metadata;
	}

	public final void setMetadata(SearchResultMetadata metadata)
	{
		this.metadata = metadata;
	}

	public final boolean isMoreResultsPending()
	{
		return moreResultsPending;
	}

	/**
	 * Reads the same field as isMoreResultsPending.
	 */
	public final boolean isPending()
	{
		return moreResultsPending;
	}

	public final void setMoreResultsPending(boolean moreResultsPending)
	{
		this.moreResultsPending = moreResultsPending;
	}

	//========================================================================================================
	// Abstract/Virtual Methods
	//========================================================================================================
	public abstract int getResultCount();

	/**
	 * The list must come from filterTopResults of the same subclass, since each subclass casts the
	 * elements to its own type.
	 */
	public abstract List<ResultItemSummary> buildResultItemSummaries(List topResults, Search currentSearch);

	public abstract List filterTopResults(AbstractResultItemFilter filter, Search currentSearch);

	//========================================================================================================
	// Embedded Classes
	//========================================================================================================
	/**
	 * An element of the list filterTopResults returns.
	 */
	public interface ResultItem
	{
	}

	/**
	 * One summary line: a label, a price and the patch that goes with it.
	 */
	public static class ResultItemSummary implements Serializable
	{
		private static final long	serialVersionUID	= 0L;
		public String				label;
		public double				price;
		public SearchPatch			searchPatch;

		public ResultItemSummary(String label, double price, SearchPatch searchPatch)
		{
			this.label = label;
			this.price = price;
			this.searchPatch = searchPatch;
		}
	}

	/**
	 * An immutable set of search changes. Each builder fills only the fields it knows and leaves
	 * the rest null: places for routes, months for month pairs and a carrier for itineraries.
	 */
	public static class SearchPatch implements Serializable
	{
		private static final long		serialVersionUID	= 0L;
		public final Place				origin;
		public final Place				destination;
		public final FlexibleDateSkyscanner	outDate;
		public final FlexibleDateSkyscanner	inDate;
		public final Carrier			carrierToInclude;

		/**
		 * The four-argument form leaves carrierToInclude null.
		 */
		public SearchPatch(Place origin, Place destination, FlexibleDateSkyscanner outDate, FlexibleDateSkyscanner inDate)
		{
			this(origin, destination, outDate, inDate, null);
		}

		public SearchPatch(Place origin, Place destination, FlexibleDateSkyscanner outDate, FlexibleDateSkyscanner inDate, Carrier carrierToInclude)
		{
			this.origin = origin;
			this.destination = destination;
			this.outDate = outDate;
			this.inDate = inDate;
			this.carrierToInclude = carrierToInclude;
		}

	}
}
