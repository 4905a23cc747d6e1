/*
 * Turns one search-history JSON item into a RemoteSearch for a car hire search. The static setUp
 * must run before getInstance; otherwise getInstance returns null, and the assert fires only when
 * assertions are enabled. parse takes a criteria model from the ModelProvider and runs every
 * registered field reader against the node and that model. If no reader reports failure, it reads
 * the item id and UTC timestamp and builds the result.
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
import net.brasaro.android.api.model.SearchCriteriaImpl;

import org.codehaus.jackson.JsonNode;

import com.solvito.util.Logger;

import unnamed.DateParser;
import unnamed.DeepLinkParser;
import unnamed.DriverAgeReader;
import unnamed.DropOffPlaceParser;
import unnamed.FlexibleDateConverter;
import unnamed.ModelProvider;
import unnamed.PickUpDateReader;
import unnamed.PlaceFieldParser;
import unnamed.TripItemDateReader;

public class RemoteCarSearchParser implements ResponseParser {

    private static ResponseParser instance;

    private static final String tag = Logger.buildTag("skyscanner", RemoteCarSearchParser.class);

    public static void setUp(ModelProvider modelProvider, PlaceRepository repository) {
        // Field dates go through a FlexibleDateConverter built from a full timestamp pattern and a
        // year-month pattern. Calling setUp again replaces the instance.
        instance = new RemoteCarSearchParser(modelProvider, repository, new FlexibleDateConverter("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM"));
    }

    public static ResponseParser getInstance() {
        assert (instance != null) : "you have not called the setUpFor initialiser";
        return instance;
    }

    /**
     * Each reader writes its field into the shared SearchCriteriaImpl. It returns true on failure
     * and false on success.
     */
    private final Map<RemoteRecentField, Func3<JsonNode, RemoteRecentField, SearchCriteriaImpl, Boolean>> parsers = new HashMap<RemoteRecentField, Func3<JsonNode, RemoteRecentField, SearchCriteriaImpl, Boolean>>();
    private final ModelProvider modelProvider;
    private final SimpleDateFormat dateFormat;

    private RemoteCarSearchParser(ModelProvider modelProvider, PlaceRepository repository, DateParser dateParser) {
        this.modelProvider = modelProvider;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The utcDate text is interpreted as UTC, so a value ending "T10:00:00" means ten o'clock
        // UTC whatever the device's time zone is.
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        parsers.put(RemoteRecentField.pickUpPlace, new PlaceFieldParser(repository));
        parsers.put(RemoteRecentField.dropOffPlace, new DropOffPlaceParser(repository));
        parsers.put(RemoteRecentField.pickUpDate, new PickUpDateReader(dateParser));
        parsers.put(RemoteRecentField.dropOffDate, new TripItemDateReader(dateParser));
        parsers.put(RemoteRecentField.driverAge, new DriverAgeReader());
        parsers.put(RemoteRecentField.deepLinkUrlPart, new DeepLinkParser());
    }

    @Override
    public final RemoteSearch parse(JsonNode node) {
        boolean failed = false;
        SearchCriteriaImpl search = modelProvider.getModel();

        // HashMap iteration has no fixed order, so the readers run in an unspecified order. The
        // first reader that returns true ends the loop, and parse then returns null.
        for (RemoteRecentField field : parsers.keySet()) {
            if (parsers.get(field).call(node, field, search)) {
                failed = true;
                String.format("failed to parse field: %s", field);
                break;
            }
        }

        if (!failed) {
            // id and utcDate are read directly. A missing field makes node.get return null, and
            // the chained call then throws a NullPointerException.
            final String resultId = node.get(RemoteRecentField.id.alias).getTextValue();
            try {
                // A timestamp that does not match the pattern yields null, and the model already
                // filled by the readers is discarded.
                Date date = dateFormat.parse(node.get(RemoteRecentField.utcDate.alias).getTextValue());
                return new RemoteSearch(date, resultId, search);
            } catch (ParseException ignored) {

            }
        }
        return null;
    }
}
