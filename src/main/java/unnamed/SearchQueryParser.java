/*
 * Turns a case-insensitive map of query parameters into the Search from the SearchProvider and
 * returns it, together with every ParseIssue gathered on the way, as a SearchSnapshot. resolve
 * reads the parameters in a fixed order: destination, origin, round-trip flag, dates, passengers,
 * cabin class and direct-only flag. That order matters because later checks read values already
 * stored on the Search. Bad or missing values do not abort the parse; each is logged in the shared
 * issue list and replaced by a default such as ANYTIME, one adult or Economy.
 */
package unnamed;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import net.brasaro.android.api.model.Passengers;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.PlaceRepository;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

public final class SearchQueryParser implements ReferrerResolver
{
    private final SearchProvider searchSource;
    private final PlaceRepository placeResolver;
    private final DateParser dateParser;
    
    public SearchQueryParser(final SearchProvider searchSource, final PlaceRepository placeResolver, final DateParser locator) {
        super();
        this.searchSource = searchSource;
        this.placeResolver = placeResolver;
        this.dateParser = locator;
    }
    
    @Override
    public final SearchSnapshot resolve(final CaseInsensitiveMap query) {
        int n2;
    
    	final Search search = this.searchSource.getSearch();
        final LinkedList<ParseIssue> list = new LinkedList<ParseIssue>();
        
        /*
         * Decipher the search destination
         */
        final Place to = this.resolvePlace(query, "iplace", list);
        search.setTo(to);
        
        // The list is empty before this point, so any entry here came from the destination lookup;
        // a failed destination falls back to Place.getCurrent(), the same value the
        // everywhere/anywhere keywords give. The origin gets no such fallback and may be set to
        // null.
        if (list.size() > 0) {
            search.setTo(Place.getCurrent());
        }

        /*
         * Decipher the search origin
         */
        search.setFrom(this.resolvePlace(query, "oplace", list));
        // s tracks which key was actually read, so the invalid-value message names it; rtn wins,
        // and return is consulted only when rtn is absent or empty. If both are missing, the issue
        // names rtn and the search defaults to round trip.
        String s = "rtn";
        String paramOrDefault = getParamOrDefault("rtn", query, "");
        if (paramOrDefault.length() == 0) {
            s = "return";
            paramOrDefault = getParamOrDefault(s, query, paramOrDefault);
        }
        boolean roundTrip;
        if (paramOrDefault.length() > 0) {
            if (paramOrDefault.equalsIgnoreCase("yes") || paramOrDefault.equalsIgnoreCase("no")) {
                roundTrip = paramOrDefault.equalsIgnoreCase("yes");
            }
            else {
                // Any other text, e.g. rtn=maybe, is reported and treated as a round trip.
                list.add(invalidValueIssue(s, paramOrDefault));
                roundTrip = true;
            }
        }
        else {
            list.add(parseFailure("rtn"));
            roundTrip = true;
        }
        search.setRoundTrip(roundTrip);
        FlexibleDateSkyscanner anytime = this.parseDate(query, "odate", list);
        final FlexibleDateSkyscanner anytime2 = FlexibleDateSkyscanner.ANYTIME;
        // Past dates and dates beyond twelve months from now are reported and replaced by ANYTIME;
        // ANYTIME itself passes both checks.
        if (isInPast(anytime)) {
            list.add(messageIssue("Outbound date is in the past"));
            anytime = anytime2;
        }
        else if (isTooFarInFuture(anytime)) {
            list.add(messageIssue("Date too far in the future"));
            anytime = anytime2;
        }
        search.setDepartureDate(anytime);
        final FlexibleDateSkyscanner departureDate = search.getDepartureDate();
        FlexibleDateSkyscanner returnDate = anytime2;
        if (roundTrip) {
            returnDate = this.parseDate(query, "idate", list);
            // This check only reports: the return date is kept and can still be changed by the
            // chain below, which applies at most one correction. Example: a specific odate with
            // idate missing gives 'Date was not specified', then 'No return date specified', and
            // the return date becomes the departure date.
            if (returnDate.isNotAfter(departureDate)) {
                list.add(messageIssue("idate earlier than odate"));
            }
            if (isInPast(returnDate)) {
                list.add(messageIssue("Inbound date is in the past"));
                returnDate = anytime2;
            }
            else if (isTooFarInFuture(returnDate)) {
                list.add(messageIssue("Date too far in the future"));
                returnDate = anytime2;
            }
            else if (!departureDate.equals(anytime2) && returnDate.equals(anytime2)) {
                list.add(messageIssue("No return date specified"));
                returnDate = departureDate;
            }
            else if (departureDate.equals(anytime2) && !returnDate.equals(anytime2)) {
                list.add(messageIssue("No outbound date specified"));
                returnDate = anytime2;
            }
        }
        else if (query.containsKey("idate")) {
            list.add(messageIssue("idate specified but not return"));
        }
        search.setReturnDate(returnDate);
        final int int1 = query.getInt("adult", 1);
        // Integer.MIN_VALUE is treated as the parse-failure marker here and for child and infant;
        // failures fall back to one adult and to zero children or infants.
        if (int1 == Integer.MIN_VALUE) {
            list.add(parseFailure("adult"));
            n2 = 1;
        }
        else {
            n2 = clampPassengers(1, 8, int1, list);
        }
        final int int2 = query.getInt("child", 0);
        int n3 = 0;
        int n4;
        if (int2 == Integer.MIN_VALUE) {
            list.add(parseFailure("child"));
            n4 = n3;
        }
        else {
            n4 = clampPassengers(0, 8, int2, list);
        }
        final int int3 = query.getInt("infant", 0);
        int n5 = n3;
        if (int3 == Integer.MIN_VALUE) {
            list.add(parseFailure("infant"));
        }
        else {
            // Infants are capped by the resolved adult count, e.g. adult=2 and infant=3 gives 'Too
            // many passengers' and two infants.
            n5 = clampPassengers(0, n2, int3, list);
        }
        search.setPassengers(new Passengers(n2, n4, n5));
        final Search.CabinClass economy = Search.CabinClass.Economy;
        Search.CabinClass fromUrlTerm;
        if (query.containsKey("cabinclass")) {
            fromUrlTerm = Search.CabinClass.fromUrlTerm(query.get("cabinclass"));
            if (fromUrlTerm == null) {
                list.add(invalidValueIssue("cabinclass", query.get("cabinclass")));
                fromUrlTerm = economy;
            }
            else if (fromUrlTerm != Search.CabinClass.Economy && (search.getDepartureDate().isFlexible() || (search.isRoundTrip() && search.getReturnDate().isFlexible()))) {
                fromUrlTerm = Search.CabinClass.Economy;
                list.add(messageIssue("If search has flexible dates cabin class can only be Economy"));
            }
        }
        else {
            fromUrlTerm = economy;
        }
        search.setCabinClass(fromUrlTerm);
        
        /*
         * Direct flights only.
         * 
         */
        if (query.containsKey("directonly")) {
            final String s2 = query.get("directonly");
            // An unrecognised value is reported but still passed to getBoolean, whose result is
            // stored either way.
            if (!s2.equalsIgnoreCase("true") && !s2.equalsIgnoreCase("false")) {
                list.add(invalidValueIssue("directonly", s2));
            }
            search.setDirectFlightsOnly(query.getBoolean("directonly"));
        }
        
        return new SearchSnapshot(search, list);
    }
    
