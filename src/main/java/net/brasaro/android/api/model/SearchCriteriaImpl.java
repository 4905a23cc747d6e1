/*
 * Holds a pair of places and dates with a passenger count and label, all set through plain setters
 * with no validation. It implements the criteria interface with the same stale-date rules as
 * Search but keeps no stages, cabin class or filter, so nothing is recomputed after a change.
 */
package net.brasaro.android.api.model;

import com.solvito.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

public final class SearchCriteriaImpl implements SearchCriteria {
	
	private Place from;
	private Place to;
	
	private FlexibleDateSkyscanner departureDate;
	private FlexibleDateSkyscanner returnDate;
	
	/**
	 * Stored as given; zero or negative counts are not rejected.
	 */
	private int passengerCount;
	private String label;

	@Override
	public final void refreshPlaces() {
		// Reloads both places through Place's shared repository; unlike Search, no stage
		// recomputation follows.
		from = Place.refreshPlace(from);
        to = Place.refreshPlace(to);
	}

	@Override
	public final boolean isRoundTrip() {
		// Always reports a round trip, so callers treat the return date as part of these criteria.
		return true;
	}

	@Override
	public final FlexibleDateSkyscanner getDepartureDate() {
		return departureDate;
	}

	@Override
	public final FlexibleDateSkyscanner getReturnDate() {
		return returnDate;
	}

	@Override
	public final Place getFrom() {
		return from;
	}

	@Override
	public final Place getTo() {
		return to;
	}

	public final void setFrom(Place from){
		this.from = from;
	}
	
	public final void setTo(Place to){
		this.to = to;
	}
	
	public final void setDepartureDate(FlexibleDateSkyscanner departureDate){
		this.departureDate = departureDate;
	}
	
	public final void setReturnDate(FlexibleDateSkyscanner returnDate){
		this.returnDate = returnDate;
	}
	
	public final void setPassengerCount(int passengerCount){
		this.passengerCount = passengerCount;
	}

	/**
     * Refreshes the dates
	 * @param anytime If out of date, use anytime ('wildcard') interpretation
	 * @param updateForDate the date the dates should not be before
     */
	@Override
	public final boolean updateDates(boolean anytime, Date updateForDate) {
    	boolean dirty = false;
    	
    	// Same rules as Search.updateDates: with anytime a stale departure also resets the return
    	// to anytime; otherwise a stale departure becomes updateForDate and a stale return becomes
    	// one Calendar.DAY_OF_MONTH later. E.g. both before the 10th without anytime gives the
    	// 10th and the 11th.
    	boolean departureDateOldStyleBeforeWindow = false;
    	if (departureDate != null) {
    		departureDateOldStyleBeforeWindow = departureDate.isBeforeDate(updateForDate);
    	}
    	
		boolean returnDateOldStyleBeforeWindow = false;
    	if (returnDate != null) {
    		returnDateOldStyleBeforeWindow = returnDate.isBeforeDate(updateForDate);
    	}
    	
    	// Convert departure date
    	if(departureDateOldStyleBeforeWindow){
    		if(anytime){
        		departureDate = new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);
        		returnDateOldStyleBeforeWindow = true; // Departure and return have to be consistent
    		} else {
    			departureDate = new FlexibleDateSkyscanner(updateForDate);
    		}
    		dirty = true;
    	}
    	
    	// Convert return date
    	if(returnDateOldStyleBeforeWindow){
    		if(anytime){
    			returnDate = new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);
    		} else {
    			Date returnDateRaw = DateUtils.addToCalendar(null, updateForDate, Calendar.DAY_OF_MONTH, 1);
    			returnDate = new FlexibleDateSkyscanner(returnDateRaw);
    		}
    		
    		dirty = true;
    	}

    	// True when either date was replaced; this value is the only sign of the change.
    	return dirty;
        
    }
	
	public final int getPassengerCount(){
		return passengerCount;
	}
	
	public final void setLabel(String label){
		this.label = label;
	}
	
	/**
	 * @return The label
	 */
	public final String getLabel(){
		return label;
	}

}
