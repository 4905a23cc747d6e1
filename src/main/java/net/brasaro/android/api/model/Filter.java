/*
 * Holds the user's result filters and applies them in two ways: toQueryString renders them as URL
 * parameters, and the matches methods test one Itinerary locally. The filters are a stop bitmask,
 * depart and return hour windows, a maximum duration, airport include/exclude sets, carrier
 * include/exclude sets, a mobile-only flag and a sort order. The two carrier setters each clear
 * the opposite set, so after either call at most one carrier set is non-empty. They also reset a
 * transient cache that matchesCarriers fills for mixed-carrier itineraries. readObject converts
 * legacy serialized fields into the current ones, and matchesTimes reuses one shared Calendar.
 */
package net.brasaro.android.api.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.brasaro.android.api.model.filterStats.FilterStats;
import net.brasaro.android.api.model.routedate.Carrier;
import net.brasaro.android.api.model.routedate.Itinerary;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;

import unnamed.CalendarFactory;

public class Filter implements Serializable
{
    private static final long serialVersionUID = -9024691860569309911L;
    
    /**
     * Created lazily by getCalendar and reused for every hour lookup in matchesTimes. The field is
     * not transient, so it is serialized with the filter.
     */
    private Calendar calendar;
    
    // Sort order constants
    public static final int ORDER_BY_PRICE = 0;
    /**
     * toQueryString maps these values to sorttype names. ORDER_BY_PRICE emits no sort parameters,
     * and any value not listed here emits sorttype=price.
     */
    public static final int ORDER_BY_DURATION = 6;
    public static final int ORDER_BY_OUTDEPART = 1;
    public static final int ORDER_BY_OUTARRIVE = 2;
    public static final int ORDER_BY_INDEPART = 3;
    public static final int ORDER_BY_INARRIVE = 4;
    public static final int ORDER_BY_CARRIER = 5;
    
    /**
     * Legacy bitmask time filters; readObject decodes each into a min/max hour pair and then
     * zeroes it.
     */
    @Deprecated
    int timeOfDayDepart = 0;
    @Deprecated
    int timeOfDayReturn = 0;
    
    /**
     * Hours of day where 0 means that side of the window is open; a filter counts only if min or
     * max is non-zero. Example: min 6, max 12 accepts 06:00 through exactly 12:00.
     */
    int timeOfDayDepartMin = 0;
    int timeOfDayDepartMax = 0;
    int timeOfDayReturnMin = 0;
    int timeOfDayReturnMax = 0;
    /**
     * Bitmask of allowed stop counts: 1 is direct, 2 is one stop, 4 is two or more. The default 7
     * allows all three and counts as no filter. A value of 3 allows direct and one-stop
     * itineraries.
     */
    int stops = 7;
    /**
     * Upper bound compared with itinerary.getMaxDuration(); -1 means no duration filter.
     */
    int duration = -1;
    
    boolean mobileSitesOnly = false;
    
    //This is a lazy cache used when the user exclude one carrier 
    //and will check for multilegged carriers once on all the filter lifetime
    private transient boolean carriersCacheValid = false;
    /**
     * Holds the cached carrier answer for mixed-carrier itineraries and is meaningful only while
     * carriersCacheValid is true. Being transient, both flags read back as false after
     * deserialization, so the cache is recomputed.
     */
    private transient boolean carriersCacheResult = false;
    
    /**
     * The carrier setters reset this to false when given an empty or null set.
     */
    boolean allCarriersExcluded = false;
    /**
     * Consulted by matchesAirports only when airportsExcluded is non-empty; toQueryString may
     * rewrite its contents.
     */
    Set<Place> airportsIncluded = new HashSet<Place>();
    Set<Place> airportsExcluded = new HashSet<Place>();
    
    /**
     * Legacy carrier set; readObject discards it when it is non-empty.
     */
    @Deprecated
    Set<Carrier> carriers = new HashSet<Carrier>();
    Set<Carrier> carriersExcluded = new HashSet<Carrier>();
    Set<Carrier> carriersIncluded = new HashSet<Carrier>();
    
    /**
     * Holds one of the ORDER_BY constants and defaults to price order.
     */
    int orderBy = ORDER_BY_PRICE;
    
