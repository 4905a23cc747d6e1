/*
 * Holds browse routes in the order they were added and picks up to three of them for the summary
 * strip. filterTopResults walks the list from the start and takes the first routes that pass the
 * filter, have at least one quote and have a minimum price below Float.MAX_VALUE; it does not sort
 * by price. buildResultItemSummaries labels each chosen route by its origin or its destination,
 * depending on the search stage, and patches both places into the search.
 */
package net.brasaro.android.api.searchresults;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.BrowseRoute;

public class RouteBrowseSearchResult extends SearchResult implements Serializable
{
	//========================================================================================================
	// Constants
	//========================================================================================================
	private static final long	serialVersionUID	= 5720759023029168007L;

	//========================================================================================================
	// Protected Field
	//========================================================================================================
	protected List<BrowseRoute>	routes				= new LinkedList<BrowseRoute>();

	//========================================================================================================
	// Public Accessor
	//========================================================================================================
	public final List<BrowseRoute> getRoutes()
	{
		// Returns the live list, so the caller sees and can change the stored routes.
		return this.routes;
	}

	public final void addRoutes(Collection<BrowseRoute> routesCollection)
	{
		// A null collection is ignored; routes already present are appended again as they are.
		if (routesCollection != null)
		{
			routes.addAll(routesCollection);
		}
	}

	//========================================================================================================
	// SearchResults Implementation
	//========================================================================================================
	@Override
	public final int getResultCount()
	{
		return routes.size();
	}

	@Override
	public final List<ResultItemSummary> buildResultItemSummaries(List topRoutes, Search currentSearch)
	{
		List<ResultItemSummary> result = null;

		if (topRoutes == null)
		{
			result = null;
		}
		else
		{
			result = new ArrayList<ResultItemSummary>(topRoutes.size());

			// Expects BrowseRoute elements, as produced by filterTopResults below.
			for (BrowseRoute topRoute : (List<BrowseRoute>) topRoutes)
			{
				// Uses the origin name at the BrowseOriginAirport stage and the destination name
				// at any other stage; currentSearch must be non-null.
				ResultItemSummary summary =
					new ResultItemSummary(currentSearch.getCurrentStage() == Search.Stage.BrowseOriginAirport
							? topRoute.getOrigin().getDisplayName() : topRoute.getDestination().getDisplayName(),
							topRoute.getMinimumPrice(), new SearchPatch(topRoute.getOrigin(), topRoute.getDestination(), null, null));

				result.add(summary);
			}
		}

		return result;
	}

	@Override
	public final List filterTopResults(AbstractResultItemFilter filter, Search currentSearch)
	{
		List<BrowseRoute> topRoutes = null;

		if ((routes != null) && !routes.isEmpty())
		{
			// Counted from all routes before filtering, so fewer than three can come back: with
			// five routes of which only two pass, two are returned.
			int elementsToTake = Math.min(3, routes.size());
			topRoutes = new ArrayList<BrowseRoute>();

			for (BrowseRoute route : routes)
			{
				if (((filter == null) || filter.accepts(route))
						&& (route.getQuotes().size() != 0)
						&& (route.getMinimumPrice() < Float.MAX_VALUE))
				{
					topRoutes.add(route);

					// Stops at the cap; for example, with routes A to E and only B rejected, A, C
					// and D are returned.
					if (topRoutes.size() == elementsToTake)
					{
						break;
					}
				}
			}
		}

		// Null when there are no routes, otherwise a list that can be empty.
		return topRoutes;
	}
}
