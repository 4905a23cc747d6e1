package net.brasaro.android.api.executors;

import java.io.IOException;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

import net.brasaro.android.api.JsonFields;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.searchresults.FuzzyPlaceSearchResult;

import unnamed.ResultParser;

/**
 * Parses an autosuggest answer into the matching local places, looked up by place code. Places the
 * local database does not know are counted as returned but not added.
 */
public final class FuzzyPlaceResultParser extends ResultParser<FuzzyPlaceSearchResult> {

    @Override
    public final FuzzyPlaceSearchResult parseResult(JsonNode root) throws IOException {
        FuzzyPlaceSearchResult result = new FuzzyPlaceSearchResult();
        JsonNode placesNode = root.get("Places");
        if (placesNode != null) {
            for (Iterator<JsonNode> places = placesNode.getElements(); places.hasNext() && !cancelled; ) {
                result.incrementNodesReturned();
                Place place = Place.findByCode(JsonFields.getString(places.next(), "PlaceCode"));
                if (place != null) {
                    result.addPlace(place);
                }
            }
        }
        return result;
    }
}
