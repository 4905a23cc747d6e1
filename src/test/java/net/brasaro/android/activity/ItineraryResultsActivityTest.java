/*
 * Tests the itinerary results screen reached from the home form's Search, against the server
 * replacement. `searchIntent` drives the launcher and form as a user would, and `search` builds
 * the results screen from the intent. `until` and `awaitComplete` let network threads, background
 * tasks and the looper's clock run until the search settles. `texts` and `rows` flatten each row
 * into " | "-joined text that the `ROW` pattern matches. Further helpers count search requests,
 * find the shown dialog fragment, read the hidden-by-filters footer, and sort through the sort
 * dialog. `setUp` runs `prepare` before each test so no cached answers leak between tests.
 */
package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import net.brasaro.android.Host;
import net.brasaro.android.R;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.activity.filter.TabbedFilterActivity;
import net.brasaro.android.api.SearchResultsCache;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.searchresults.SearchResultStoreHolder;
import net.brasaro.android.service.SkyscannerService;
import net.brasaro.android.ui.dialog.DialogView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Itinerary results, from the home form's Search against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryResultsActivityTest {
    /**
     * One leg plus its details as `texts` renders them. The pattern is departure time and airport,
     * arrival time and airport, then duration such as "7h 5m" with an optional "+1", stops, and
     * one of the airlines; each field ends in " | ". Airports come in through the two %s
     * placeholders, which may be alternations.
     */
    private static final String ROW = "\\d\\d:\\d\\d %s \\d\\d:\\d\\d %s \\| \\d+h( \\d+m)?( \\+1)? \\| (Direct|1 stop) \\| "
            + "(Albion Airways|Meseta Air|Seine Aviation|Spree Jet|Liberty Atlantic|Multiple airlines) \\| ";

    /** The server replacement, the app's service, and no cached search answers. */
    @Before
    public void setUp() {
        prepare();
    }

    public static void prepare() {
        Host.server();
        Host.provideAppService();
        // The mail app is installed so that share intents have a target.
        mailApp();
        SearchResultsCache.getInstance(RuntimeEnvironment.getApplication());
        // Clearing the cache makes every search in a test go to the server.
        SearchResultsCache.clearAll(RuntimeEnvironment.getApplication());
    }

    public static Date day(int daysAhead) {
        Calendar c = Calendar.getInstance();
        // The time is cleared before adding days, so the date is midnight `daysAhead` days from
        // today.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        return c.getTime();
    }

    /** Starts the app, fills the form through its pickers' results, presses Search and opens the results screen it starts. */
    public static ActivityController<ItineraryResultsActivity> search(String from, String to, Date out, Date in) {
        return Robolectric.buildActivity(ItineraryResultsActivity.class, searchIntent(from, to, out, in)).setup();
    }

    /** The results screen's intent that the home form's Search starts. */
    static Intent searchIntent(String from, String to, Date out, Date in) {
        Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent starts `SearchActivity`, which in turn starts the real form
        // built on the next line.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(SearchActivity.class, launch).setup().get();
        RealSearchActivity form = Robolectric.buildActivity(RealSearchActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Request codes 1 and 2 carry the origin's and destination's place ids, looked up by code.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_PLACE_ID", Place.findByCode(from).getOid()));
        form.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("EXTRA_PLACE_ID", Place.findByCode(to).getOid()));
        // A single-day date with no window, so Search goes to itinerary results, not to the
        // calendar.
        form.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CHOSEN_DATE", new FlexibleDateSkyscanner(out)));
        CheckBox returnToggle = (CheckBox) form.findViewById(R.id.search_return_toggle);
        // The toggle flips on click, so it is clicked only when its state differs from whether a
        // return date was given.
        if (returnToggle.isChecked() != (in != null)) {
            returnToggle.performClick();
        }
        if (in != null) {
            form.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CHOSEN_DATE", new FlexibleDateSkyscanner(in)));
        }
        // The Search button is found by its label anywhere in the window.
        find(form.getWindow().getDecorView(), form.getString(R.string.search_button_search)).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(ItineraryResultsActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Lets the network threads, background tasks (AsyncTask's queue is shared by the whole JVM) and the main looper's
     * clock run until the condition holds, for up to 60 s.
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 3000 rounds, each moving the looper's clock 20 ms and sleeping 20 ms, so delayed
        // main-thread work and real threads both progress; the sleeps add up to 60 s.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A final idle runs anything already due, whether the condition held or time ran out.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until the search failed, or is complete with all its rows listed: the rows are those of the complete
     * result, not of the pending one before it, which stay listed until the reload that follows the result is done.
     */
    public static ItineraryResultsActivity awaitComplete(ActivityController<ItineraryResultsActivity> controller) throws InterruptedException {
        ItineraryResultsActivity results = controller.get();
        // Settled means the connection is gone (a failure) or complete. When complete, the adapter
        // must hold exactly the filtered count, and every row must belong to the complete result,
        // because pending rows can have the right count but be stale.
        until(() -> !results.connectionAlive
                || results.isSearchComplete() && results.resultsAdapter.getCount() == results.resultsFilter.getFilteredCount()
                && IntStream.range(0, results.resultsAdapter.getCount()).allMatch(
                        i -> results.resultsFilter.getSearchResult().getItineraries().contains(results.resultsAdapter.getItem(i))));
        List<String> log = Host.server().requests();
        // The failure message shows whether a result exists, the row count and up to the last 8
        // requests; `Math.max` covers logs shorter than 8.
        assertTrue("result " + results.resultsFilter.hasSearchResult() + ", rows " + results.resultsAdapter.getCount() + ", last requests "
                + log.subList(Math.max(0, log.size() - 8), log.size()), !results.connectionAlive || results.isSearchComplete());
        return results;
    }

    public static View find(View view, String text) {
        // `contentEquals` compares against any `CharSequence`, including styled text. The search
        // is depth-first in child order and returns the first match, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts a view shows, joined by " | ". */
    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        texts(view, text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        // Hidden and gone subtrees contribute nothing, so rows show only what the user sees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Newlines become spaces, and every text gets a trailing " | ", the last one too,
            // which `ROW` expects.
            text.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Installs an e-mail app that takes shared text. */
    public static void mailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.android.email";
        mail.activityInfo.name = "Compose";
        // Registered for SEND with type text/plain, so the share chooser finds this app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
    }

    /** The share the activity started: a chooser over the e-mail app's SEND intent. */
    public static Intent sent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in its `EXTRA_INTENT`.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.android.email", send.getPackage());
        return send;
    }

    /** The rows of the results list as the user sees them. */
    static List<String> rows(ItineraryResultsActivity results) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < results.resultsAdapter.getCount(); i++) {
            // Each row is drawn fresh from the list's own adapter with no view to reuse; the range
            // comes from `resultsAdapter`, so any footer is left out.
            rows.add(texts(results.resultsList.getAdapter().getView(i, null, results.resultsList)));
        }
        return rows;
    }

    private static int searchRequests() {
        int n = 0;
        for (String request : Host.server().requests()) {
            // Counts POST or GET requests to /routedate/v2.0, with or without one more path
            // segment, that carry a query, such as "POST /routedate/v2.0?pageindex=0".
            n += request.matches("(POST|GET) /routedate/v2.0(/[^/]*)?\\?.*") ? 1 : 0;
        }
        return n;
    }

    private static AlertDialog shownDialog(ItineraryResultsActivity results) {
        List<Fragment> fragments = results.getSupportFragmentManager().getFragments();
        // `getFragments` may return null, which is treated as no fragments.
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            // The first dialog fragment whose dialog is showing is returned.
            if (f instanceof DialogView && ((DialogView) f).getDialog() != null && ((DialogView) f).getDialog().isShowing()) {
                return (AlertDialog) ((DialogView) f).getDialog();
            }
        }
        return null;
    }

    private static String hidden(ItineraryResultsActivity results) {
        ListView list = results.resultsList;
        // The footer is the last item of the list's adapter; an empty string means no footer.
        return list.getFooterViewsCount() == 0 ? "" : texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
    }

    private static List<String> sortBy(ItineraryResultsActivity results, int row) throws InterruptedException {
        List<String> before = rows(results);
        results.findViewById(R.id.search_results_sort_button).performClick();
        // The sort dialog's item at index `row` is tapped.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, row, row);
        // Waits until the order changes; if the chosen order matches the current one, this runs
        // the full 60 s.
        until(() -> !rows(results).equals(before));
        return rows(results);
    }

    /** Whether the rows' values of one field (0 the times, 4 the price of a one-way row) are in order. */
    private static boolean sortedBy(List<String> rows, int field) {
        List<Comparable> values = new ArrayList<Comparable>();
        for (String row : rows) {
            // One-way fields by index: 0 the leg's times and airports, 1 the duration, 2 the
            // stops, 3 the airline, 4 the price.
            String value = row.split(" \\| ")[field];
            // The price keeps only digits and dots, so "$412" gives 412.0. Times stay strings,
            // which sort correctly because they are zero-padded.
            values.add(field == 4 ? (Comparable) Double.valueOf(value.replaceAll("[^0-9.]", "")) : value);
        }
        List<Comparable> sorted = new ArrayList<Comparable>(values);
        Collections.sort(sorted);
        // The values are in order when a sorted copy equals them, ties included.
        return sorted.equals(values);
    }

    @Test
    public void oneWaySearchListsTheServersItinerariesWhenCompleteAndSortsThemByPriceAndDeparture() throws Exception {
        ItineraryResultsActivity results = awaitComplete(search("LHR", "JFK", day(30), null));

        // The first page request: a POST with page 0, ten per page, economy.
        assertTrue(Host.server().requests().contains("POST /routedate/v2.0?dbg=err&pageindex=0&pagesize=10&cabinclass=Economy"));
        List<String> rows = rows(results);
        assertTrue(rows.size() > 3);
        for (String row : rows) {
            // Each one-way row is one LHR-JFK leg followed by a dollar price.
            assertTrue(row, row.matches(String.format(ROW, "LHR", "JFK") + "\\$\\d+ \\| .*"));
        }
        String all = String.join("\n", rows);
        // Both a direct Albion Airways row and a one-stop row are among the results.
        assertTrue(all, all.contains("Direct | Albion Airways") && all.contains("1 stop"));
        // The session is complete: the progress bar leaves and the loading row is gone.
        until(() -> results.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, results.progressBar.getVisibility());
        assertEquals(0, results.resultsList.getFooterViewsCount());
        // Cheapest first, then departure order from the sort dialog, then price again from the price column.
        assertTrue(sortedBy(rows, 4));
        // Sort dialog item 1 orders by outbound departure.
        List<String> byDeparture = sortBy(results, 1);
        assertEquals(Filter.ORDER_BY_OUTDEPART, results.resultsFilter.getFilter().getOrderBy());
        assertTrue(sortedBy(byDeparture, 0));
        // The departure order must differ from the price order, or the sort would prove nothing.
        assertFalse(byDeparture.equals(rows));
        results.findViewById(R.id.search_results_column_header_price).performClick();
        // The price column header returns the rows to the original price order.
        until(() -> rows(results).equals(rows));
        assertEquals(rows, rows(results));
    }

    @Test
    public void returnSearchListsBothLegsOfEachItinerary() throws Exception {
        // City codes for both ends, so rows may use any of each city's airports.
        ItineraryResultsActivity results = awaitComplete(search("LOND", "PARI", day(35), day(42)));

        // Return searches show the arrival column header.
        assertEquals(View.VISIBLE, results.findViewById(R.id.search_results_column_header_arrival).getVisibility());
        List<String> rows = rows(results);
        assertTrue(rows.size() > 3);
        for (String row : rows) {
            // Each row holds the outbound leg, then the return leg with the airports swapped, then
            // the price.
            assertTrue(row, row.matches(String.format(ROW, "(LHR|LGW|STN)", "(CDG|ORY)") + String.format(ROW, "(CDG|ORY)", "(LHR|LGW|STN)") + "\\$.*"));
        }
    }

    @Test
    public void directOnlyAndAnExcludedAirlineHideResultsUntilTheFiltersAreCleared() throws Exception {
        ItineraryResultsActivity results = awaitComplete(search("LHR", "JFK", day(32), null));
        List<String> all = rows(results);

        results.findViewById(R.id.search_results_filter_button).performClick();
        // The filter screen is started for a result, with request code 0.
        ShadowActivity.IntentForResult started = shadowOf(results).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        TabbedFilterActivity filters = Robolectric.buildActivity(TabbedFilterActivity.class, started.intent).setup().get();
        TabHost tabs = (TabHost) filters.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("stops");
        ListView stops = (ListView) filters.getSupportFragmentManager().findFragmentByTag("stops").getView().findViewById(android.R.id.list);
        // Rows 1 and 2 of the stops list are toggled, which leaves only direct results, as the
        // asserts below check.
        shadowOf(stops).performItemClick(1);
        shadowOf(stops).performItemClick(2);
        tabs.setCurrentTabByTag("airline");
        ListView airlines = (ListView) filters.getSupportFragmentManager().findFragmentByTag("airline").getView().findViewById(android.R.id.list);
        // Every airline row mentioning Albion Airways is toggled, which excludes that airline.
        for (int i = 0; i < airlines.getAdapter().getCount(); i++) {
            if (texts(airlines.getAdapter().getView(i, null, airlines)).contains("Albion Airways")) {
                shadowOf(airlines).performItemClick(i);
            }
        }
        filters.onBackPressed();
        assertTrue(filters.isFinishing());
        // The two activities are built separately, so the filter screen's result is handed to the
        // results screen here.
        shadowOf(results).receiveResult(started.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        // The hidden-by-filters footer appears once the filters apply.
        until(() -> results.resultsList.getFooterViewsCount() > 0);

        List<String> shown = rows(results);
        assertTrue(shown.size() > 0 && shown.size() < all.size());
        for (String row : shown) {
            // With direct only and Albion excluded, each remaining row is a direct Liberty
            // Atlantic flight.
            assertTrue(row, row.contains("Direct | Liberty Atlantic"));
        }
        String hiddenRow = hidden(results);
        // The footer mentions how many rows the filters hide; for example, 12 rows with 3 shown
        // must mention 9.
        assertTrue(hiddenRow, hiddenRow.contains(String.valueOf(all.size() - shown.size())));

        // The "hidden by filters" row clears them.
        ListView list = results.resultsList;
        // Clicking the footer clears the filters, restoring every row and removing the footer.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        until(() -> rows(results).equals(all));
        assertEquals(all, rows(results));
        assertEquals(0, results.resultsList.getFooterViewsCount());
    }

    @Test
    public void favouriteToggleAddsTheSearchAndShareSendsTheTaggedResultsLink() throws Exception {
        ItineraryResultsActivity results = awaitComplete(search("LHR", "CDG", day(33), null));
        MenuBuilder menu = new MenuBuilder(results);
        results.onCreateOptionsMenu(menu);

        assertEquals(results.getString(R.string.favourite_add_to_favourites), menu.findItem(R.id.menuitem_new_search).getTitle());
        // Toggling the item adds the search and switches the title to remove-from-favourites.
        menu.performIdentifierAction(R.id.menuitem_new_search, 0);
        assertTrue(RecentSearches.getFavourites().contains(results.search));
        assertEquals(results.getString(R.string.favourite_remove_from_favourites), menu.findItem(R.id.menuitem_new_search).getTitle());

        results.onOptionsItemSelected(menu.findItem(R.id.menuitem_share));
        Intent send = sent(results);
        String link = results.resultsFilter.getSearchResult().getMetadata().getDeepLinkUrl();
        assertTrue(link, link.startsWith("http://www.exampletravel.example/transport/flights/lhr/cdg/"));
        // The shared text carries the link's part before '?' followed by fixed passenger, cabin
        // and tracking parameters; the link must contain a '?'.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .contains(link.substring(0, link.indexOf('?')) + "?adults=1&children=0&infants=0&cabinclass=economy&utm_source=email_app&utm_medium=e-mail&utm_campaign=android"));
    }

    @Test
    public void expiredResultsOfferARefreshThatRunsTheSearchAgain() throws Exception {
        ActivityController<ItineraryResultsActivity> controller = search("LGW", "MAD", day(34), null);
        ItineraryResultsActivity results = awaitComplete(controller);
        // Counts the search requests so far, to show later that the refresh searched again.
        int searches = searchRequests();

        // The results' time runs out while the screen is in the background.
        SearchResultStoreHolder.getStore().setTimestamp(results.searchMetaData.getExecutionUuid(), new Date());
        // Pausing and resuming makes the screen check its results' age again.
        controller.pause().resume();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(results.getString(R.string.searchresults_refresh_oldresults), shadowOf(expired).getTitle().toString());

        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent refresh = shadowOf(results).getNextStartedActivity();
        assertEquals(ItineraryResultsActivity.class.getName(), refresh.getComponent().getClassName());
        // The refresh starts a new results screen with `FLAG_ACTIVITY_CLEAR_TOP`, replacing the
        // old one on the stack.
        assertTrue((refresh.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ItineraryResultsActivity again = awaitComplete(Robolectric.buildActivity(ItineraryResultsActivity.class, refresh).setup());
        assertTrue(searchRequests() > searches);
        // The refreshed search lists the same rows.
        assertEquals(rows(results), rows(again));
    }

    @Test
    public void rotatingOrGoingBackBeforeTheSearchServiceConnects() throws Exception {
        // Started as the expired results' Refresh starts it: with the search and no execution yet.
        Intent refresh = searchIntent("LHR", "JFK", day(31), null);
        // Without execution metadata, the screen must start the search itself once its service
        // connects.
        refresh.removeExtra("EXTRA_SEARCH_EXECUTION_METADATA");
        // The app's service has not connected yet.
        Context app = RuntimeEnvironment.getApplication();
        // Binding to the app's service then never connects, so the screen stays waiting.
        shadowOf((Application) app).declareComponentUnbindable(new ComponentName(app, SkyscannerService.class));

        // The first screen saves its state as rotation would. Each screen gets its own copy of the
        // intent.
        Robolectric.buildActivity(ItineraryResultsActivity.class, new Intent(refresh)).setup().saveInstanceState(new Bundle());
        ItineraryResultsActivity results = Robolectric.buildActivity(ItineraryResultsActivity.class, new Intent(refresh)).setup().get();
        // Going back before the connection exists must still finish the screen.
        results.onBackPressed();
        assertTrue(results.isFinishing());
    }

    @Test
    public void serverErrorShowsItsDialogAndAnEmptyAnswerTheNoResultsRow() throws Exception {
        // The next server answer is an HTTP 500.
        Host.server().failNext(500);
        // `awaitComplete` returns as soon as the connection has died, so it returns for a failed
        // search too.
        ItineraryResultsActivity failed = awaitComplete(search("MAN", "CDG", day(36), null));
        until(() -> shownDialog(failed) != null);
        AlertDialog dialog = shownDialog(failed);
        assertNotNull(dialog);
        assertEquals(failed.getString(R.string.application_servererror_message),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        // A failed search lists nothing.
        assertEquals(0, failed.resultsAdapter.getCount());

        // The next answer is empty, so the search completes without itineraries.
        Host.server().emptyNext();
        ItineraryResultsActivity empty = awaitComplete(search("MAN", "CDG", day(37), null));
        View noResults = empty.findViewById(R.id.list_empty_view);
        until(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals(0, empty.resultsAdapter.getCount());
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertTrue(texts(noResults).contains(empty.getString(R.string.searchresults_noresults)));
        // An empty answer shows the no-results view and no dialog.
        assertEquals(null, shownDialog(empty));
    }

}
