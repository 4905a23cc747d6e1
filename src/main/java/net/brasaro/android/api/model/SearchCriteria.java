/*
 * Declares the place and date operations shared by Search and SearchCriteriaImpl, so callers can
 * refresh places and move stale dates without knowing which one they hold.
 */
package net.brasaro.android.api.model;

import java.util.Date;

import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

public interface SearchCriteria {

	public void refreshPlaces();
	public boolean isRoundTrip();
	public FlexibleDateSkyscanner getDepartureDate();
	public FlexibleDateSkyscanner getReturnDate();
	public Place getFrom();
	public Place getTo();
	public boolean updateDates(boolean anytime, Date updateForDate);

}
