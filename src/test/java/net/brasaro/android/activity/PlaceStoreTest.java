package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;

import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.brasaro.android.api.model.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The place picker's local search (PlaceStore over the locale's place table). */
@RunWith(RobolectricTestRunner.class)
public class PlaceStoreTest {

    private static List<String> codes(PlaceStore store, String text) {
        store.search(text);
        List<String> codes = new ArrayList<String>();
        for (Place place : store.createMatches(Collections.<Place>emptyList()).places) {
            codes.add(place.getNodeCode() + (place.isIndentRequired() ? ">" : ""));
        }
        return codes;
    }

    @Test
    public void findsPlacesByNamePrefixWordPrefixOrCode() throws Exception {
        PlaceStore store = new PlaceStore(Sqlite3DatabaseBaseEntity.getConnectionProvider().open());
        // A city with its airports under it, each by name.
        assertEquals(Arrays.asList("LOND", "LGW>", "LHR>", "STN>"), codes(store, "lon"));
        // Countries first; a word of a name; an airport whose city is not listed stands alone.
        assertEquals(Arrays.asList("ES", "US", "STN"), codes(store, "s"));
        // A code, in any case.
        assertEquals(Arrays.asList("JFK"), codes(store, "jfk"));
    }
}
