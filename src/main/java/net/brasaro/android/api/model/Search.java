/*
 * Holds the state of one flight search: origin and destination places, flexible departure and
 * return dates, trip type, cabin class, passengers and a stops filter. The setters for places,
 * dates, trip type and cabin end in updateStages, which derives the current and next browse stage
 * from the places' node types and date flexibility, then pulls the cabin back to Economy when a
 * place or date allows no other class. The direct-flights flag and filter.stops are kept in step
 * by their setters. toKey builds a string key that also takes app market, currency and locale,
 * while equals and hashCode compare a narrower set of fields.
 */
package net.brasaro.android.api.model;

import com.solvito.util.DateUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

import unnamed.CalendarFactory;

public class Search implements java.io.Serializable, SearchCriteria {	

	private static final long serialVersionUID = -6322060603665158941L;
	private Place from;
    private Place to;
    private FlexibleDateSkyscanner departureDate;
    private FlexibleDateSkyscanner returnDate;
    private boolean isReturn;
    /**
     * Both stages are set only by updateStages and have no setters.
     */
    private Search.Stage currentStage = Stage.Unknown;
    private Search.Stage nextStage = Stage.Unknown;

    
    // This is the broadest declaration of 'type' of flight.
    // It is often calculated from other settings productively.
    private Search.CabinClass cabinClass = CabinClass.Economy;
	private Passengers passengers;
    private Filter filter = null;
    
    private boolean showDirectFlightsOnly = false;
        
