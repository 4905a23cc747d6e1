/*
 * Copies a cabin class onto a Search. It reads the field's alias as a key inside the trip-item
 * object of a JSON record.
 */
package unnamed;

import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

public final class RecentSearchCabinClassReader implements net.brasaro.android.api.delegates.Func3 {
    @Override
    public final Object call(Object data, Object field, Object input) {
        org.codehaus.jackson.JsonNode jsonNode = (org.codehaus.jackson.JsonNode)data;
        RemoteRecentField remoteField = (RemoteRecentField)field;
        Search search = (Search)input;

        // path() gives a missing node rather than null when the trip item is absent. As a result,
        // childNode is null whenever the key is absent at either level.
        org.codehaus.jackson.JsonNode childNode = jsonNode.path(RemoteRecentField.tripItem.alias).get(remoteField.alias);
        if (childNode != null) {
            search.setCabinClass(Search.CabinClass.fromUrlTerm(childNode.getTextValue()));
        }

        // The result is false whether or not a cabin class was found.
        return false;
    }
}