    /**
     * The keywords everywhere and anywhere, in any case, map to Place.getCurrent(); anything else,
     * including a missing parameter passed on as null, goes to findByCode. A null result is
     * reported with the raw value and returned unchanged.
     */
    private Place resolvePlace(final CaseInsensitiveMap query, final String s, final LinkedList<ParseIssue> list) {
        Place place;
    	final String value = query.get(s);
        if (value != null && (value.equalsIgnoreCase("everywhere") || value.equalsIgnoreCase("anywhere"))) {
            place = Place.getCurrent();
        }
        else {
            place = this.placeResolver.findByCode(value);
        }
        if (place == null) {
            list.add(invalidValueIssue(s, value));
        }
        return place;
    }
    
    /**
     * The default is used only when the key is absent; a key present with an empty value returns
     * that empty value.
     */
    private static String getParamOrDefault(final String s, final CaseInsensitiveMap query, final String s2) {
        String s3;
        if (query.containsKey(s)) {
            s3 = query.get(s);
        }
        else {
            s3 = s2;
        }
        return s3;
    }
    
    /**
     * Values below n are reported and replaced by n, values above n2 are reported and replaced by
     * n2, and in-range values pass through. Example: child=9 with bounds 0..8 gives 8 and 'Too
     * many passengers'.
     */
    private static int clampPassengers(int n, final int n2, final int n3, final LinkedList<ParseIssue> list) {
        if (n3 < n) {
            list.add(new ParseIssue("Too few passengers"));
        }
        else if (n3 > n2) {
            list.add(new ParseIssue("Too many passengers"));
            n = n2;
        }
        else {
            n = n3;
        }
        return n;
    }
    
