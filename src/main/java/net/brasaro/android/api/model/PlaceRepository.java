/*
 * Declares the lookup, reload, naming and cache operations that Place's static methods forward to;
 * Place.readObject also uses findByOid and findByHistoricId.
 */
package net.brasaro.android.api.model;

import java.util.List;

public interface PlaceRepository {

	Place reloadPlace(Place place);

	Place findByCode(String code);
	
	Place findById(long id);

	Place getCurrentPlace();

	Place findByName(String name);

	Place findByOid(long oid);

	Place findNearest(double latitude, double longitude);

	void clearCache();

	String getPlaceName(Place destination);

	List<Place> findAllNear(double latitude, double longitude);

	Place findByCityCode(String label);

	Place findByHistoricId(long historicId);

	Place findByCountryId(long oid);

}