    public Filter()
    {
        super();
    }
    
    /**
     * Copies each setting from oldFilter into fresh sets so the two filters share no collection; a
     * null oldFilter leaves every default. allCarriersExcluded and the cache flags are not copied.
     * If oldFilter has both carrier sets non-empty, setCarriersIncluded runs last and clears the
     * excluded copy, so only the included carriers survive.
     */
    public Filter(Filter oldFilter) {
    	
    	if(oldFilter != null) {
    		this.stops = oldFilter.stops;
    		this.duration = oldFilter.duration;
    		this.orderBy = oldFilter.orderBy;
    		
    	    Set<Carrier> newCarriersExcluded = oldFilter.carriersExcluded;
    	    
    		// Empty carrier sets are skipped, so the new filter keeps its own empty sets and an
    		// invalid cache.
    		if(newCarriersExcluded != null && newCarriersExcluded.size() > 0){
    			setCarriersExcluded(new HashSet<Carrier> (newCarriersExcluded));	    		
    	    }
    		Set<Carrier> newCarriersIncluded = oldFilter.carriersIncluded;
            if (newCarriersIncluded != null && newCarriersIncluded.size() > 0)
            {
            	setCarriersIncluded(new HashSet<Carrier> (newCarriersIncluded));
            }            
    		
            this.setAirportsIncluded(new HashSet<Place>(oldFilter.airportsIncluded));
            this.setAirportsExcluded(new HashSet<Place>(oldFilter.airportsExcluded));        			
            
            this.mobileSitesOnly = oldFilter.mobileSitesOnly;
    		
    		this.timeOfDayDepartMax = oldFilter.timeOfDayDepartMax;
    		this.timeOfDayDepartMin = oldFilter.timeOfDayDepartMin;        		
    		this.timeOfDayReturnMax = oldFilter.timeOfDayReturnMax;       
    		this.timeOfDayReturnMin = oldFilter.timeOfDayReturnMin;        		
    	}
    }
    
    /**
     * Creates the Calendar on first use and returns the same instance on every later call; the
     * method is synchronized, so concurrent first calls create one instance.
     */
    private synchronized Calendar getCalendar()
    {
        if (this.calendar == null)
        {
            this.calendar = CalendarFactory.newCalendar();
        }
        return this.calendar;
    }
        
    public final int getTimeOfDayDepartMax() {    	
		return timeOfDayDepartMax;
	}

	public final void setTimeOfDayDepartMax(final int timeOfDayDepartMax) {
		this.timeOfDayDepartMax = timeOfDayDepartMax;
	}

	public final int getTimeOfDayDepartMin() {
		return timeOfDayDepartMin;
	}

	public final void setTimeOfDayDepartMin(final int timeOfDayDepartMin) {
		this.timeOfDayDepartMin = timeOfDayDepartMin;
	}

	public final int getTimeOfDayReturnMax() {
		return timeOfDayReturnMax;
	}

	public final void setTimeOfDayReturnMax(final int timeOfDayReturnMax) {
		this.timeOfDayReturnMax = timeOfDayReturnMax;
	}

	public final int getTimeOfDayReturnMin() {
		return timeOfDayReturnMin;
	}

	public final void setTimeOfDayReturnMin(final int timeOfDayReturnMin) {
		this.timeOfDayReturnMin = timeOfDayReturnMin;
	}

	public final boolean isMobileSitesOnly() {
		return mobileSitesOnly;
	}

	public final void setMobileSitesOnly(final boolean mobileSitesOnly) {
		this.mobileSitesOnly = mobileSitesOnly;
	}
    
    public final int getStops()
    {
        return this.stops;
    }

    public final void setStops(final int stops)
    {
        this.stops = stops;
    }

    public final int getDuration()
    {
        return this.duration;
    }

    public final void setDuration(final int duration)
    {
        this.duration = duration;
    }

    public final Set<Place> getAirportsIncluded()
    {
        return this.airportsIncluded;
    }

    /**
     * A null argument clears the current set instead of storing null, so this setter never leaves
     * the field null. A non-null set is stored by reference, so later changes the caller makes
     * show through.
     */
    public final void setAirportsIncluded(final Set<Place> airportsIncluded)
    {
        if (airportsIncluded == null)
        {
            this.airportsIncluded.clear();
        }
        else
        {
            this.airportsIncluded = airportsIncluded;
        }
    }

