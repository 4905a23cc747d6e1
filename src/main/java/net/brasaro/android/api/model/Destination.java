package net.brasaro.android.api.model;

import com.solvito.android.sqlite3database.FieldAnnotation;
import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;

import java.io.Serializable;

/**
 * Represents a destination.
 */
public class Destination extends Sqlite3DatabaseBaseEntity implements Serializable {

	/**
	 * Fixed UID keeps stored destinations readable. The UID is per class, so sharing the value
	 * with Country has no effect.
	 */
	static final long serialVersionUID = 100000001L;

	public Destination() {

	}

	/** The name of the destination. */
	public String name;

	/** The airport identifier of the destination. */
	@FieldAnnotation()
	public String airportid;

	/** The city identifier of the destination. */
	@FieldAnnotation()
	public String cityid;

	/** The city. */
	@FieldAnnotation
	public int city;

	/** The country. */
	@FieldAnnotation
	public int country;

	/** The airport iata city id. */
	@FieldAnnotation
	public String iatacityid;

	/** The latitude. */
	@FieldAnnotation
	public double latitude;

	/** The longitude. */
	@FieldAnnotation
	public double longitude;

	/** The distance. */
	public double distance;

	/** The state of the destination. */
	@FieldAnnotation
	public String state;
	
	@FieldAnnotation
	public int singleairportcity;
	
	private boolean airportUnderParentCity;

}
