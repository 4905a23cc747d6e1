/*
 * Holds the places parsed from a place search, the query text they answer, and two counters. One
 * counter goes up for each node the server returned and one for each place added; in this class
 * only toString reads them. Result summaries and top results are not produced for this kind of
 * result, and both methods return null.
 */
package net.brasaro.android.api.searchresults;

import java.util.ArrayList;
import java.util.List;

import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;

public class FuzzyPlaceSearchResult extends SearchResult {

	private List<Place> places = new ArrayList<Place>();
	private int nodesReturnedFromServer, nodesSuccessfullyParsed;
	private String searchResultsBasedOn;

	public final String getSearchResultsBasedOn() {
		return searchResultsBasedOn;
	}

	/**
	 * Returns the same query text as getSearchResultsBasedOn.
	 */
	public final String getQuery() {
		return searchResultsBasedOn;
	}

	public final void setSearchResultsBasedOn(String searchResultsBasedOn) {
		this.searchResultsBasedOn = searchResultsBasedOn;
	}

	public final void incrementNodesReturned() {
		nodesReturnedFromServer++;
	}

	public final List<Place> getPlaces() {
		return places;
	}

	/**
	 * Counts every added place as successfully parsed, whether or not incrementNodesReturned was
	 * called for it.
	 */
	public final void addPlace(Place place) {
		nodesSuccessfullyParsed++;
		places.add(place);
	}

	@Override
	public final int getResultCount() {
		return places.size();
	}

	@Override
	public final List<ResultItemSummary> buildResultItemSummaries(List patches, Search search) {
		return null;
	}

	@Override
	public String toString() {
		return "FuzzyPlaceSearchResult{" +
				"nodesSuccessfullyParsed=" + nodesSuccessfullyParsed +
				", nodesReturnedFromServer=" + nodesReturnedFromServer +
				", searchResultsBasedOn='" + searchResultsBasedOn + '\'' +
				'}';
	}

	@Override
    public final List filterTopResults(AbstractResultItemFilter filter, Search search) {
		return null;
	}
}
