/*
 * Tests the route browse screen that the home form's Search opens when the dates are whole months,
 * against the server replacement. `search` fills the form through `onActivityResult` in the order
 * its pickers would answer, finds the Search button by its place in the layout, and returns the
 * intent the form starts. `browse` builds the named screen and polls until its loading view goes
 * away. `rows`, `asked` and `serverAnswer` read the adapter, the server's request log and the
 * server's own JSON answer, so each test compares the screen with what the server actually sent
 * rather than with fixed data.
 */
package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.brasaro.android.Host;
import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.BrowseRoute;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner.FlexibleWindow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Route browse: from the home form's Search with month dates, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class DestinationBrowseActivityTest {

    /** The first day of the month this many months ahead. */
    static Date month(int ahead) {
        // The day is set to 1 before the months are added, so the step cannot clamp a late day
        // into the wrong month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, ahead);
        // The time is cleared so that two calls in one test give equal dates and a whole-month
        // window starts at midnight.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Starts the app and fills the form as its pickers answer: from the airport to the picked place (the
     * picker's result extras), out next month and back the month after, direct only as asked; then
     * presses Search (the server finding nothing for it if asked) and returns the screen it starts.
     */
    static Intent search(long fromAirport, Intent pickedDestination, boolean directOnly, boolean serverFindsNothing) {
        // Each call starts a fresh app and home form.
        RealSearchActivity form = SearchActivityTest.startApp().get();
        // Request codes 1 to 4 carry origin, destination, outbound date and return date, each as
        // the matching picker would return it.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_PLACE_ID", fromAirport));
        // The destination's extras are whatever the caller built, such as `EXTRA_EVERYWHERE` or
        // `EXTRA_COUNTRY_ID`.
        form.onActivityResult(2, Activity.RESULT_OK, pickedDestination);
        form.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CHOSEN_DATE",
                new FlexibleDateSkyscanner(month(1), FlexibleWindow.WindowMonth)));
        // A click toggles the box, so it is clicked only when unchecked; the trip must be a round
        // trip before the return date is given under code 4.
        if (!((CheckBox) form.findViewById(R.id.search_return_toggle)).isChecked()) {
            form.findViewById(R.id.search_return_toggle).performClick();
        }
        form.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CHOSEN_DATE",
                new FlexibleDateSkyscanner(month(2), FlexibleWindow.WindowMonth)));
        // Clicking flips the box, so it is clicked only when its state differs from the one asked
        // for.
        if (((CheckBox) form.findViewById(R.id.search_direct_flights_only)).isChecked() != directOnly) {
            form.findViewById(R.id.search_direct_flights_only).performClick();
        }
        // Only the next answer from the server is emptied, which is the one this Search triggers.
        if (serverFindsNothing) {
            Host.server().emptyNext();
        }
        // The Search button is the last child of the direct-only label's grandparent, so this
        // depends on that layout's nesting.
        View label = form.findViewById(R.id.search_direct_flights_only_label);
        ViewGroup column = (ViewGroup) label.getParent().getParent();
        column.getChildAt(column.getChildCount() - 1).performClick();
        // Runs the click's posted work so that the started intent exists before it is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(form).getNextStartedActivity();
    }

    /** Opens the browse screen the intent names and lets its search come back (up to 10 s). */
    static DestinationBrowseActivity browse(Intent intent) throws InterruptedException {
        // Fails early if the search started some other screen.
        assertEquals(DestinationBrowseActivity.class.getName(), intent.getComponent().getClassName());
        DestinationBrowseActivity browse = Robolectric.buildActivity(DestinationBrowseActivity.class, intent).setup().get();
        View loading = browse.findViewById(R.id.empty_loading);
        // Up to 100 rounds of a 100 ms sleep, 10 s in all. The sleep lets network threads work and
        // the looper idle delivers their results; if loading still shows after that, the screen is
        // returned as it is.
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return browse;
    }

    static List<BrowseRoute> rows(DestinationBrowseActivity browse) {
        List<BrowseRoute> rows = new ArrayList<BrowseRoute>();
        // Rows keep the adapter's order, which the tests compare index by index with the server's
        // routes.
        for (int i = 0; i < browse.adapter.getCount(); i++) {
            rows.add((BrowseRoute) browse.adapter.getItem(i));
        }
        return rows;
    }

    /** The last request the app made whose path contains the text. */
    static String asked(String pathPart) {
        // The loop keeps overwriting, so the last matching request wins; null comes back if none
        // matches.
        String asked = null;
        for (String request : Host.server().requests()) {
            if (request.contains(pathPart)) {
                // Log entries start with the method, so cutting "GET " leaves the path and query
                // that `serverAnswer` can replay.
                asked = request.substring("GET ".length());
            }
        }
        return asked;
    }

    /** The server's own answer to a request. */
    static JSONObject serverAnswer(String request) throws Exception {
        // The request is replayed straight against the server on localhost:8080, and
        // try-with-resources closes the stream.
        try (InputStream in = new URL("http://localhost:8080" + request).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /**
     * The route's lowest quote price is what the browse row is expected to show; with no quotes
     * the result is `Double.MAX_VALUE`.
     */
    private static double cheapest(JSONObject route) throws Exception {
        JSONArray quotes = route.getJSONArray("Quotes");
        double min = Double.MAX_VALUE;
        for (int i = 0; i < quotes.length(); i++) {
            min = Math.min(min, quotes.getJSONObject(i).getDouble("Price"));
        }
        return min;
    }

    @Test
    public void everywhereListsCountriesAtTheServersCheapestPriceAndACountryListsItsAirports() throws Exception {
        // Origin place 1001 is not used here; place 1004 is the origin, and the request path below
        // shows it as EDI.
        DestinationBrowseActivity browse = browse(search(1004L, new Intent().putExtra("EXTRA_EVERYWHERE", "123"), false, false));

        // The server's answer to the very request the screen made gives the expected routes.
        JSONArray routes = serverAnswer(asked("/destinations/EDI/Everywhere/")).getJSONArray("Routes");
        List<BrowseRoute> rows = rows(browse);
        // Same count, and below the same order: row i must match route i.
        assertEquals(routes.length(), rows.size());
        boolean someIndirect = false;
        for (int i = 0; i < rows.size(); i++) {
            JSONObject route = routes.getJSONObject(i);
            assertEquals(route.getString("DestinationCode"), rows.get(i).getDestination().getCode());
            assertEquals(15, rows.get(i).getDestination().getNodeType());
            // The row's price must equal the cheapest of that route's quotes, within 0.001.
            assertEquals(cheapest(route), rows.get(i).getPrice(), 0.001);
            someIndirect |= !rows.get(i).isDirect();
        }
        // At least one indirect route must exist, so the direct-only filter has something to drop.
        assertTrue(someIndirect);
        ListView list = (ListView) browse.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // The row's price text is built through the app's formatter from the price narrowed to
        // float, as the row itself shows it.
        assertEquals(LocaleAwareFormatter.formatPrice((float) rows.get(0).getPrice(), true, true, browse),
                ((TextView) row.findViewById(R.id.price)).getText().toString());

        // Tapping a country browses its airports.
        shadowOf(list).performItemClick(0);
        // The tapped country opens a further browse screen for a result.
        Intent next = shadowOf(browse).getNextStartedActivityForResult().intent;
        Place country = rows.get(0).getDestination();
        // The next search's destination is exactly the tapped country.
        assertEquals(country, ((Search) next.getSerializableExtra("EXTRA_SEARCH_PARAMETERS")).getTo());
        DestinationBrowseActivity airports = browse(next);
        assertFalse(rows(airports).isEmpty());
        for (BrowseRoute route : rows(airports)) {
            assertEquals(11, route.getDestination().getNodeType());
            // Every airport row belongs to the tapped country.
            assertEquals(country.getOid(), (long) route.getDestination().getCountryId());
        }
    }

    @Test
    public void directOnlyDropsTheRoutesWithoutDirectFlights() throws Exception {
        DestinationBrowseActivity browse = browse(search(1004L, new Intent().putExtra("EXTRA_EVERYWHERE", "123"), true, false));

        String request = asked("/destinations/EDI/Everywhere/");
        assertTrue(request.endsWith("&directonly=true"));
        // Dropping the flag from the same request asks the server for the unfiltered list, which
        // gives the expected direct routes.
        JSONArray all = serverAnswer(request.replace("&directonly=true", "")).getJSONArray("Routes");
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getBoolean("Direct")) {
                expected.add(all.getJSONObject(i).getString("DestinationCode"));
            }
        }
        // Guards that some route is not direct; otherwise the filter would prove nothing.
        assertTrue(expected.size() < all.length());
        List<String> shown = new ArrayList<String>();
        for (BrowseRoute route : rows(browse)) {
            assertTrue(route.isDirect());
            shown.add(route.getDestination().getCode());
        }
        // Equal size plus containment means the shown codes are the server's direct codes.
        assertEquals(expected.size(), shown.size());
        assertTrue(shown.containsAll(expected));
    }

    @Test
    public void noRoutesShowTheNoDataTextAndAnUnreachableServerTheNoDataDialog() throws Exception {
        // Origin place 1001 to country 2, with the server answering the next request with nothing.
        DestinationBrowseActivity browse = browse(search(1001L, new Intent().putExtra("EXTRA_COUNTRY_ID", 2L), false, true));
        assertEquals(0, browse.adapter.getCount());
        TextView empty = (TextView) browse.findViewById(R.id.empty_error);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // An empty answer shows the no-data text in place of the list, not a dialog.
        assertEquals(browse.getString(R.string.routebrowse_nodata_message), empty.getText().toString());

        // No network: the server's name cannot be resolved.
        AppConfiguration.setBaseUrl("http://offline.invalid:8080");
        try {
            browse = browse(search(1001L, new Intent().putExtra("EXTRA_COUNTRY_ID", 2L), false, false));
        } finally {
            // Restored in `finally`, so later tests reach the server replacement even when
            // `browse` throws.
            AppConfiguration.setBaseUrlIndex(0);
        }
        // An unreachable server shows the no-data dialog instead of the inline text.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(browse.getString(R.string.routebrowse_nodata_title),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }
}
