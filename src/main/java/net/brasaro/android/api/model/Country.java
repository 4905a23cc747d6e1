/*
 * Serializable country entity built on the sqlite3database base class, holding an id and a name;
 * only countryid carries FieldAnnotation.
 */
package net.brasaro.android.api.model;

import com.solvito.android.sqlite3database.FieldAnnotation;
import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;

import java.io.Serializable;

/**
 * The Class Country. Represents a country.
 */
public class Country extends Sqlite3DatabaseBaseEntity implements Serializable {

	static final long serialVersionUID = 100000001L;
	
	@FieldAnnotation
	public String countryid;

	public String name;
}
