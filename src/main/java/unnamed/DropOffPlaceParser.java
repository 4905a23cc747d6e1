package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.PlaceRepository;
import net.brasaro.android.api.model.SearchCriteriaImpl;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

/**
 * Reads the car-hire drop-off place (a place id under the trip item) into setTo. With no drop-off
 * field the car goes back where it was picked up, so only an unknown id is a failure.
 */
public final class DropOffPlaceParser implements Func3 {

    private final PlaceRepository placeResolver;

    public DropOffPlaceParser(PlaceRepository placeResolver) {
        this.placeResolver = placeResolver;
    }

    @Override
    public final Object call(Object resultParam, Object fieldParam, Object searchParam) {
        final org.codehaus.jackson.JsonNode result = (org.codehaus.jackson.JsonNode) resultParam;
        final RemoteRecentField field = (RemoteRecentField) fieldParam;
        final SearchCriteriaImpl search = (SearchCriteriaImpl) searchParam;
        final org.codehaus.jackson.JsonNode child = result.path(RemoteRecentField.tripItem.alias).get(field.alias);
        if (child == null || child.isNull()) {
            return false;
        }
        final Place place = placeResolver.findById(child.getLongValue());
        if (place == null) {
            return true;
        }
        search.setTo(place);
        return false;
    }

}