    public final Set<Place> getAirportsExcluded()
    {
        return this.airportsExcluded;
    }

    /**
     * Null clears the current set; a non-null set is stored by reference, as in
     * setAirportsIncluded.
     */
    public final void setAirportsExcluded(final Set<Place> airportsExcluded)
    {
        if (airportsExcluded == null)
        {
            this.airportsExcluded.clear();
        }
        else
        {
            this.airportsExcluded = airportsExcluded;
        }
    }

    public final Set<Carrier> getCarriersExcluded()
    {
        return this.carriersExcluded;
    }

    /**
     * Replaces the excluded carriers and empties the included set. An empty or null argument marks
     * the cache valid with result true, matching the no-filter answer. A non-empty argument
     * invalidates the cache so matchesCarriers recomputes it.
     */
    public final void setCarriersExcluded(final Set<Carrier> carriers)
    { 
    	this.carriersIncluded.clear();    	
    	
        if(carriers == null || carriers.size() == 0){
			this.carriersCacheValid = true;
			this.carriersCacheResult = true;
			this.allCarriersExcluded = false; 		
    	}else{
    		this.carriersCacheValid = false;
    	}
    	
    	// If the caller passes the set returned by getCarriersExcluded, clearing it first would
    	// empty the argument before addAll, so the clear is skipped for that case.
    	if (carriers != this.carriersExcluded) {
    		this.carriersExcluded.clear();
    	}
    	if (carriers != null) { 
    		this.carriersExcluded.addAll(carriers);
    	}
    }    

    public final Set<Carrier> getCarriersIncluded()
    {
        return this.carriersIncluded;
    }

    /**
     * Mirror of setCarriersExcluded: empties the excluded set, updates the cache flags the same
     * way, and copies the carriers into the included set.
     */
    public final void setCarriersIncluded(final Set<Carrier> carriers)
    {    	
    	this.carriersExcluded.clear();
    	 	
    	if(carriers == null || carriers.size() == 0){  			
    		this.carriersCacheValid = true;  
    		this.carriersCacheResult = true;
    		this.allCarriersExcluded = false; 		
    	}else{
    		this.carriersCacheValid = false;    		
    	}
    	
    	// Skips the clear when the argument is this very set, for the same reason as in
    	// setCarriersExcluded.
    	if (carriers != this.carriersIncluded) {
    		this.carriersIncluded.clear();
    	}
        if (carriers  != null) {
        	this.carriersIncluded.addAll(carriers);
        }
    }

    public final boolean isAllCarriersExcluded()
    {
        return this.allCarriersExcluded;
    }

    public final void setAllCarriersExcluded(final boolean allCarriersExcluded)
    {
        this.allCarriersExcluded = allCarriersExcluded;
    }

    public final int getOrderBy()
    {
        return this.orderBy;
    }

    public final void setOrderBy(final int orderBy)
    {
        this.orderBy = orderBy;
    }

    /**
     * Restores the same defaults the field initialisers give, clearing every set in place rather
     * than replacing it.
     */
    public final void reset()
    {
        this.stops = 7;
        
        this.timeOfDayDepartMin = 0; 
        this.timeOfDayDepartMax = 0;
        this.timeOfDayReturnMin = 0; 
        this.timeOfDayReturnMax = 0;
        this.duration = -1;
        this.airportsIncluded.clear();
        this.airportsExcluded.clear();
        this.allCarriersExcluded = false;
        this.carriersExcluded.clear();
        this.carriersIncluded.clear();
        this.carriersCacheResult = true;
        this.orderBy = ORDER_BY_PRICE;
        this.mobileSitesOnly = false;
    }
    // These methods are used to determine if the respective filters have been set
    public final boolean hasStops()
    {
        // Only a mask other than 7 counts, because 7 already allows every stop count.
        return this.stops != 7;
    }

    public final boolean hasDepartTimeFilter()
    {         
        return this.timeOfDayDepartMin != 0 || this.timeOfDayDepartMax != 0;
    }

    public final boolean hasReturnTimeFilter()
    {
         return this.timeOfDayReturnMin != 0 || this.timeOfDayReturnMax != 0;
    }

