/*
 * Models a place as an entity for the SQLite entity base class, with annotated fields for node
 * type, code, parent, historic, country and single-child ids and coordinates, plus unannotated
 * name, distance and display flags. Display name, code, code suffix, equality, hash and the
 * same-parent test all branch on nodeType. Every lookup is a static method that forwards to one
 * shared PlaceRepository. Custom deserialization replaces a legacy country or destination
 * reference with the matching place loaded from that repository.
 */
package net.brasaro.android.api.model;

import com.solvito.android.sqlite3database.FieldAnnotation;
import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;

import net.brasaro.android.api.AppSettings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class Place extends Sqlite3DatabaseBaseEntity implements java.io.Serializable, Comparable {	
	
	private static final long serialVersionUID = -5818652544131312519L;
	/**
	 * Shared by every Place and by all the static finders below; getRepository hands out this same
	 * instance.
	 */
	private static PlaceRepository repository = new DatabasePlaceRepository();
	
	public final int getNodeType() {
		return this.nodeType;
	}
	
	public final String getNodeCode() {
		return this.nodeCode;
	}
	
	public final int getParentId() {
		return this.parentId;
	}
	
	public final int getCountryId() {
		return this.countryId;
	}
	
	public final int getSingleChildId() {
		return this.singleChildId;
	}
	
	/**
	 * Orders places by display name using the app's name comparator; o must be a Place or the cast
	 * throws ClassCastException.
	 */
	@Override
	public int compareTo(Object o) {
		Place place = (Place)o;
		return AppSettings.getNameComparator().compare(this.getDisplayName(), place.getDisplayName());
	}
	
	public Place() {		
	}
	
	/**
	 * Copies every annotated field plus distance and both flags. The name comes from
	 * getDisplayName, so a type 17 source gives the copy the name "Everywhere". indentRequired is
	 * not copied and starts false, and the country and destination references stay null.
	 */
	public Place(Place that) {
		super();
		this.oid = that.oid;
		this.name = that.getDisplayName();
		this.nodeCode = that.nodeCode;
		
		this.latitude = that.latitude;
		this.longitude = that.longitude;
		this.parentId = that.parentId;
		this.nodeType = that.nodeType;
		this.historicId = that.historicId;
		this.countryId = that.countryId;
		this.singleChildId = that.singleChildId;
		this.distance = that.distance;
		this.producedByCountrySearch = that.producedByCountrySearch;
		this.airportUnderParentCity = that.airportUnderParentCity;
	}

	
	@FieldAnnotation
	public int nodeType;
	
	@FieldAnnotation
	public String nodeCode;
	
    @FieldAnnotation
    public int parentId;
    
    @FieldAnnotation
    public int historicId;
    
    @FieldAnnotation
    public int countryId;
    
    @FieldAnnotation
    public int singleChildId;
	
	public String name;
	
	@FieldAnnotation
    public double latitude;

	@FieldAnnotation
    public double longitude;  
	
	private boolean indentRequired = false;
    
    public double distance;
    
    private boolean producedByCountrySearch = false;
    
    /**
     * True only for a positive id; zero or a negative id means no single child.
     */
    public final boolean hasSingleChild(){
    	return singleChildId > 0;
    }
    
    public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}
	
    public final boolean isProducedByCountrySearch() {
		return producedByCountrySearch;
	}
    
    private boolean airportUnderParentCity;
    
    public final boolean isAirportUnderParentCity(){
    	return airportUnderParentCity;
    }
    
    public final void setAirportUnderParentCity(boolean airportUnderParentCity){
    	this.airportUnderParentCity = airportUnderParentCity;
    }
    
    public final void setProducedByCountrySearch(boolean producedByCountrySearch) {
		this.producedByCountrySearch = producedByCountrySearch;
	}
	
    /**
     * Requires type 12 and a singleChildId of exactly 0.
     */
    public final boolean isCity() {
        return this.nodeType == 12 && this.singleChildId == 0;
    }

    
    /**
     * Uses the raw name, not getDisplayName; e.g. a type 11 place named Foo with code XYZ gives
     * "Foo (XYZ)".
     */
    public final String getFullName() {
        return this.name + getCodeSuffix();
    }
    
    /**
     * Type 12 gets the all-airports label only when singleChildId is 0 or below, and an empty
     * suffix otherwise; types 11 and 15 get the node code in parentheses; every other type gets an
     * empty string.
     */
    public final String getCodeSuffix() {
    	if (this.nodeType == 12) {
    		if (this.singleChildId <= 0) {
    			return " (" + AppSettings.getAllAirportsLabel() + ")";
    		}
    	} else if (nodeType == 11 || nodeType == 15) {
	    	return " (" +  nodeCode + ")";
	    }
	    
	    return "";
    }
    // Use this to get the name when you anticipate the place could be 'Anywhere' or 'Everywhere'.
    // Your code should ask the place what its display name is rather than asking it its name or rolling its own logic.
    public final String getDisplayName(){
    	String placeDisplayName = name;
    		
    	if(this.nodeType == 17){
    		placeDisplayName = "Everywhere";
    	
    	} else if(this.nodeType == 18){
    		// Type 18 keeps the stored name after the prefix, e.g. name "X" gives "Anywhere - X".
    		placeDisplayName = "Anywhere - " + name;
    	} 
    	return placeDisplayName;
    }
       
    /**
     * Types 11, 12, 15 and 18 return nodeCode, which may be null; type 17 returns "Everywhere" and
     * any other type returns "Unknown".
     */
    public final String getCode(){
    	String code = "Unknown";
    		
    	if(nodeType == 17){
    		code = "Everywhere";
    	} else if (this.nodeType == 11 || this.nodeType == 12) {
    	    code = nodeCode;
    	} else if(nodeType == 15 || nodeType == 18){
    		code = nodeCode;
    	}
    	return code;
    }
    
    public final String getFormattedDistance() {
    	return AppSettings.formatDistance(this.distance);
    }

    public final boolean isIndentRequired(){
    	return indentRequired;
    }    
    
    public final void setIndentRequired(boolean indentRequired){
    	this.indentRequired = indentRequired;
    } 
	
    @Override
    public boolean equals(Object obj) {
		// Places match only with the same nodeType. Then types 11, 12, 14, 15 and 18 compare oids,
		// all type 17 places equal each other, and any other type, or a non-Place argument, gives
		// false.
		if (obj instanceof Place) {
			Place otherPlace = (Place)obj;
			
			if (this.nodeType != otherPlace.nodeType) {
				return false;
			} 
			
			switch (this.nodeType) {
			case 11:
			case 12:
			case 14:
			case 15:
			case 18:
			    return this.getOid() == otherPlace.getOid();
			case 17:
				return true;
			}
		}
    	return false;
    }
    
    
    @Override
    public int hashCode() {
    	// For oid-matched types the hash mixes the base hash, which uses only the oid, with
    	// nodeType. All type 17 places share one constant hash, and other types use only the base
    	// hash.
    	switch (this.nodeType) {
		case 11:
		case 12:
		case 14:
		case 15:
		case 18:
			int hash = super.hashCode();
			// E.g. a base hash of 5 with type 12 gives 31 * 5 + 12 = 167.
			return 31 * hash + this.nodeType;
		case 17:
			return "Everywhere".hashCode();// itself a constant value
    	}
    	
    	return super.hashCode();
    }
    
    /**
     * This and the statics below only forward to the shared repository and return whatever it
     * returns.
     */
    public static Place refreshPlace(Place place){
    	return repository.reloadPlace(place);	
    }
    
	public static Place findByCode(String code) {
		return repository.findByCode(code);
	}
	
	public static Place findById(long id) {
		return repository.findById(id);
	}

	public static Place getCurrent() {
		return repository.getCurrentPlace();
	}

	public static Place findByName(String name) {
		return repository.findByName(name);
	}
	
	/**
	 * Forwards the given value to the repository's findByCountryId.
	 */
	public static Place findByOid(long oid) {
		return repository.findByCountryId(oid);
	}
	
	public static Place findNearest(double latitude, double longitude) {
		return repository.findNearest(latitude, longitude);
	}

	public static void clearCache2() {
		repository.clearCache();
	}

	public static List<Place> findAllNear(double latitude, double longitude) {
		return repository.findAllNear(latitude, longitude);
	}

	public static String getPlaceName(Place place) {
		return repository.getPlaceName(place);
	}

	public static Place findByCityCode(String cityCode) {
		return repository.findByCityCode(cityCode);
	}

	/**
	 * Writes the default form, which includes the country and destination fields; these are null
	 * on every instance this class builds.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
	}

	/**
	 * Older serialized forms may hold a country or destination; these are replaced by the matching place.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		
		Place realObject = null;
		
		// A legacy country is resolved by its oid, and the field is cleared so it is not written
		// out again.
		if(country != null) {
			String nameLine = "name = " + name;
			String oidLine = "country.getOid() = " + country.getOid();
			realObject = repository.findByOid(country.oid);
			country = null;
		}
		
		// A legacy destination is looked up by historic id; if both references were present, this
		// result replaces the country's.
		if(destination != null) {
			String nameLine = "name = " + name;
			String oidLine = "destination.getOid() = " + destination.getOid();
			realObject = repository.findByHistoricId(destination.oid);
			destination = null;
		}
	
		// If no place was found, the fields read from the stream stay as they are. Otherwise every
		// annotated field, distance and both flags are overwritten with the repository's values,
		// as in the copy constructor.
		if(realObject != null){
			String nameLine = "realObject.getName() = " + realObject.getDisplayName();
			String oidLine = "realObject.getOid() = " + realObject.getOid();
			
			oid = realObject.oid;
		    name = realObject.getDisplayName();
		    nodeCode = realObject.nodeCode;
			
			latitude = realObject.latitude;
			longitude = realObject.longitude;
			parentId = realObject.parentId;
			nodeType = realObject.nodeType;
			historicId = realObject.historicId;
			countryId = realObject.countryId;
			singleChildId = realObject.singleChildId;
			distance = realObject.distance;
			producedByCountrySearch = realObject.producedByCountrySearch;
			airportUnderParentCity = realObject.airportUnderParentCity;
		}
	}
	
	public static PlaceRepository getRepository(){
		return repository;
	}
	
	private Country country;
	private Destination destination;
	
	/**
	 * For types 12 and 11 the parent key is a type 12 place's own oid and a type 11 place's
	 * parentId, so a type 11 place whose parentId equals a type 12 place's oid matches it. Any
	 * other type on this side gives false, and a null that throws NullPointerException.
	 */
	public final boolean isSameParent(Place that) {
		switch (this.nodeType) {
		case 12:
		case 11:
			long thisParentId = (this.nodeType == 12) ? this.getOid() : this.parentId;
			long thatParentId = (that.nodeType == 12) ? that.getOid() : that.parentId;
			return (thisParentId == thatParentId);
		}
		
		return false;
	}
}
