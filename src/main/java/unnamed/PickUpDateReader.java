package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.SearchCriteriaImpl;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

/**
 * Reads the trip item field named by the target's alias and stores it as the car-hire pick-up
 * (departure) date; a missing node gives ANYTIME. Never fails.
 */
public final class PickUpDateReader implements Func3 {
    private final DateParser resolver;

    public PickUpDateReader(DateParser aResolver) {
        this.resolver = aResolver;
    }

    @Override
    public final Object call(Object aTree, Object aTarget, Object aReturnValue) {
        org.codehaus.jackson.JsonNode tree = (org.codehaus.jackson.JsonNode) aTree;
        RemoteRecentField target = (RemoteRecentField) aTarget;
        SearchCriteriaImpl returnValue = (SearchCriteriaImpl) aReturnValue;

        org.codehaus.jackson.JsonNode subTree = tree.path(RemoteRecentField.tripItem.alias).get(target.alias);
        FlexibleDateSkyscanner date = FlexibleDateSkyscanner.ANYTIME;
        if (subTree != null) {
            date = resolver.parse(subTree.getTextValue());
        }
        returnValue.setDepartureDate(date);
        return false;
    }
}
