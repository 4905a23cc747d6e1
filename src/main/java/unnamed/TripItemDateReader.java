package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.SearchCriteriaImpl;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

/**
 * Reads the trip item field named by the target's alias and stores it as the search's return date.
 */
public final class TripItemDateReader implements Func3 {
    private final DateParser resolver;

    @Override
    public final Object call(Object aTree, Object aTarget, Object aReturnValue) {
        org.codehaus.jackson.JsonNode tree = (org.codehaus.jackson.JsonNode) aTree;
        RemoteRecentField target = (RemoteRecentField) aTarget;
        SearchCriteriaImpl returnValue = (SearchCriteriaImpl) aReturnValue;

        org.codehaus.jackson.JsonNode subTree = tree.path(RemoteRecentField.tripItem.alias).get(target.alias);
        // When the looked-up node is null, the return date becomes ANYTIME.
        FlexibleDateSkyscanner anytime = FlexibleDateSkyscanner.ANYTIME;
        if (subTree != null) {
            anytime = resolver.parse(subTree.getTextValue());
        }
        returnValue.setReturnDate(anytime);
        // Always false, even when the field is absent.
        return false;
    }

    public TripItemDateReader(DateParser aResolver) {
        this.resolver = aResolver;
    }
}
