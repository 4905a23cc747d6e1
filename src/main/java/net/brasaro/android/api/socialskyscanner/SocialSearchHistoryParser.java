/*
 * Parses the search-history JSON response into a RecentSearchList. Each entry of HistoryItems is
 * routed by its trip item's type to the matching ResponseParser from the injected map. Entries
 * with no trip item, no type, an unknown type or a null parse result are skipped. UserId and
 * IsAnonymous are read only when HistoryItems exists.
 */
package net.brasaro.android.api.socialskyscanner;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import com.solvito.util.Logger;

public class SocialSearchHistoryParser implements ResultLookup {

    private static final String tag = Logger.buildTag("skyscanner", SocialSearchHistoryParser.class);

    private final Map<String, ResponseParser> parsersByType;

    public SocialSearchHistoryParser(Map<String, ResponseParser> parsersByType) {
        this.parsersByType = parsersByType;
    }

    @Override
    public final RecentSearchList lookup(String response) {
        List<RemoteSearch> results = new LinkedList<RemoteSearch>();

        final ObjectMapper mapper = new ObjectMapper();
        final JsonFactory readFactory = mapper.getJsonFactory();

        // These defaults are returned when HistoryItems is missing or reading fails: an empty uid,
        // and the user marked anonymous.
        String uid = "";
        boolean anon = true;
        try {
            final JsonNode root = readFactory.createJsonParser(response).readValueAsTree();

            final JsonNode history = root.get("HistoryItems");

            if (null != history) {
                for (JsonNode item : history) {
                    JsonNode tripItem = item.get(RemoteRecentField.tripItem.alias);
                    if (null != tripItem) {
                        JsonNode typeItem = tripItem.get(RemoteRecentField.type.alias);
                        if (null != typeItem) {
                            String type = typeItem.getTextValue();

                            String typeMessage = "type: " + type;
                            ResponseParser parser = parsersByType.get(type);
                            if (null != parser) {
                                // The parser receives the whole history item, not just the trip
                                // item, because it also needs the item's id and UTC date.
                                RemoteSearch result = parser.parse(item);
                                if (null != result) {
                                    results.add(result);
                                }
                            }
                        }
                    }
                }
                // Read after the loop. If either field is absent, root.get returns null and a
                // NullPointerException escapes, because only IOException is caught.
                uid = root.get("UserId").getTextValue();
                anon = root.get("IsAnonymous").getBooleanValue();
            }
        } catch (IOException e) {
            // A read failure happens while the tree is built, before any item is processed, so the
            // returned list is empty and the user is reported as anonymous.
            anon = true;
        }

        return new RecentSearchList(uid, anon, results);
    }
}
