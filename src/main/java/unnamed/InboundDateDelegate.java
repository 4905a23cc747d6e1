package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

/**
 * Reads the trip item date named by the field's alias into the search's return date; a missing
 * node gives ANYTIME. Never fails.
 */
public final class InboundDateDelegate implements Func3 {

    private final DateParser resolver;

    public InboundDateDelegate(DateParser resolver) {
        this.resolver = resolver;
    }

    @Override
    public final Object call(Object root, Object cursor, Object built) {
        org.codehaus.jackson.JsonNode rootNode = (org.codehaus.jackson.JsonNode) root;
        RemoteRecentField field = (RemoteRecentField) cursor;
        Search search = (Search) built;

        org.codehaus.jackson.JsonNode dateNode = rootNode.path(RemoteRecentField.tripItem.alias).get(field.alias);
        FlexibleDateSkyscanner date = FlexibleDateSkyscanner.ANYTIME;
        search.setReturnDate(dateNode != null ? this.resolver.parse(dateNode.getTextValue()) : date);

        return false;
    }
}
