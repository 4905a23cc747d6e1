/*
 * Looks up places in a SQLite table chosen by the current locale, and keeps an in-memory cache
 * keyed by node code. Most lookups end in resolveParentRegion. For a type-11 place it loads the
 * parent through findById and flags whether that parent is type 12. Codes of the form
 * "<type>@@@<id>" are parsed by findByCityCode and built by getPlaceName. findById, findByCode and
 * the two historic-id lookups fill the cache, but only findByCode reads it. clearCache empties
 * both this cache and the library's entity cache.
 */
package net.brasaro.android.api.model;

import com.solvito.android.sqlite3database.AliasedColumn;
import com.solvito.android.sqlite3database.Point;
import com.solvito.android.sqlite3database.Sqlite3DatabaseBaseEntity;
import com.solvito.android.sqlite3database.Sqlite3DatabaseException;
import com.solvito.android.sqlite3database.Sqlite3DatabaseFilter;
import com.solvito.android.sqlite3database.Sqlite3DatabaseOrder;
import com.solvito.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.AppSettings;
import net.brasaro.android.api.PlaceTables;

public final class DatabasePlaceRepository implements PlaceRepository
{
    private static final String TAG = Logger.buildTag("skyscanner", Place.class);

    /**
     * Keyed by node code, not by locale, so an entry found in one locale's table is still returned
     * after the locale changes, until clearCache runs.
     */
    private Map<String, Place> placeCache = new HashMap<String, Place>();

    @Override
    public void clearCache()
    {
        // Also drops the library's cached Place entities, so the next lookups go back to the
        // database.
        Sqlite3DatabaseBaseEntity.clearCacheFor(Place.class);
        placeCache.clear();
    }

    @Override
    public Place findByCityCode(String cityCode)
    {
        Place result = null;

        // Codes have the form "<nodeType>@@@<id>"
        String delimiter = "@@@";
        // A code without the delimiter returns null before any parsing, so it never reaches
        // Integer.valueOf. A null code throws NullPointerException here.
        if (!cityCode.contains(delimiter))
        {
            return null;
        }

        // The type is the text before the first delimiter. For "11@@@42" this gives 11, and id 42
        // is then sent to findById. A non-numeric part makes Integer.valueOf throw
        // NumberFormatException.
        int placeType = Integer.valueOf(cityCode.substring(0, cityCode.indexOf(delimiter)));
        int id =
                Integer.valueOf(cityCode.substring(cityCode.indexOf(delimiter) + delimiter.length(),
                        cityCode.length()));

        switch (placeType)
        {
        // Types 1 and 2 both query the historicId column; only the analytics text and the messages
        // differ.
        case 1:
            result = findPlaceByHistoricCityId(id);
            break;
        case 2:
            result = findPlaceByHistoricCountryId(id);
            break;
        case 3:
        // The id is ignored here; each call returns a new type-17 place that is not cached.
        case 17:
            result = getCurrentPlace();
            break;
        case 4:
            result = findPlaceByHistoricCountryId(id);
            if (result != null)
            {
                // A copy: the cached place must keep its own type.
                result = new Place(result);
                result.nodeType = 18;
            }
            break;
        // These types are looked up by oid, so "18@@@5" resolves to findById(5). Any type not
        // listed leaves result null.
        case 11:
        case 12:
        case 14:
        case 15:
        case 18:
            result = findById(id);
            break;
        default:
            break;
        }

        return result;
    }

    @Override
    public Place findByOid(long countryId)
    {
        // Queries the historicId column, the same path as type 2 in findByCityCode.
        return findPlaceByHistoricCountryId(countryId);
    }

    @Override
    public Place findByHistoricId(long historicCityId)
    {
        return findPlaceByHistoricCityId(historicCityId);
    }

    @Override
    public Place getCurrentPlace()
    {
        // Only nodeType is set; nothing is loaded from the database.
        Place place = new Place();
        place.nodeType = 17;
        return place;
    }

