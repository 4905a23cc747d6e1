/*
 * Holds the detail of one journey: its outbound and inbound segments and a list of booking
 * options, plus status flags and a count of pending quotes that callers fill in through setters.
 * Options are appended in arrival order or pushed to the front, and the first option decides
 * isFirstOptionComplete. isLoading and countMatchingOptions derive state from the pending count
 * and from each option's availability. The two top-results methods return null, so this type
 * yields no summary list.
 */
package net.brasaro.android.api.searchresults;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.journeydetails.ItineraryOption;
import net.brasaro.android.api.model.journeydetails.ItinerarySeg;

public class JourneySearchResult extends SearchResult
{
	//========================================================================================================
	// Private Field
	//========================================================================================================
	private List<ItinerarySeg>		outboundSegments	= new ArrayList<ItinerarySeg>();
	private List<ItinerarySeg>		inboundSegments		= new ArrayList<ItinerarySeg>();
	private List<ItineraryOption>	itineraryOptions	= new ArrayList<ItineraryOption>();

	private String					id;
	private String					websiteDeepLinkUrl;
	private boolean					hasFailed;
	private boolean					hasNotAvailable;
	private boolean					hasEstimated;
	private boolean					hasCurrent;
	/**
	 * Number of quotes still awaited; isLoading is true while it is above zero.
	 */
	private int						pendingCount;

	//========================================================================================================
	// Public Accessor
	//========================================================================================================
	public final void setId(String id)
	{
		this.id = id;
	}

	public final String getWebsiteDeepLinkUrl()
	{
		return this.websiteDeepLinkUrl;
	}

	public final void setWebsiteDeepLinkUrl(String websiteDeepLinkUrl)
	{
		this.websiteDeepLinkUrl = websiteDeepLinkUrl;
	}

	public final void setHasFailed(boolean hasFailed)
	{
		this.hasFailed = hasFailed;
	}

	public final void setHasNotAvailable(boolean hasNotAvailable)
	{
		this.hasNotAvailable = hasNotAvailable;
	}

	public final void setHasEstimated(boolean hasEstimated)
	{
		this.hasEstimated = hasEstimated;
	}

	public final void setHasCurrent(boolean hasCurrent)
	{
		this.hasCurrent = hasCurrent;
	}

	public final int getPendingCount()
	{
		return this.pendingCount;
	}

	public final void setPendingCount(int pendingCount)
	{
		this.pendingCount = pendingCount;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller show up in this result;
	 * getInboundSegments and getItineraryOptions behave the same way.
	 */
	public final List<ItinerarySeg> getOutboundSegments()
	{
		return outboundSegments;
	}

	public final void addOutboundSegment(ItinerarySeg seg)
	{
		outboundSegments.add(seg);
	}

	public final List<ItinerarySeg> getInboundSegments()
	{
		return inboundSegments;
	}

	public final void addInboundSegment(ItinerarySeg seg)
	{
		inboundSegments.add(seg);
	}

	public final List<ItineraryOption> getItineraryOptions()
	{
		return itineraryOptions;
	}

	/**
	 * Alias of getItineraryOptions that returns the same live list.
	 */
	public final List<ItineraryOption> getOptions()
	{
		return getItineraryOptions();
	}

	// Still loading while any booking quote is pending
	public final boolean isLoading()
	{
		return getPendingCount() > 0;
	}

	/**
	 * Alias for the deep link URL stored with setWebsiteDeepLinkUrl.
	 */
	public final String getJourneyUrl()
	{
		return getWebsiteDeepLinkUrl();
	}

	public final void addItineraryOption(ItineraryOption option)
	{
		itineraryOptions.add(option);
	}

	/**
	 * Inserts at index 0 and shifts the rest right, so the new option becomes the one
	 * isFirstOptionComplete examines.
	 */
	public final void insertItineraryOptionAtFront(ItineraryOption option)
	{
		itineraryOptions.add(0, option);
	}

	public final boolean isFirstOptionComplete()
	{
		// True when there are no options, so an empty result counts as complete; otherwise only
		// the first option's hasSingleBookingItem decides.
		return (this.itineraryOptions == null) || (this.itineraryOptions.size() <= 0) || this.itineraryOptions.get(0).hasSingleBookingItem();
	}

	//========================================================================================================
	// SearchResults Implementation
	//========================================================================================================
	@Override
	public final int getResultCount()
	{
		return itineraryOptions.size();
	}

	@Override
	public final List<ResultItemSummary> buildResultItemSummaries(List topResults, Search search)
	{
		// Always null, so callers of the SearchResult contract must handle a null list for this
		// type; filterTopResults below does the same.
		return null;
	}

	@Override
	public final List filterTopResults(AbstractResultItemFilter filter, Search search)
	{
		return null;
	}

	//========================================================================================================
	// Public Methods
	//========================================================================================================
	public final int countMatchingOptions()
	{
		// Counts the options whose isAllAvailable is true; three options with one of them
		// unavailable give 2.
		int result = 0;

		for (ItineraryOption itOp : this.itineraryOptions)
		{
			result += itOp.isAllAvailable() ? 1 : 0;
		}

		return result;
	}
}
