package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.PlaceRepository;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

/**
 * Looks up a place by the id in the trip item field named by the target's alias, and passes it to
 * setTo. A search may have no destination, so a missing field is not a failure; an id that names
 * no known place is.
 */
public final class DestinationFieldUpdater implements Func3 {

    private final PlaceRepository placeResolver;

    public DestinationFieldUpdater(PlaceRepository aPlaceResolver) {
        this.placeResolver = aPlaceResolver;
    }

    @Override
    public final Object call(Object aTree, Object aTarget, Object aReturnValue) {
        org.codehaus.jackson.JsonNode tree = (org.codehaus.jackson.JsonNode) aTree;
        RemoteRecentField target = (RemoteRecentField) aTarget;
        Search returnValue = (Search) aReturnValue;

        org.codehaus.jackson.JsonNode subTree = tree.path(RemoteRecentField.tripItem.alias).get(target.alias);
        if (subTree == null || subTree.isNull()) {
            return false;
        }

        Place place = placeResolver.findById(subTree.getLongValue());
        if (place == null) {
            return true;
        }
        returnValue.setTo(place);
        return false;
    }
}
