/*
 * Turns a Search into a map of query parameters: place ids for origin and destination, formatted
 * dates, cabin class, passenger counts and a round-trip flag. Missing parts are left out rather
 * than sent empty, except isreturn, which is always present. The result is a HashMap, so its
 * iteration order is unspecified.
 */
package net.brasaro.android.api.socialskyscanner;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.api.model.Passengers;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

import unnamed.DateParser;

public final class SearchQueryBuilder {
    private final DateParser dateFormatter;

    public SearchQueryBuilder(DateParser dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

    /**
     * For a round trip from oid 12 to oid 34 with 2 adults, the map holds origin=12,
     * destination=34, adults=2, children=0, infants=0 and isreturn=true, plus outbound and inbound
     * date parts when those dates are set.
     */
    public final Map<String, String> buildQueryParams(Search search) {
        HashMap<String, String> queryDictionary = new HashMap<String, String>();
        appendPlace(queryDictionary, search.getFrom(), "origin");
        appendPlace(queryDictionary, search.getTo(), "destination");
        appendDate(queryDictionary, search.getDepartureDate(), "outbounddatepart");
        if (search.getCabinClass() != null) {
            queryDictionary.put("cabinclass", search.getCabinClass().urlTerm);
        }

        Passengers passengers = search.getPassengers();
        // The three counts are written together or not at all; a null Passengers omits every one
        // of them.
        if (passengers != null) {
            queryDictionary.put("adults", Integer.toString(passengers.getAdults()));
            queryDictionary.put("children", Integer.toString(passengers.getChildren()));
            queryDictionary.put("infants", Integer.toString(passengers.getInfants()));
        }

        queryDictionary.put("isreturn", Boolean.toString(search.isRoundTrip()));
        // The inbound date is added only for round trips, so a return date left on a one-way
        // search is ignored.
        if (search.isRoundTrip()) {
            appendDate(queryDictionary, search.getReturnDate(), "inbounddatepart");
        }

        return queryDictionary;
    }

    private void appendDate(HashMap<String, String> queryDictionary, FlexibleDateSkyscanner date, String key) {
        if (date != null) {
            String dateString = dateFormatter.format(date);
            queryDictionary.put(key, dateString);
        }
    }

    /**
     * An oid of 0 is treated like a missing place, so neither null nor 0 produces a key.
     */
    private static void appendPlace(HashMap<String, String> queryDictionary, Place fromPlace, String key) {
        if (fromPlace != null && fromPlace.getOid() != 0) {
            queryDictionary.put(key, Long.toString(fromPlace.getOid()));
        }
    }

}
