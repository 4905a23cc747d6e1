/*
 * Resolves a place id stored under the trip item of a JSON result and, when the repository finds
 * it, makes it the search's from place.
 */
package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.PlaceRepository;
import net.brasaro.android.api.model.SearchCriteriaImpl;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

/**
 * Recent search place field parser: reconstructs the place field.
 */

public final class PlaceFieldParser implements Func3 {

	private final PlaceRepository placeResolver;

	public PlaceFieldParser(PlaceRepository placeResolver) {
		this.placeResolver = placeResolver;
	}

	@Override
	public final Object call(Object resultParam, Object fieldParam, Object searchParam) {
		final org.codehaus.jackson.JsonNode result = (org.codehaus.jackson.JsonNode) resultParam;
		final RemoteRecentField field = (RemoteRecentField) fieldParam;
		final SearchCriteriaImpl search = (SearchCriteriaImpl) searchParam;
		// path yields a missing node instead of null when the trip item is absent, so get returns
		// null here and nothing throws.
		final org.codehaus.jackson.JsonNode child = result.path(RemoteRecentField.tripItem.alias).get(field.alias);
		if (child != null) {
			final Place place = placeResolver.findById(child.getLongValue());
			if (place != null) {
				search.setFrom(place);
				return false;
			}
		}
		// Reached when the id field is absent or the repository returns null; success returns
		// false above.
		return true;
	}

}