    /**
     * Forms read without a cabin class get Economy, since toKey reads cabinClass.urlTerm and would
     * otherwise throw.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        ois.defaultReadObject();
        
        if (cabinClass == null) {
        	cabinClass = CabinClass.Economy;
        }
    }

	/**
	 * Starts as a round trip with both dates in the anytime window and no places, so updateStages
	 * leaves both stages Unknown and the cabin at Economy.
	 */
	public Search() {
    	departureDate = new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);
    	returnDate = new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);
        isReturn = true;
    	passengers = new Passengers();
        updateStages();
    }
    
	/**
	 * The source's dates must be non-null because their date and window are read directly.
	 * getFilter creates the source's filter if it is missing before it is copied, and stops is
	 * forced to 1 when the direct flag is set. Stages are recomputed, not copied, which can also
	 * move the copied cabin back to Economy.
	 */
	public Search(Search that) {
        if (null != that.from) {
        	from = new Place(that.from);
        }
        if (null != that.to) {
        	to = new Place(that.to);
        }
		departureDate = new FlexibleDateSkyscanner(that.departureDate.getDate(), that.departureDate.getWindow());
		returnDate = new FlexibleDateSkyscanner(that.returnDate.getDate(), that.returnDate.getWindow());
		isReturn = that.isReturn;
		passengers = new Passengers(that.passengers);
		
		filter = new Filter(that.getFilter());
		
		showDirectFlightsOnly = that.showDirectFlightsOnly;
		cabinClass = that.cabinClass;
		
		if (showDirectFlightsOnly) {
			this.getFilter().stops = 1; 
		}

        updateStages();
	}

	/**
	 * Creates a default search whose destination is the current place.
	 */
	public static Search createToCurrentPlace() {
		Search search = new Search();
		// Only the destination is set, so with no origin the new search's stages stay Unknown.
		search.setTo(Place.getCurrent());
		return search;
	}

    public final boolean isDirectFlightsOnly() {
		return showDirectFlightsOnly;
	}

	public final void setDirectFlightsOnly(boolean showDirectFlightsOnly) {
		this.showDirectFlightsOnly = showDirectFlightsOnly;
		
		// The equality operators bind left to right, so this reads (stops == 1) != flag, and
		// getFilter makes sure filter exists first. E.g. stops 3 with flag false stays 3, while
		// stops 3 with flag true becomes 1.
		if (getFilter().stops == 1 != showDirectFlightsOnly) {
        	if (showDirectFlightsOnly) {
        		filter.stops = 1; // direct
        	} else {
        		filter.stops = 7; // all
        	}
		}
	}

	/**
	 * Creates the filter on first use, so callers never get null.
	 */
	public final Filter getFilter() {
		if (filter == null) {
			filter = new Filter();
		}
		return filter;
	}
	
	public final void setFilter(Filter _filter) {
		
		if (_filter == null) {
			throw new IllegalArgumentException("filter object should not be set to null");
		} else {
			this.filter = _filter;
			// The direct flag is derived from the new filter rather than kept from before.
			this.showDirectFlightsOnly = (filter.stops == 1);
		}
    }

	public final CabinClass getCabinClass() {
		return cabinClass;
	}
	
	public final void setCabinClass(CabinClass cabinClass) {
		// The chosen class can be undone at once: with a type 15 destination, or a departure that
		// is not a fixed day, updateStages turns Business back to Economy.
		this.cabinClass = cabinClass;
		updateStages();
	}

	/**
	 * Does not call updateStages, as no stage rule reads the filter.
	 */
	public final void resetFilter() {
        filter = new Filter();
        showDirectFlightsOnly = false;
    }
    
    public final Stage getCurrentStage() {
        return currentStage;
    }
    
    public final Stage getNextStage() {
        return nextStage;
    }

    /**
     * Attempts to refresh the places associated with this search
     */
    @Override
    public final void refreshPlaces() {
        // updateStages runs afterwards because the reloaded places may have different node types.
        from = Place.refreshPlace(from);
        to = Place.refreshPlace(to);
        updateStages();
    }
    
    @Override
    public final Place getFrom() {
        return from;
    }
    
    public final void setFrom(Place from) {
        this.from = from;
        updateStages();
    }
	
    @Override
    public final Place getTo() {
        return to;
    }
    
    public final void setTo(Place to) {
        this.to = to;
        updateStages();
    }
    
    
    /**
     * @return the departure date
     */
    @Override
    public final FlexibleDateSkyscanner getDepartureDate() {
        return departureDate;
    }

    /**
     * @param departureDate the departureDate to set
     */
    public final void setDepartureDate(FlexibleDateSkyscanner departureDate) {
        this.departureDate = departureDate;
        updateStages();
    }

    /**
     * @return the returnDate
     */
    @Override
    public final FlexibleDateSkyscanner getReturnDate() {
        return returnDate;
    }

    /**
     * @param returnDate the returnDate to set
     */
    public final void setReturnDate(FlexibleDateSkyscanner returnDate) {
        this.returnDate = returnDate;
        updateStages();
    }
    
    /**
     * @return true if search can be executed
     */
    public final boolean hasValidStage(){
		// Unknown means a place is missing, so this needs both places as well as valid dates.
		return currentStage != Stage.Unknown && areDatesValid();
    }
    
    /**
     * @return true if flight dates are valid (not null, departure date is not in the past,
     * departure date is before or overlaps the return date)
     */
    public final boolean areDatesValid(){
    	FlexibleDateSkyscanner d1 = departureDate;
    	FlexibleDateSkyscanner d2 = returnDate;
    	
    	// The return date is required and compared even when isReturn is false, so a one-way
    	// search with a null return date is invalid.
    	if (d1 == null || d2 == null) {
    		return false;
    	}
		
		boolean before = false, after = false;
		Date date = CalendarFactory.getToday();
		
    	before = d1.isAfterDate(date) || d1.containsDate(date);
		after = d1.isBefore(d2) || d1.overlaps(d2);
    	
    	return before && after;
    }
    
    /**
     * Is a flexible search.
     * 
     * @return if this search has any of the dates flexible
     */
    public final boolean isFlexible(){
    	// The return date counts only for a round trip; a one-way search looks at the departure
    	// alone, and a null departure gives false.
    	if(isReturn && departureDate != null && returnDate != null){
	   		return departureDate.isFlexible() || returnDate.isFlexible();
    	} else if(departureDate != null){
	   		return departureDate.isFlexible();
    	}
    	return false;
    }
    
    
    /**
     * Refreshes the dates against today's date
     * 
     * @return if this search changed
     */
    public final boolean refreshDates() {
    	// Passing false moves stale dates to today and the day after rather than to the anytime
    	// window.
    	return updateDates(false, CalendarFactory.getToday());
    }
    
    /**
     * Refreshes the dates
	 * @param anytime If out of date, use anytime ('wildcard') interpretation
	 * @param date the date the search dates should not be before
	 * @return if this search changed
     */
    @Override
    public final boolean updateDates(boolean anytime, Date date) {
    	boolean dirty = false;
    	
    	boolean departureDateOldStyleBeforeWindow = false;
    	if (departureDate != null) {
    		departureDateOldStyleBeforeWindow = departureDate.isBeforeDate(date);
    	}
    	
		boolean returnDateOldStyleBeforeWindow = false;
    	if (returnDate != null) {
    		returnDateOldStyleBeforeWindow = returnDate.isBeforeDate(date);
    	}
    	
    	// Convert departure date
    	if(departureDateOldStyleBeforeWindow){
    		// With anytime, a stale departure also forces the return to anytime. Without it, the
    		// departure becomes the given date and the return is changed only if it is itself
    		// before that date.
    		if(anytime){
        		departureDate = new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);
        		returnDateOldStyleBeforeWindow = true; // Departure and return have to be consistent
    		} else {
            departureDate = new FlexibleDateSkyscanner(date);
    		}
    		dirty = true;
    	}
    	
    	// Convert return date
    	if(returnDateOldStyleBeforeWindow){
    		if(anytime){
        		returnDate = new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);
    		} else {
    			// The new return is date advanced by one Calendar.DAY_OF_MONTH, e.g. the 11th when
    			// date is the 10th.
    			Date returnDateRaw = DateUtils.addToCalendar(null, date, Calendar.DAY_OF_MONTH, 1);
            returnDate = new FlexibleDateSkyscanner(returnDateRaw);
    		}
    		
    		dirty = true;
    	}
    
 
    	// update stages if needed.
    	if(dirty){
        // Stages and cabin are recomputed only when a date was replaced.
        updateStages();
    	}
		
    	return dirty;
        
    }
    

    /**
     * @return the tripType
     */
    @Override
    public final boolean isRoundTrip() {
        return isReturn;
    }

    // One outbound and at most one return leg between the same two places
    public final boolean isMulticity() {
        return false;
    }
    
    /**
     * @param value the isReturn to set
     */
    public final void setRoundTrip(boolean value) {
        // Switching to one-way also changes what isFlexible, isEqualTo and hashCode consider,
        // since they then ignore the return date.
        this.isReturn = value;
        updateStages();
    }
    
    /**
     * @return the passengers
     */
    public final Passengers getPassengers() {
        return this.passengers;
    }
    
    /**
     * @param passengers the passengers to set
     */
    public final void setPassengers(Passengers passengers) {
        // Does not call updateStages, as no stage or cabin rule reads passengers.
        this.passengers = passengers;
    }

    /**
     * Swapping can change both stages, e.g. a type 15 origin becomes the destination and gives
     * BrowseDestinationAirport.
     */
    public final void swapPlaces ()  {
    	Place temp = this.from;
        this.from = this.to;
        this.to = temp;
        updateStages();
    }
    
    private void updateStages() {
    	// If either place is missing, nothing can be browsed
        if(to == null || from == null){
        	
        	currentStage =  Stage.Unknown;
            nextStage =  Stage.Unknown;
        	cabinClass = CabinClass.Economy;
        	
        	return;
        }

    	// adjustForPlace keeps the current class only for node types 11 and 12, so any other type
    	// on either side forces Economy.
    	cabinClass = CabinClass.adjustForPlace(cabinClass, to);
    	cabinClass = CabinClass.adjustForPlace(cabinClass, from);

        // Checked in order: a type 17 destination gives BrowseDestinationCountry then
        // BrowseDestinationAirport; a type 15 destination gives BrowseDestinationAirport, then
        // BrowseOriginAirport if the origin is also type 15, else BrowseCalendar if flexible, else
        // Itinerary; a type 15 origin gives BrowseOriginAirport then calendar or itinerary;
        // otherwise BrowseCalendar then Itinerary if flexible, else Itinerary then Unknown.
        if (to.getNodeType() == 17) {
        	currentStage = Stage.BrowseDestinationCountry;
            nextStage = Stage.BrowseDestinationAirport;
        	
        } else if (to.getNodeType() == 15){
            currentStage = Stage.BrowseDestinationAirport;
            if (from.getNodeType() == 15) {
                nextStage = Stage.BrowseOriginAirport;
            } else if (isFlexible()) {
                nextStage =  Stage.BrowseCalendar;
            } else {
                nextStage =  Stage.Itinerary;
            }
            
        } else if (from.getNodeType() == 15) {
            currentStage =  Stage.BrowseOriginAirport;
            if (isFlexible()) {
                nextStage =  Stage.BrowseCalendar;
            } else {
                nextStage =  Stage.Itinerary;
            }
            
        } else if (isFlexible()) {
            currentStage =  Stage.BrowseCalendar;
                nextStage =  Stage.Itinerary;
        } else {
            currentStage =  Stage.Itinerary;
            nextStage =  Stage.Unknown;
        }
                     
        
		// The dates are applied after the places: only a fixed-day window keeps the class, and the
		// return date counts only on a round trip.
		cabinClass = CabinClass.adjustForDate(cabinClass, departureDate);
        if (isReturn) {
    		cabinClass = CabinClass.adjustForDate(cabinClass, returnDate);
        }

    }
    
    // Make sure any changes to this are consistent with equals() and hashcode()
	@Override
	public String toString() {
        return toKey();
    }    
    
    public final String toKey() {
    	StringBuilder sb = new StringBuilder();
    	
    	// Produces S{stage,market,currency,locale,from,to,departure,return,direct,round
    	// trip,cabin,passengers} with "n" for each null place or date. Itinerary and Unknown both
    	// map to "I". The key includes the direct flag and, on one-way trips, the return date,
    	// which isEqualTo does not compare.
    	sb.append("S").append("{");
    	
    	// Where in the stages we are, searching outbound, inbound or something else?
    	switch (this.currentStage) {
    	case BrowseCalendar:
    		sb.append("C");
    		break;
    	case BrowseOriginAirport:
    		sb.append("O");
    		break;
    	case BrowseDestinationAirport: 
    	case BrowseDestinationCountry: 
    		sb.append("D");
    		break;
    	default:
    		sb.append("I");
    		break;
    	}
    	sb.append(",");
    	
    	sb.append(AppSettings.getMarketCode()).append(",");
    	sb.append(AppSettings.getCurrency()).append(",");

    	sb.append(AppSettings.getLocale()).append(",");

    	if (null != this.from) {
    		sb.append(from.getCode());
    	} else {
    		sb.append("n");
    	}
    	sb.append(",");

    	if (null != this.to) {
    		sb.append(to.getCode());
    	} else {
    		sb.append("n");
    	}
    	sb.append(",");
    	
    	// Dates
    	if (null != departureDate) {
    		sb.append(departureDate.toIsoString());
    	} else {
    		sb.append("n");
    	}
    	sb.append(",");

    	// Dates
    	if (null != returnDate) {
    		sb.append(returnDate.toIsoString());
    	} else {
    		sb.append("n");
    	}
    	sb.append(",");

    	sb.append(showDirectFlightsOnly).append(",");
    	sb.append(isReturn).append(",");
    	sb.append(cabinClass.urlTerm).append(",");
    	sb.append(this.passengers);
        
    	sb.append("}");
    			
    	return sb.toString();
    }

    
    @Override
    public boolean equals(Object obj) {

    	if (this == obj)
    	    return true;
    	if (!(obj instanceof Search))
    	    return false;
    	Search other = (Search) obj;

    	return isEqualTo(other);
    }

    /**
     * Simple equality
     * Two searches are the same if they have:
     *  - Same type of flight and cabin class
     *  - Same From/To
     *  - Same Departure date (and return date if any)
     *  - Same passengers
     */
    public final boolean isEqualTo(Search other) {
    	
    	if (this == other) {
    		return true;
    	} else if (other == null) { 
    		return false;
    	} else {
    		
    		// trip type
    		if (isReturn != other.isReturn) {
    			return false;
    		}
    		
    		// cabin class
    		if (cabinClass != other.cabinClass) {
    			return false;
    		}
    		
    		// departure date
    		if (this.departureDate != null ? !departureDate.equals(other.departureDate) : other.departureDate != null) {
    			return false;
    		}
    		
    		// from
    		if (this.from != null ? !from.isSameEntity(other.from) : other.from != null) {
    			return false;
    		}
    		
    		// pax
    		if (this.passengers != null ? !this.passengers.isSameAs(other.passengers) : other.passengers != null) {
    			return false;
    		}
    		
    		// returns
    		if (this.isReturn) {
    			if (returnDate != null ? !returnDate.equals(other.returnDate) : other.returnDate != null) {
    				return false;
    			}
    		}

    		// to
    		if (this.to != null ? !to.isSameEntity(other.to) : other.to != null) {
    			return false;
    		}
    		
    		return true;
    	}
    }
    
    @Override
    public int hashCode() {
    	// Mixes the fields isEqualTo compares, with the return date only on round trips, in the
    	// order from, to, departure, return, trip type, cabin, passengers; places contribute
    	// Place.hashCode.
    	final int prime = 31;
    	    	
    	int result = 0;
    	result = prime
		    * result
		    + ((null == from) ? 0
		    		: from.hashCode());
    	
    	result = prime
		    * result
		    + ((null == to) ? 0
		    		: to.hashCode());
	    	
    	result = prime
	    	* result
	    	+ ((null == this.departureDate) ? 0
		    		: this.departureDate.hashCode());
	    	
    	if (isReturn) {
        	result = prime
		    	* result
		    	+ ((null == this.returnDate) ? 0
			    		: this.returnDate.hashCode());
	    }
	    	
    	result = prime 
		    * result 
		    + (this.isReturn ? 1
			    		: 0);
    	
    	result = prime 
	    * result 
	    + (this.cabinClass != null ? this.cabinClass.hashCode()
		    		: 0);

	    result = prime * result
	    + (this.passengers != null ? this.passengers.hashCode()
		    		: 0);

	    	
	    return result;
	    }
	    
	    
    	
    
    public enum JourneyLeg {
    	Outbound,
        Inbound,
    }
    
    /**
     * Each class carries a URL term and an analytics label fixed at construction, plus a mutable
     * stringId that starts at 0 and is shared by every user of the constant.
     */
    public enum CabinClass
    {
    	Economy ("Economy", "Economy"),
    	PremiumEconomy("PremiumEconomy", "PremiumEc"),
    	Business("Business", "Business"),
    	First("First", "First");

    	private int stringId;
    	public final String urlTerm;
    	public final String googleAnalyticsEventLabel; 
 
    	private static final Map<String, CabinClass> byUrlTerm = new HashMap<String, CabinClass>();
    	
    	/**
    	 * Lookup ignores case, e.g. "premiumeconomy" and "PREMIUMECONOMY" both give
    	 * PremiumEconomy; an unknown term gives null and a null value throws NullPointerException.
    	 */
    	public static CabinClass fromUrlTerm(String value) {
    		return byUrlTerm.containsKey(value.toLowerCase()) ? byUrlTerm.get(value.toLowerCase()) : null;
    	}
    	
    	static {
    		// Runs after all four constants are built, so each urlTerm is already set when the
    		// keys are lowercased.
    		byUrlTerm.put(First.urlTerm.toLowerCase(), First);
    		byUrlTerm.put(Economy.urlTerm.toLowerCase(), Economy);
    		byUrlTerm.put(Business.urlTerm.toLowerCase(), Business);
    		byUrlTerm.put(PremiumEconomy.urlTerm.toLowerCase(), PremiumEconomy);    		
    	}
    	
    	CabinClass(String urlTerm, String googleAnalyticsEventLabel) {
    		this.urlTerm = urlTerm;
    		this.googleAnalyticsEventLabel = googleAnalyticsEventLabel;
    	}
    	
    	public final int getStringId() {
			return stringId;
		}

		public final void setStringId(int stringId) {
			this.stringId = stringId;
		}

		/**
		 * A null place forces Economy, node types 11 and 12 keep the input, and every other type
		 * forces Economy.
		 */
		public static CabinClass adjustForPlace(CabinClass in, Place place) {
    		CabinClass cabin = in;

    		if (place == null) {
				cabin = Economy;

			} else {
				switch (place.getNodeType()) {
				case 11: 
				case 12:
					// fine placing unchanged
					break;
				default:
					cabin = Economy;
					break;
				}
			}
		    	
		   	return cabin;
    	}
    	
    	
    	public static CabinClass adjustForDate(CabinClass in, FlexibleDateSkyscanner date) {
    		CabinClass cabin = in;

    		// A null date forces Economy just like a flexible window.
    		if (date == null) {
    			cabin = Economy;
    		} else if (date.getWindow() != FlexibleDateSkyscanner.FlexibleWindow.WindowDay) {
    			// only a fixed day keeps the cabin unchanged
    			cabin = Economy;
    		}
		    	
		    return cabin;
    	}
	        
	    
        /**
         * Probes each rule with First, so an Economy result means some date or place allows no
         * other class: a departure not on a fixed day, a round-trip return not on a fixed day, or
         * either place null or of a type other than 11 or 12.
         */
        public static boolean needsEconomy(Search search){
        	
	         if (adjustForDate(CabinClass.First, search.getDepartureDate()) == Economy ||
	        		 (search.isRoundTrip() && adjustForDate(CabinClass.First, search.getReturnDate()) == CabinClass.Economy) || 
	                 adjustForPlace(CabinClass.First, search.getTo()) == CabinClass.Economy ||
	                 adjustForPlace(CabinClass.First, search.getFrom()) == CabinClass.Economy) {
	        	 return true;
	         } 
	         
	         return false;
        }
    }
    
	public enum Stage {
    	Unknown, 
        BrowseDestinationCountry, 
        BrowseDestinationAirport, 
        BrowseOriginAirport, 
        BrowseCalendar, 
        Itinerary
    }
    
}
