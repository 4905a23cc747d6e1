/*
 * Turns one search-history JSON item into a RemoteSearch for a flight search. The static setUp
 * must run before getInstance, which otherwise returns null. parse gets a Search from the
 * SearchProvider and runs the registered field readers in enum declaration order. If none reports
 * failure, it reads the item id and UTC timestamp to build the result. Unlike the car parser,
 * field dates here use a day pattern or a year-month pattern.
 */
package net.brasaro.android.api.socialskyscanner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.brasaro.android.api.delegates.Func3;
import net.brasaro.android.api.model.PlaceRepository;
import net.brasaro.android.api.model.Search;

import org.codehaus.jackson.JsonNode;

import com.solvito.util.Logger;

import unnamed.DateParser;
import unnamed.DestinationFieldUpdater;
import unnamed.FlexibleDateConverter;
import unnamed.InboundDateDelegate;
import unnamed.PassengerFieldReader;
import unnamed.PlaceFieldUpdater;
import unnamed.RecentSearchCabinClassReader;
import unnamed.SearchDateDelegate;
import unnamed.SearchProvider;
import unnamed.SearchRecentUpdater;

public class RemoteFlightSearchParser implements ResponseParser {

    private static ResponseParser instance;

    private static final String tag = Logger.buildTag("skyscanner", RemoteFlightSearchParser.class);

    public static void setUp(SearchProvider searchSource, PlaceRepository repository) {
        // Field dates accept either a full day or just a year and month.
        instance = new RemoteFlightSearchParser(searchSource, repository,
                new FlexibleDateConverter("yyyy-MM-dd", "yyyy-MM"));
    }

    public static ResponseParser getInstance() {
        assert (instance != null) : "you have not called the setUpFor initialiser";
        return instance;
    }

    /**
     * Each reader writes its field into the shared Search and returns true when the field could
     * not be parsed.
     */
    private final Map<RemoteRecentField, Func3<JsonNode, RemoteRecentField, Search, Boolean>> parsers = new HashMap<RemoteRecentField, Func3<JsonNode, RemoteRecentField, Search, Boolean>>();
    private final SearchProvider searchSource;
    private final SimpleDateFormat dateFormat;

    private RemoteFlightSearchParser(SearchProvider searchSource, PlaceRepository repository,
                                     DateParser dateParser) {
        this.searchSource = searchSource;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        parsers.put(RemoteRecentField.destination, new DestinationFieldUpdater(repository));
        parsers.put(RemoteRecentField.origin, new PlaceFieldUpdater(repository));
        parsers.put(RemoteRecentField.cabinClass, new RecentSearchCabinClassReader());
        parsers.put(RemoteRecentField.dateOutbound, new SearchDateDelegate(dateParser));
        parsers.put(RemoteRecentField.dateInbound, new InboundDateDelegate(dateParser));
        parsers.put(RemoteRecentField.isReturn, new SearchRecentUpdater());
        parsers.put(RemoteRecentField.passengerInfo, new PassengerFieldReader());
        // passengerInfo and passengers each get their own PassengerFieldReader instance, and both
        // run against the same Search.
        parsers.put(RemoteRecentField.passengers, new PassengerFieldReader());
    }

    @Override
    public final RemoteSearch parse(JsonNode node) {
        boolean failed = false;
        Search search = searchSource.getSearch();

        // Walks RemoteRecentField.values() in declaration order and skips fields that have no
        // reader, so readers run in a fixed order. The first failure stops the loop and leads to a
        // null result.
        for (RemoteRecentField field : RemoteRecentField.values()) {
            if (parsers.containsKey(field)) {
                if (parsers.get(field).call(node, field, search)) {
                    failed = true;
                    String.format("failed to parse field: %s", field);
                    break;
                }
            }
        }
        if (!failed) {

            // A missing id or utcDate field makes node.get return null, and the chained call then
            // throws a NullPointerException.
            final String resultId = node.get(RemoteRecentField.id.alias).getTextValue();
            try {
                // The timestamp is read as UTC. Text that does not match the pattern makes parse
                // return null.
                Date date = dateFormat.parse(node.get(RemoteRecentField.utcDate.alias).getTextValue());
                return new RemoteSearch(date, resultId, search);
            } catch (ParseException ignored) {

            }
        }
        return null;
    }

}