    @Override
    public Place findNearest(double latitude, double longitude)
    {
        Place point = null;

        try
        {
            // Takes the first type-11 row in the order built from the given coordinates. A
            // database exception leaves point null, and resolveParentRegion then returns null.
            point =
                    (Place) Place.findFirst(Place.class,
                            new Sqlite3DatabaseFilter("nodeType", "=", 11), new Sqlite3DatabaseOrder(
                                    1, new Point(latitude, longitude)),
                            placeTableFor(AppSettings.getLocale()));

            point = resolveParentRegion(point);

        }
        catch (Sqlite3DatabaseException e)
        {
            // the lookup failed, no place is returned
        }

        return point;
    }

    @Override
    public Place findByCountryId(long oid)
    {
        // A copy: findById hands out the cached place, which must stay the country itself.
        Place place = new Place(findById(oid));
        place.nodeType = 18;
        return place;
    }

    @Override
    public Place findById(long oid)
    {
        // Queries the table of the locale current at call time and bypasses placeCache. Only
        // findByCode reads the cache.
        Place place = (Place) Sqlite3DatabaseBaseEntity.findById(oid, Place.class, placeTableFor(AppSettings.getLocale()));

        // The node code is the cache key, so a place without one is returned but not cached.
        if (place != null && place.getNodeCode() != null)
        {
            String message = "Added place id + " + oid + "(" + place.getNodeCode() + ") to cache";
            placeCache.put(place.getNodeCode(), place);
        }
        else
        {
            String message = "Could not add placeId " + oid + " to cache due to - ";
            message += (place == null) ? "null place" : "null nodecode";
        }

        // findById and resolveParentRegion call each other. A type-11 place's parent is loaded
        // here, and that parent is itself resolved if it is type 11.
        return resolveParentRegion(place);
    }

    @Override
    public List<Place> findAllNear(double latitude, double longitude)
    {
        return queryNearbyPlaces(latitude, longitude);
    }

    @Override
    public Place findByCode(String oid)
    {
        Place point = null;

        // Null, empty and whitespace-only codes return null without touching the cache or the
        // database.
        if (oid == null || oid.trim().equals(""))
        {
            return null;
        }

        Place placeFound = placeCache.get(oid);
        if (placeFound != null)
        {
            // A cache hit is returned as the stored object, with no query and no further parent
            // resolution.
            return placeFound;
        }

        try
        {
            // Both conditions must hold, so a type-14 row is never found by code even when its
            // node code matches.
            point =
                    (Place) Place.findFirst(Place.class, new Sqlite3DatabaseFilter(
                            new Sqlite3DatabaseFilter("nodeCode", "=", oid), new Sqlite3DatabaseFilter("nodeType",
                                    "!=", 14),
                            Sqlite3DatabaseFilter.Connector.AND), null, placeTableFor(AppSettings.getLocale()));

            if (point != null)
            {
                String message = "Added place (" + point.getNodeCode() + ") to place cache";
                placeCache.put(point.getNodeCode(), point);
            }
            else
            {
                // A miss is reported as an analytics event that carries the requested code.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Failed to create place with code", oid);
                AnalyticsEvents.track("FuzzyResultFromServerUnknownToOurDb", params);

                String message = "getPlaceWithCode() Failed to create place with cityId= '" + oid + "'";
            }
        }
        catch (Sqlite3DatabaseException e)
        {
            // the lookup failed, point stays null
        }

        return resolveParentRegion(point);
    }

    /**
     * Returns every type-11 row in the order built from the coordinates. A database exception
     * gives an empty list rather than null, so callers can iterate the result without a check.
     */
    private static List<Place> queryNearbyPlaces(double latitude, double longitude)
    {
        List<Place> nearbyPlaces;
        try
        {
            nearbyPlaces = (List<Place>) Place.findAll(
                    Place.class,
                    new Sqlite3DatabaseFilter("nodeType", "=", 11),
                    new Sqlite3DatabaseOrder(5, new Point(latitude,
                            longitude)), placeTableFor(AppSettings.getLocale()));
        }
        catch (Sqlite3DatabaseException ex)
        {
            nearbyPlaces = new LinkedList<Place>();
        }
        return nearbyPlaces;
    }

    private static AliasedColumn placeTableFor(final String currentLocale)
    {
        // Each call reads the locale afresh, so "Place_" plus the normalized locale selects a
        // different table once the locale changes.
        return new AliasedColumn("Place_"
                + PlaceTables.normalizeLocale(currentLocale), "name", "name");
    }

