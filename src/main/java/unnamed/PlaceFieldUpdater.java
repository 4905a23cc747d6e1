/*
 * Fills in a search's place from JSON. The place id found under the trip-item alias and then the
 * target field's alias is looked up in the repository, and the place found is copied into the
 * search.
 */
package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.PlaceRepository;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

public final class PlaceFieldUpdater implements Func3 {

    private final PlaceRepository placeResolver;

    /**
     * Returns Boolean false when a place was found and applied, and true when the field is absent
     * or no place matches the id.
     */
    @Override
    public final Object call(Object aTree, Object aTarget, Object aReturnValue) {
        org.codehaus.jackson.JsonNode tree = (org.codehaus.jackson.JsonNode) aTree;
        RemoteRecentField target = (RemoteRecentField) aTarget;
        Search returnValue = (Search) aReturnValue;

        boolean ret = true;

        org.codehaus.jackson.JsonNode subTree = tree.path(RemoteRecentField.tripItem.alias).get(target.alias);

        if (subTree != null) {
            Place place = placeResolver.findById(subTree.getLongValue());
            if (place != null) {
                ret = false;
                returnValue.setFrom(place);
            }
        }

        return ret;
    }

    public PlaceFieldUpdater(PlaceRepository aPlaceResolver) {
        this.placeResolver = aPlaceResolver;
    }
}