    public final boolean hasDurationFilter()
    {
        return this.duration != -1;
    }

    public final boolean hasExcludedAirports()
    {
        return this.airportsExcluded.size() != 0;
    }

    public final boolean hasCarrierFilter()
    {    	
        return this.carriersIncluded.size() != 0 || this.carriersExcluded.size() != 0;        
    }  
    
    public final boolean isMobileOnly() {
    	return this.mobileSitesOnly;
    }

    /**
     * Airport inclusions alone and the sort order do not count; only exclusions mark an airport
     * filter.
     */
    public final boolean hasAnyFilter()
    {
        return this.hasStops() || this.hasDepartTimeFilter() || this.hasReturnTimeFilter() || this.hasDurationFilter()
                || this.hasExcludedAirports() || this.hasCarrierFilter() || this.mobileSitesOnly;
    }

    /**
     * Also compares the transient cache flags, so two filters with equal settings differ if only
     * one has cached a carrier result. The calendar field is ignored.
     */
    @Override
	public boolean equals(final Object o) {
        
        if (this == o) {
			return true;
		}
        
        if (o == null || this.getClass() != o.getClass()) {
			return false;
		}

        final Filter filter = (Filter) o;

        return this.allCarriersExcluded == filter.allCarriersExcluded
                && this.carriersCacheValid == filter.carriersCacheValid
                && this.duration == filter.duration
                && this.mobileSitesOnly == filter.mobileSitesOnly
                && this.carriersCacheResult == filter.carriersCacheResult
                && this.orderBy == filter.orderBy
                && this.stops == filter.stops
                && this.timeOfDayDepartMax == filter.timeOfDayDepartMax
                && this.timeOfDayDepartMin == filter.timeOfDayDepartMin
                && this.timeOfDayReturnMax == filter.timeOfDayReturnMax
                && this.timeOfDayReturnMin == filter.timeOfDayReturnMin
                && (this.airportsExcluded != null ? this.airportsExcluded.equals(filter.airportsExcluded)
                        : filter.airportsExcluded == null)
                && (this.airportsIncluded != null ? this.airportsIncluded.equals(filter.airportsIncluded)
                        : filter.airportsIncluded == null)
                && this.carriersExcluded.equals(filter.carriersExcluded)
                && this.carriersIncluded.equals(filter.carriersIncluded);
    }

    /**
     * Mixes the same fields equals compares, using a multiply-by-31 chain, so equal filters hash
     * equally.
     */
    @Override
	public int hashCode() {
        
    	int result = this.timeOfDayDepartMin;
        result = 31 * result + this.timeOfDayDepartMax;
        result = 31 * result + this.timeOfDayReturnMin;
        result = 31 * result + this.timeOfDayReturnMax;
        result = 31 * result + this.stops;
        result = 31 * result + this.duration;
        result = 31 * result + (this.mobileSitesOnly ? 1 : 0);         
        result = 31 * result + (this.carriersCacheValid ? 1 : 0);
        result = 31 * result + (this.carriersCacheResult ? 1 : 0);
        result = 31 * result + (this.allCarriersExcluded ? 1 : 0);
        result = 31 * result + (this.airportsIncluded != null ? this.airportsIncluded.hashCode() : 0);
        result = 31 * result + (this.airportsExcluded != null ? this.airportsExcluded.hashCode() : 0);
        result = 31 * result + this.carriersExcluded.hashCode();
        result = 31 * result + this.carriersIncluded.hashCode();
        result = 31 * result + this.orderBy;
        return result;
    }