    @Override
    public Place findByName(String name)
    {
        if (name != null)
        {
            // Only names of 2 to 4 characters are tried, as codes: "LON" goes to
            // findByCode("LON"). Any other length, or null, gives null.
            switch (name.length())
            {
            case 2:
            case 3:
            case 4:
                return findByCode(name);
            default:
                break;
            }
        }
        return null;
    }

    @Override
    public String getPlaceName(Place place)
    {
        String placeName = null;
        if (place != null)
        {
            // Builds the code form that findByCityCode parses. Type 18 with oid 5 gives "18@@@5",
            // which resolves back through findById(5).
            switch (place.getNodeType())
            {
            case 17:
                // Type 17 always gets the same fixed id, whatever the place holds.
                placeName = 17 + "@@@" + 123;
                break;
            case 11:
            case 12:
            case 14:
            case 15:
            case 18:
                placeName = place.getNodeType() + "@@@" + place.getOid();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // Types 1 to 4 have no code form here and throw. A null place or any unlisted type
                // returns null.
                throw new IllegalArgumentException();
            default:
                break;
            }
        }
        return placeName;
    }

    @Override
    public Place reloadPlace(Place place)
    {
        if (place == null)
        {
            return null;
        }

        switch (place.getNodeType())
        {
        // A type-17 place is returned unchanged.
        case 17:
            break;
        case 3:
            // Unlike findByCountryId, this changes the caller's object in place instead of copying
            // it.
            place.nodeType = 17;
            break;
        default:
            // Reloads by oid, which returns null if the row no longer exists in the current
            // locale's table.
            place = findById(place.getOid());
            break;
        }

        return place;
    }

    private Place findPlaceByHistoricCityId(long cityId)
    {
        Place point = null;

        // Zero means no id: the method returns null without a query or an analytics event.
        if (cityId == 0)
        {
            return null;
        }

        try
        {
            point =
                    (Place) Place.findFirst(Place.class, new Sqlite3DatabaseFilter(
                            "historicId", "=", cityId), null,
                            placeTableFor(AppSettings.getLocale()));

            if (point != null)
            {
                String message = "Added destination (" + point.getNodeCode() + ") to cache";
                // The same object is cached and then passed to resolveParentRegion, so any change
                // made there also shows in the cached entry.
                placeCache.put(point.getNodeCode(), point);
            }
            else
            {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Failed to create place with historicId", cityId + "");
                AnalyticsEvents.track("FuzzyResultFromServerUnknownToOurDb", params);

                String message = "getCityWithHistoricCityId() Failed to create place with cityId= '"
                        + cityId + "'";
            }
        }
        catch (Sqlite3DatabaseException e)
        {
            // the lookup failed, point stays null
        }

        return resolveParentRegion(point);
    }

    private Place findPlaceByHistoricCountryId(long countryId)
    {
        Place point = null;

        // Same zero guard and same historicId query as the city lookup; only the messages differ.
        if (countryId == 0)
        {
            return null;
        }

        try
        {
            point =
                    (Place) Place.findFirst(Place.class, new Sqlite3DatabaseFilter(
                            "historicId", "=", countryId), null, placeTableFor(AppSettings.getLocale()));

            if (point != null)
            {
                String message = "Added country (" + point.getNodeCode() + ") to place cache";
                placeCache.put(point.getNodeCode(), point);
            }
            else
            {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Failed to create place with historicId", countryId + "");
                AnalyticsEvents.track("FuzzyResultFromServerUnknownToOurDb", params);

                String message = "getPlaceWithHistoricCountryId() Failed to create place with countryId= '"
                        + countryId + "'";
            }
        }
        catch (Sqlite3DatabaseException e)
        {
            // the lookup failed, point stays null
        }

        return resolveParentRegion(point);

    }

    /**
     * Returns the same object it receives. Only type-11 places are changed.
     */
    private Place resolveParentRegion(Place currentPoint)
    {
        if (currentPoint == null)
        {
            return null;
        }
        else if (currentPoint.getNodeType() == 11)
        {
            Place cityPoint = findById(currentPoint.parentId);
            // If the parent is missing, the airport flag is left as it was.
            if (cityPoint != null)
            {
                currentPoint
                        .setAirportUnderParentCity(cityPoint.nodeType == 12);
            }
        }
        return currentPoint;
    }

}