    /**
     * Returns ANYTIME and records an issue both when the key is missing and when dateParser
     * reports DateParser.INVALID; otherwise the parsed date is returned as is.
     */
    private FlexibleDateSkyscanner parseDate(final CaseInsensitiveMap query, final String s, final Collection<ParseIssue> list) {
        FlexibleDateSkyscanner flexibleDateSkyscanner;
    	final FlexibleDateSkyscanner any = FlexibleDateSkyscanner.ANYTIME;
        if (query.containsKey(s)) {
            final String value = query.get(s);
            flexibleDateSkyscanner = this.dateParser.parse(value);
            if (flexibleDateSkyscanner.equals(DateParser.INVALID)) {
                list.add(invalidValueIssue(s, value));
                flexibleDateSkyscanner = any;
            }
        }
        else {
            list.add(new ParseIssue("Date was not specified"));
            flexibleDateSkyscanner = any;
        }
        return flexibleDateSkyscanner;
    }
    
    private static ParseIssue messageIssue(final String s) {
        return new ParseIssue(s);
    }
    
    private static boolean isTooFarInFuture(final FlexibleDateSkyscanner flexibleDateSkyscanner) {
        boolean b = false;
    	final Calendar instance = Calendar.getInstance();
        // Calendar field 2 is MONTH, so the limit is the current moment plus twelve months; only a
        // non-ANYTIME date whose calendar is later than that counts as too far.
        instance.add(2, 12);
        if (flexibleDateSkyscanner != null && !flexibleDateSkyscanner.equals(FlexibleDateSkyscanner.ANYTIME) && flexibleDateSkyscanner.getCalendar() != null && instance.getTimeInMillis() < flexibleDateSkyscanner.getCalendar().getTimeInMillis()) {
            b = true;
        }
        return b;
    }
    
    private static boolean isInPast(final FlexibleDateSkyscanner flexibleDateSkyscanner) {
        boolean b = false;
    	if (flexibleDateSkyscanner != null && !flexibleDateSkyscanner.equals(FlexibleDateSkyscanner.ANYTIME)) {
            final Calendar instance = Calendar.getInstance();
            final Date time = instance.getTime();
            // compares the year first, then the day of the year
            final int[] array = { 1, 6 };
            // A date counts as past only when its year is earlier, or when the year matches and
            // its day of year is earlier; a later year returns false at once, and today's date is
            // not past.
            for (int i = 0; i < array.length; ++i) {
                final int n = array[i];
                // The single Calendar is reused, so it is reset to now before each field is read
                // and then set to the candidate date.
                instance.setTime(time);
                final int value = instance.get(n);
                instance.setTime(flexibleDateSkyscanner.getDate());
                if (instance.get(n) < value) {
                    b = true;
                }
                else if (instance.get(n) > value) {
                    return false;
                }
                else {
                    b = false;
                }
                if (b) {
                    return b;
                }
            }
        }
        return b;
    }
    
    private static ParseIssue invalidValueIssue(final String s, final String s2) {
        // String.format writes a missing value as null, e.g. Failed to parse oplace 'null'.
        return new ParseIssue(String.format("Failed to parse %s '%s'", s, s2));
    }
    
    private static ParseIssue parseFailure(final String s) {
        return new ParseIssue(String.format("Failed to parse %s", s));
    }
}