    /**
     * Converts the filter to a query string.
     * <p>
     * If stats are specified the airportsIncluded may be updated if the airports are currently maxed out.
     * </p>
     * 
     * @param stats the filter stats
     * @return a string suitable for appending to the URL
     */
    public final String toQueryString(final FilterStats stats)
    {
        // Every parameter starts with '&', so the result is either empty or ready to append to an
        // existing query.
        final StringBuffer query = new StringBuffer(""); //$NON-NLS-1$

        // Price order is the default and sends no sort parameters; every other order is sent
        // ascending.
        if (this.orderBy != ORDER_BY_PRICE)
        {
            String orderString = "price"; //$NON-NLS-1$

            // A value that matches no case keeps the "price" string.
            switch (this.orderBy)
            {
                case ORDER_BY_OUTDEPART:
                {
                    orderString = "outbounddeparttime"; //$NON-NLS-1$
                    break;
                }
                case ORDER_BY_OUTARRIVE:
                {
                    orderString = "outboundarrivetime"; //$NON-NLS-1$
                    break;
                }
                case ORDER_BY_INDEPART:
                {
                    orderString = "inbounddeparttime"; //$NON-NLS-1$
                    break;
                }
                case ORDER_BY_INARRIVE:
                {
                    orderString = "inboundarrivetime"; //$NON-NLS-1$
                    break;
                }
                case ORDER_BY_CARRIER:
                {
                    orderString = "carrier"; //$NON-NLS-1$
                    break;
                }
                case ORDER_BY_DURATION:
                {
                    orderString = "duration"; //$NON-NLS-1$
                    break;
                }
            }

            query.append("&sorttype="); //$NON-NLS-1$
            query.append(orderString);
            query.append("&sortorder=asc"); //$NON-NLS-1$
        }

        if (this.hasStops())
        {
            query.append("&stops="); //$NON-NLS-1$
            // Each set bit appends its own token; for example, stops 5 (bits 1 and 4) yields
            // "&stops=0;2+;".
            if ((this.stops & 1) > 0)
            {
                query.append("0;"); //$NON-NLS-1$
            }
            if ((this.stops & 2) > 0)
            {
                query.append("1;"); //$NON-NLS-1$
            }
            if ((this.stops & 4) > 0)
            {
                query.append("2+;"); //$NON-NLS-1$
            }
        }

        if (this.hasDepartTimeFilter())
        {
            // A zero bound is omitted; the hour is sent as H:00, so min 6 yields
            // "&outbounddepartstarttime=6:00".
            if (this.timeOfDayDepartMin != 0)
            {
                query.append(String.format("&outbounddepartstarttime=%d:00", this.timeOfDayDepartMin)); //$NON-NLS-1$
            }
            if (this.timeOfDayDepartMax != 0)
            {
                query.append(String.format("&outbounddepartendtime=%d:00", this.timeOfDayDepartMax)); //$NON-NLS-1$
            }
        }

        if (this.hasReturnTimeFilter())
        {
            if (this.timeOfDayReturnMin != 0)
            {
                query.append(String.format("&inbounddepartstarttime=%d:00", this.timeOfDayReturnMin)); //$NON-NLS-1$
            }
            if (this.timeOfDayReturnMax != 0)
            {
                query.append(String.format("&inbounddepartendtime=%d:00", this.timeOfDayReturnMax)); //$NON-NLS-1$
            }
        }

        if (this.hasDurationFilter())
        {
            query.append("&duration="); //$NON-NLS-1$
            query.append(this.duration);
        }

        // The same included list is sent as both origin and destination airports.
        if (hasExcludedAirports())
        {
            // Set included airports correctly
            if (stats != null && airportsIncluded.size() >= airportsExcluded.size())
            {
                // If everything is included then set everything correctly
                final List<Place> onlineAirports = new LinkedList<Place>();
                onlineAirports.addAll(stats.getOriginAirports());
                onlineAirports.addAll(stats.getDestinationAirports());
                if (onlineAirports.size() > airportsIncluded.size())
                {
                    airportsIncluded.clear();
                    airportsIncluded.addAll(onlineAirports);
                    airportsIncluded.removeAll(airportsExcluded);
                }
            }

            // Each node code is followed by ';'; the order follows HashSet iteration, which is
            // unspecified.
            String airports = ""; //$NON-NLS-1$
            for (final Place p : airportsIncluded)
            {
                airports = airports + p.getNodeCode() + ";"; //$NON-NLS-1$
            }
            query.append("&originairports="); //$NON-NLS-1$
            query.append(airports);
            query.append("&destinationairports="); //$NON-NLS-1$
            query.append(airports);
        }

        if (this.hasCarrierFilter())
        {
            // Exclusions take precedence; included carriers are sent only when none are excluded.
            if (this.carriersExcluded.size() > 0)
            {
                query.append("&excludecarriers="); //$NON-NLS-1$
                for (final Carrier carrier : this.carriersExcluded)
                {
                    query.append(carrier.getId()).append(";"); //$NON-NLS-1$
                }
            }
            else if (this.carriersIncluded.size() > 0)
            {
                query.append("&includecarriers="); //$NON-NLS-1$
                for (final Carrier carrier : this.carriersIncluded)
                {
                    query.append(carrier.getId()).append(";"); //$NON-NLS-1$
                }
            }
        }

        // Mobile-only is independent of the other filters and is appended last.
        if (mobileSitesOnly)
        {
            query.append("&deeplinkwebsitetype=mobile");
        }

        return query.toString();
    }

