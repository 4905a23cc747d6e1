/*
 * Sets a search's round-trip flag from the boolean found under the trip-item alias and then the
 * target field's alias, leaving the flag unchanged when that value is absent; always returns
 * Boolean false.
 */
package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

public final class SearchRecentUpdater implements Func3 {

    @Override
    public final Object call(Object aTree, Object aTarget, Object aReturnValue) {
        org.codehaus.jackson.JsonNode tree = (org.codehaus.jackson.JsonNode) aTree;
        RemoteRecentField target = (RemoteRecentField) aTarget;
        Search returnValue = (Search) aReturnValue;


        org.codehaus.jackson.JsonNode subTree = tree.path(RemoteRecentField.tripItem.alias).get(target.alias);

        if (subTree != null) {
            returnValue.setRoundTrip(subTree.getBooleanValue());
        }
        return false;
    }
}
