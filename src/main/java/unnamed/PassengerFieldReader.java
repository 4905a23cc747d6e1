package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.Passengers;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

/**
 * Reads a passenger object ({"Adults","Children","Infants"}) under the trip item field named by
 * the target's alias into the search. A missing object leaves the passengers as they are; a
 * missing count reads as 0. Never fails.
 */
public final class PassengerFieldReader implements Func3 {

    @Override
    public final Object call(Object aTree, Object aTarget, Object aReturnValue) {
        org.codehaus.jackson.JsonNode tree = (org.codehaus.jackson.JsonNode) aTree;
        RemoteRecentField target = (RemoteRecentField) aTarget;
        Search returnValue = (Search) aReturnValue;

        org.codehaus.jackson.JsonNode subTree = tree.path(RemoteRecentField.tripItem.alias).path(target.alias);
        if (subTree != null && subTree.isObject()) {
            returnValue.setPassengers(new Passengers(
                    count(subTree, RemoteRecentField.adult),
                    count(subTree, RemoteRecentField.children),
                    count(subTree, RemoteRecentField.infants)));
        }
        return false;
    }

    private static int count(org.codehaus.jackson.JsonNode passengers, RemoteRecentField field) {
        org.codehaus.jackson.JsonNode node = passengers.get(field.alias);
        return node != null ? node.getValueAsInt() : 0;
    }
}