    /**
     * Work out whether the itinerary matches the current carrier filter.
     */
    public final boolean matchesCarriers(final Itinerary itinerary)
    {
        // With no carrier set populated, every itinerary passes and the cache is never touched.
        if (!hasCarrierFilter())
        {
            return true;
        }
        // For mixed-carrier itineraries the answer depends only on the carrier sets, not on the
        // itinerary. It is computed once and cached until a setter invalidates it. With
        // exclusions, the result is false if any excluded carrier is multi. With inclusions, it is
        // true only if some included carrier is multi.
        if (itinerary.hasMixedCarriers())
        {   
            if (!this.carriersCacheValid)
            {
                this.carriersCacheResult = true;
                if (carriersExcluded.size() > 0)
                {
                    for (Carrier c: carriersExcluded)
                		if (c.isMulti())
                		{
                			this.carriersCacheResult = false;
                			break;
                		}
                }
                else if (carriersIncluded.size() > 0)
                {
                    this.carriersCacheResult = false;
                    for (Carrier c: carriersIncluded)
                		if (c.isMulti())
                		{
                			this.carriersCacheResult = true;
                			break;
                		}
                }
                this.carriersCacheValid = true;
            }

            return this.carriersCacheResult;
        }
        else
        {
            // Check the carriers of every leg
            if (carriersExcluded.size() > 0)
            {
                // Exclusion mode rejects the itinerary as soon as any carrier on either leg is
                // excluded.
                for (final Carrier c : itinerary.getOutBoundLeg().getCarriers())
                {
                    if (carriersExcluded.contains(c))
                    {
                        return false;
                    }
                }
                if (itinerary.hasInBoundLeg())
                {
                    for (final Carrier c : itinerary.getInBoundLeg().getCarriers())
                    {
                        if (carriersExcluded.contains(c))
                        {
                            return false;
                        }
                    }
                }
                return true;
            }
            else if (carriersIncluded.size() > 0)
            {
                // Inclusion mode accepts on the first included carrier found on either leg, so one
                // match is enough. For example, an itinerary flown by carriers X and Y passes when
                // only X is included.
                for (final Carrier c : itinerary.getOutBoundLeg().getCarriers())
                {
                    if (carriersIncluded.contains(c))
                    {
                        return true;
                    }
                }
                if (itinerary.hasInBoundLeg())
                {
                    for (final Carrier c : itinerary.getInBoundLeg().getCarriers())
                    {
                        if (carriersIncluded.contains(c))
                        {
                            return true;
                        }
                    }
                }
                return false;
            }

            return true;
        }

    }

    public final boolean matchesStops(final Itinerary itinerary)
    {
        if (this.hasStops())
        {
        	// Only the itinerary's getMaxStops value is tested: 0 needs bit 1, 1 needs bit 2, and
        	// any higher count needs bit 4.
        	int stopsNumber = itinerary.getMaxStops();
        	
        	boolean retVal = false;
        	switch (stopsNumber)
           	{
           		case 0:  // stops = 1, 3, 5, 7
           			retVal = (this.stops & 1) == 1;
           			break;
           		case 1: // stops = 2, 3, 6, 7
           			retVal = (this.stops & 2) == 2;
           			break;
           		default: // stops = 4, 5, 6, 7
           			retVal = (this.stops & 4) == 4;
           			break;
           	}
        	
        	return retVal;
        	
        }

        return true;
    }
    

