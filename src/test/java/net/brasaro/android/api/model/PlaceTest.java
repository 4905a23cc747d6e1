/*
 * Checks Place's static lookups by id, oid, code, name and coordinates against the installed
 * database. Each test first calls clearCache2, so no lookup is answered from an earlier test's
 * cache. The ids 101, 102, 1001, 1004, 1011 and 2 are rows of that database.
 */
package net.brasaro.android.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The place lookups the screens make through Place (DatabasePlaceRepository over the installed database). */
@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

    @Before
    public void clearCaches() {
        Place.clearCache2();
    }

    @Test
    public void findsAnAirportByIdUnderItsCity() {
        Place heathrow = Place.findById(1001);
        assertEquals("LHR", heathrow.getNodeCode());
        assertEquals("London Heathrow", heathrow.getDisplayName());
        // Heathrow's parent is city 101, which is why the airport counts as under its parent city.
        assertEquals(101, heathrow.getParentId());
        assertTrue(heathrow.isAirportUnderParentCity());
    }

    @Test
    public void findsByCodeFromTheDatabase() {
        Place edinburgh = Place.findByCode("EDIN");
        assertEquals(102, edinburgh.getOid());
        assertEquals(1004, edinburgh.getSingleChildId());
        // findByName also matches by code text: "JFK" resolves to oid 1011.
        assertEquals(1011, Place.findByName("JFK").getOid());
        // A code containing a quote gives null instead of an error.
        assertNull(Place.findByCode("O'X"));
    }

    @Test
    public void findsTheNearestAirportsOrderedByDistance() {
        // Edinburgh city centre.
        assertEquals("EDI", Place.findNearest(55.953, -3.189).getNodeCode());
        List<Place> near = Place.findAllNear(55.953, -3.189);
        // Exactly five places; the first is EDI, the rest have node type 11, and distances never
        // decrease along the list.
        assertEquals(5, near.size());
        assertEquals("EDI", near.get(0).getNodeCode());
        assertEquals("MAN", near.get(1).getNodeCode());
        for (int i = 1; i < near.size(); i++) {
            assertEquals(11, near.get(i).getNodeType());
            assertTrue(near.get(i - 1).distance <= near.get(i).distance);
        }
    }

    @Test
    public void findsACountryAsAnywhereInItWithoutChangingTheCountry() {
        // By oid, 2 yields the type-18 "Anywhere" form with code ES; findById(2) afterwards still
        // yields the type-15 country.
        Place anywhere = Place.findByOid(2);
        assertEquals(18, anywhere.getNodeType());
        assertEquals("Anywhere - Spain", anywhere.getDisplayName());
        assertEquals("ES", anywhere.getCode());
        Place spain = Place.findById(2);
        assertEquals(15, spain.getNodeType());
        assertEquals("Spain", spain.getDisplayName());
    }
}
