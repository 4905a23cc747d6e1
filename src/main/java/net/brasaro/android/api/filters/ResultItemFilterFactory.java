package net.brasaro.android.api.filters;

import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

public final class ResultItemFilterFactory {
	private ResultItemFilterFactory(){
		
	}
	
	/**
	 * Utility factory to generate the correct result items filter.
	 * 
	 * @param search Is the Search from where we can extract information to find the correct implementation of AbstractResultItemFilter.
	 * @return Returns a AbstractResultItemFilter used to filter results.
	 */
	public static AbstractResultItemFilter createFilter(Search search){
		AbstractResultItemFilter filterItems;
		
		// Both destination browse stages share one filter type. Any stage not listed falls to the
		// itineraries filter, so the result is never null.
		switch (search.getCurrentStage()) {
			case BrowseDestinationCountry:
			case BrowseDestinationAirport:
				filterItems = new BrowseDestinationResultItemFilter();
				break;
			case BrowseOriginAirport:
				filterItems = new BrowseOriginResultItemFilter();
				break;
			case BrowseCalendar:
				// The departure date must be non-null in the calendar stage. An anytime window
				// filters by month, and any other window by calendar date.
				if(search.getDepartureDate().getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime){
					filterItems = new MonthResultItemFilter();
				}else{
					filterItems = new CalendarResultItemFilter();
				}
				break;
			default:
				filterItems = new ItinerariesResultItemFilter();
				break;
		}
		return filterItems;
	}
}