    public final boolean matchesTimes(final Itinerary itinerary)
    {
            // Each side starts as matched when its filter is off, so only the active windows are
            // checked.
            boolean departMatch = hasDepartTimeFilter() ? false : true;
            boolean returnMatch = hasReturnTimeFilter() ? false : true;

            if (departMatch && returnMatch)
            {
                    return true;
            }

            if (!departMatch)
            {
                    // Depart filter
            		this.getCalendar().setTime(itinerary.getOutBoundLeg().getDepartureDate());
                    // The field is read directly because the getCalendar call just before it
                    // guarantees the calendar exists; the same instance is reused for the return
                    // check.
                    final int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
                    final int min = this.calendar.get(Calendar.MINUTE);
                    departMatch = isWithinTimeWindow(timeOfDayDepartMin, timeOfDayDepartMax, hour, min);
            }

            // If a return filter is set and the itinerary has no inbound leg, returnMatch stays
            // false and the itinerary is rejected.
            if (itinerary.hasInBoundLeg())
            {
                    if (!returnMatch)
                    {
                            // Return filter
                    		this.getCalendar().setTime(itinerary.getInBoundLeg().getDepartureDate());
                            final int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
                            final int min = this.calendar.get(Calendar.MINUTE);
                            returnMatch = isWithinTimeWindow(timeOfDayReturnMin, timeOfDayReturnMax, hour, min);
                    }
            }

        return departMatch && returnMatch;
    }

        /**
         * The lower bound compares hours only, so with min 6 any time from 06:00 is accepted. A
         * max of 0 leaves the top open, and at the max hour only minute 0 passes. Example, min 6
         * and max 12: 05:59 fails, 06:30 passes, 12:00 passes, 12:01 fails. A max of 24 accepts
         * every hour.
         */
        private static boolean isWithinTimeWindow(int minTimeOfDay, int maxTimeOfDay, final int hour, final int min)
        {
                if ((hour >= minTimeOfDay) && (maxTimeOfDay == 0 || (hour < maxTimeOfDay) || (hour == maxTimeOfDay && min == 0)))
                {
                        return true;
                }
                else
                {
                        return false;
                }
        }

    public final boolean matchesDuration(final Itinerary itinerary)
    {
        // An itinerary equal to the limit passes; -1 disables the check.
        return !hasDurationFilter() || itinerary.getMaxDuration() <= this.duration;
    }

    /**
     * Exclusions only enable the check; the test itself requires each endpoint of the outbound
     * leg, and of the inbound leg when one exists, to be in airportsIncluded.
     */
    public final boolean matchesAirports(final Itinerary itinerary)
    {
        if (hasExcludedAirports())
        {
            if (airportsIncluded.contains(itinerary.getOutBoundLeg().getOrigin())
                    && airportsIncluded.contains(itinerary.getOutBoundLeg().getDestination()))
            {
                if (itinerary.getInBoundLeg() != null)
                {
                    if (airportsIncluded.contains(itinerary.getInBoundLeg().getOrigin())
                            && airportsIncluded.contains(itinerary.getInBoundLeg().getDestination()))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }

                return true;
            }
            else
            {
                return false;
            }
        }

        return true;
    }
    
    public final boolean matchesMobile(final Itinerary itinerary) 
    {
    	// When mobile-only is off every itinerary passes; otherwise the itinerary must report
    	// itself mobile optimised.
    	return !this.mobileSitesOnly ? true : itinerary.isMobileOptimised(); 
    }

