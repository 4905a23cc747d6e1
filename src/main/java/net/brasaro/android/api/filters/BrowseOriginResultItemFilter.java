/*
 * Works like the destination filter but is keyed on the route's origin. addItem records
 * route.getOrigin().getOid(), and accepts rejects any route whose origin oid is in that set.
 * Despite its name, destinationsToFilter holds origin oids here. Arguments that are not
 * BrowseRoute fail the cast with ClassCastException.
 */
package net.brasaro.android.api.filters;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.brasaro.android.api.model.destinations.BrowseRoute;

public class BrowseOriginResultItemFilter extends AbstractResultItemFilter {

	private static final long serialVersionUID = -59535739709801244L;
	
	private Set<Long> destinationsToFilter;
	
	public BrowseOriginResultItemFilter(){
		destinationsToFilter = new HashSet<Long>();
	}
	
	@Override
	public final boolean hasFilters() {		
		return destinationsToFilter.size() > 0;
	}
	
	@Override
	public final void addItem(Object origin) {		
		BrowseRoute route = (BrowseRoute)origin;
		destinationsToFilter.add(route.getOrigin().getOid());
	}
	
	@Override
	public final boolean accepts(Object itinerary) {		
		BrowseRoute route = (BrowseRoute)itinerary;		
		return !destinationsToFilter.contains(route.getOrigin().getOid());
	}
	
	public final Set<Long> getDestinationsToFilter() {
		return Collections.unmodifiableSet(destinationsToFilter);
	}
}
