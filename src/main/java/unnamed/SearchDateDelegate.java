/*
 * Reads a departure date for a search from a JSON tree. It finds the trip item's object in the
 * root, takes the member named by the current field's alias, parses its text into a date and
 * stores that date on the search. When the member is absent it uses ANYTIME instead.
 */
package unnamed;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.socialskyscanner.RemoteRecentField;

public final class SearchDateDelegate implements Func3 {

    private final DateParser resolver;

    public SearchDateDelegate(DateParser resolver) {
        this.resolver = resolver;
    }

    @Override
    public final Object call(Object root, Object cursor, Object built) {
        org.codehaus.jackson.JsonNode rootNode = (org.codehaus.jackson.JsonNode) root;
        RemoteRecentField field = (RemoteRecentField) cursor;
        Search search = (Search) built;

        // In Jackson, path returns a missing node rather than null, so a missing trip item and a
        // missing member both make get return null and choose the fallback.
        org.codehaus.jackson.JsonNode dateNode = rootNode.path(RemoteRecentField.tripItem.alias).get(field.alias);
        FlexibleDateSkyscanner date = FlexibleDateSkyscanner.ANYTIME;
        search.setDepartureDate(dateNode != null ? this.resolver.parse(dateNode.getTextValue()) : date);

        return false;
    }
}
