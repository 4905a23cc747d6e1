package net.brasaro.android.activity;

import android.app.Activity;

import com.solvito.android.kksqlite.Database;
import com.solvito.android.sqlite3database.AliasedColumn;
import com.solvito.android.sqlite3database.Sqlite3DatabaseException;
import com.solvito.android.sqlite3database.Sqlite3DatabaseFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.PlaceTables;
import net.brasaro.android.api.model.Place;

/**
 * The place picker's local search: finds countries, cities and airports whose name (in the
 * current locale's place table) or code starts with the typed text, merges them with the places
 * the autosuggest server returned, and hands the list to the autosuggest adapter. Airports follow
 * their city, indented, when both are listed.
 */
final class PlaceStore {
    private static final int MAX_LOCAL_MATCHES = 20;

    private final Database db;
    private Activity activity;
    private AutosuggestAdapter adapter;

    /** The last query searched locally and its matches; read from the result thread. */
    private volatile String query;
    private volatile List<Place> localMatches = Collections.emptyList();

    PlaceStore(Database db) {
        this.db = db;
    }

    /** The screen the matches are shown on; nothing is published once it is finishing. */
    void attach(Activity activity) {
        this.activity = activity;
    }

    void setAdapter(AutosuggestAdapter adapter) {
        this.adapter = adapter;
    }

    /** Looks the text up in the local database and shows those matches at once. */
    void search(String text) {
        query = text;
        localMatches = findByName(text);
        publish(new PlaceMatches(text, group(localMatches)));
    }

    void clear() {
        query = null;
        localMatches = Collections.emptyList();
        if (adapter != null) {
            adapter.setMatches(null);
        }
    }

    /**
     * The server's places (in its order) followed by local matches it did not return, grouped so
     * that airports come under their listed city.
     */
    PlaceMatches createMatches(List<Place> serverPlaces) {
        Set<Place> merged = new LinkedHashSet<Place>(serverPlaces);
        merged.addAll(localMatches);
        return new PlaceMatches(query, group(new ArrayList<Place>(merged)));
    }

    void publish(PlaceMatches matches) {
        if (adapter != null && (activity == null || !activity.isFinishing())) {
            adapter.setMatches(matches);
        }
    }

    private static List<Place> group(List<Place> places) {
        List<Place> ordered = new ArrayList<Place>();
        List<Place> airports = new ArrayList<Place>();
        for (Place place : places) {
            if (place.getNodeType() == 11) {
                airports.add(place);
            }
        }
        for (Place place : places) {
            if (place.getNodeType() == 11 && containsCity(places, place.getParentId())) {
                continue;
            }
            place.setIndentRequired(false);
            ordered.add(place);
            if (place.getNodeType() == 12) {
                for (Place airport : airports) {
                    if (airport.getParentId() == place.getOid()) {
                        airport.setIndentRequired(true);
                        airport.setAirportUnderParentCity(true);
                        ordered.add(airport);
                    }
                }
            }
        }
        return ordered;
    }

    private static boolean containsCity(List<Place> places, long oid) {
        for (Place place : places) {
            if (place.getNodeType() == 12 && place.getOid() == oid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Countries, then cities, then airports whose name or a word of it starts with the text, or
     * whose code is the text. A database error gives no matches.
     */
    private List<Place> findByName(String text) {
        List<Place> places = new ArrayList<Place>();
        String table = "Place_" + PlaceTables.normalizeLocale(AppSettings.getLocale());
        // The typed text reaches the SQL only as quoted literals built by Sqlite3DatabaseFilter.
        Sqlite3DatabaseFilter matches = new Sqlite3DatabaseFilter(
                new Sqlite3DatabaseFilter(
                        new Sqlite3DatabaseFilter(table + ".name", "LIKE", text + "%"),
                        new Sqlite3DatabaseFilter(table + ".name", "LIKE", "% " + text + "%"),
                        Sqlite3DatabaseFilter.Connector.OR),
                new Sqlite3DatabaseFilter("Place.nodeCode", "=", text.toUpperCase()),
                Sqlite3DatabaseFilter.Connector.OR);
        Sqlite3DatabaseFilter types = new Sqlite3DatabaseFilter(new Sqlite3DatabaseFilter(new Sqlite3DatabaseFilter("Place.nodeType", "=", 11),
                new Sqlite3DatabaseFilter("Place.nodeType", "=", 12), Sqlite3DatabaseFilter.Connector.OR),
                new Sqlite3DatabaseFilter("Place.nodeType", "=", 15), Sqlite3DatabaseFilter.Connector.OR);
        try {
            for (Place row : (List<Place>) Place.findAll(Place.class, new Sqlite3DatabaseFilter(types, matches, Sqlite3DatabaseFilter.Connector.AND),
                    null, new AliasedColumn(table, "name", "name"))) {
                Place place = Place.findById(row.getOid());
                if (place != null) {
                    places.add(place);
                }
            }
        } catch (Sqlite3DatabaseException e) {
            e.printStackTrace();
        }
        // Countries, then cities, then airports, each by name.
        Collections.sort(places, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return a.getNodeType() != b.getNodeType() ? b.getNodeType() - a.getNodeType() : a.name.compareTo(b.name);
            }
        });
        return places.size() > MAX_LOCAL_MATCHES ? places.subList(0, MAX_LOCAL_MATCHES) : places;
    }
}
