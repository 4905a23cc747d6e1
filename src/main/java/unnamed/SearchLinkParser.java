/*
 * Parses a search deep link into a case-insensitive parameter map. Any URL without the search
 * prefix gets the shared EMPTY map.
 */
package unnamed;

import java.util.HashMap;

public final class SearchLinkParser implements ModelLocator {

    @Override
    public final CaseInsensitiveMap lookup(String url) {
        CaseInsensitiveMap map = EmptyParameters.EMPTY;

        if (url.startsWith("skyscanner:search?")) {
            String query = url.replace("skyscanner:search?", "");
            String[] strings = query.split("&");

            HashMap<String, String> parameters = new HashMap<String, String>();

            for (String string : strings) {
                String[] keyValue = string.split("=");

                // Pieces without a value are dropped and any extra '=' parts are ignored:
                // from=LON&to&x=1=2 gives from=LON and x=1. A repeated key keeps its last value.
                if (keyValue.length >= 2) {
                    parameters.put(keyValue[0], keyValue[1]);
                }
            }

            map = new CaseInsensitiveMap(parameters);
        }
        return map;
    }
}