    /**
     * Reads an object from a persistence stream.
     * <p>
     * Note this method handles converting from legacy filter formats to new formats.
     * </p>
     * 
     * @param stream the input stream
     * @throws ClassNotFoundException if the class cannot be found
     * @throws IOException if an I/O exception occurs
     */
    private void readObject(final ObjectInputStream stream) throws ClassNotFoundException, IOException
    {
        // Reads the stored fields first, so the legacy conversions below see the persisted values.
        stream.defaultReadObject();

        // backward compatible time filter
        if (this.timeOfDayDepart != 0)
        {
        	// Worked examples: legacy 2 decodes to 12–18, legacy 3 to 0–18, and legacy 4 to 18–24.
        	this.timeOfDayDepartMin = decodeMinHour(this.timeOfDayDepart);
        	this.timeOfDayDepartMax = decodeMaxHour(this.timeOfDayDepart);
        	
            // Zeroing the legacy field stops the conversion from running again on the next read
            // and leaves the deprecated field empty.
            this.timeOfDayDepart = 0;
        }

        if (this.timeOfDayReturn != 0)
        {
        	this.timeOfDayReturnMin = decodeMinHour(this.timeOfDayReturn);
        	this.timeOfDayReturnMax = decodeMaxHour(this.timeOfDayReturn);        	

            this.timeOfDayReturn = 0;
        }

        // backward compatible carrier filters
        if (this.carriers != null && this.carriers.size() != 0)
        {
            // Legacy carriers are dropped rather than moved into the included or excluded sets.
            this.carriers.clear();
            this.carriers = null;
        }

        // Default deserialization does not run field initialisers, so a stream without these
        // fields leaves them null. They are recreated so the setters and matchers can call methods
        // on them.
        if (this.carriersExcluded == null)
        {
            this.carriersExcluded = new HashSet<Carrier>();
        }
        if (this.carriersIncluded == null)
        {
            this.carriersIncluded = new HashSet<Carrier>();
        }

        // Make sure stops are not 0
        if (this.stops == 0)
        {
            // A mask of 0 would make hasStops true while matchesStops rejected every itinerary; 7
            // restores the no-filter state.
            this.stops = 7;
        }
    }

    /**
     * Decodes old filter minimum times to a time of day.
     * 
     * @param oldFilter the old filter
     * @return the decoded processed time, 0, 12 or 18
     */
    private static int decodeMinHour(final int oldFilter)
    {
        // Bit 1 wins and gives 0; otherwise bit 2 gives 12, and neither gives 18. readObject calls
        // this only for non-zero input.
        int hour;
        hour = 0;
        if (oldFilter == 0 || (oldFilter & 1) == 1)
        {
            hour = 0;
        }
        else
        {
            if ((oldFilter & 2) == 2)
            {
                hour = 12;
            }
            else
            {
                hour = 18;
            }
        }

        return hour;
    }
    
    /**
     * Decodes old filter maximum times to a time of day.
     * 
     * @param oldFilter the old filter
     * @return the decoded processed time, 12, 18 or 24
     */
    private static int decodeMaxHour(final int oldFilter)
    {
        // Bit 4 wins and gives 24, which isWithinTimeWindow treats as open to the end of the day;
        // otherwise bit 2 gives 18, and neither gives 12.
        int hour;
        hour = 0;
        if (oldFilter == 0 || (oldFilter & 4) == 4)
        {
            hour = 24;
        }
        else
        {
            if ((oldFilter & 2) == 2)
            {
                hour = 18;
            }
            else
            {
                hour = 12;
            }
        }

        return hour;
    }

	public final boolean isStopsSet() {
		// This tests against 0, unlike hasStops which tests against 7, so the default mask 7
		// counts as set here.
		return this.stops != 0;
	}

	public final boolean isAllCarriersAllowed() {
		return !this.allCarriersExcluded;
	}
	
	public final boolean includesOriginAirport(FilterStats stats) {
		
	    // stats must be non-null; the method returns true on the first stats origin found in
	    // airportsIncluded.
	    for (final Place home : stats.getOriginAirports())
	    {
	        if (this.airportsIncluded.contains(home))
	        {
	        	return true;
	        }
	    }
	    return false;
	}
	
	public final boolean includesDestinationAirport(FilterStats stats) {
		
	    // Returns true on the first stats destination airport found in airportsIncluded, and false
	    // if there are none.
	    for (final Place dest : stats.getDestinationAirports())
	    {
	        if (this.airportsIncluded.contains(dest))
	        {
	            return true;                    
	        }
	    }
			
		return false;
	}
	
	public final boolean matchesStats(final FilterStats stats) {

		// Passes when the stats are not sufficient, when there is no exclusion set, or when
		// airportsIncluded holds at least one origin airport and one destination airport from the
		// stats.
		return !ItinerariesSearchResult.hasEnoughFilterStats(stats) || this.airportsIncluded == null
				|| this.airportsExcluded==null || this.airportsExcluded.size()==0
				|| (this.includesOriginAirport(stats) && this.includesDestinationAirport(stats));
	}
	
}
