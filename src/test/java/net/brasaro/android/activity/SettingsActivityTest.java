/*
 * Tests each setting by following it end to end. A test starts the home form with a network
 * location near London, opens settings from the form's menu, and picks an option from that row's
 * dialog. Closing settings returns its result to the form. Each test then checks where the change
 * shows: server requests, the results screen, the place picker's rows, or the form's labels. The
 * helpers mimic Android's activity order for results with explicit pause, stop, restart and resume
 * calls. tap keeps real-time gaps between clicks for the form's click gate. Network-bound steps
 * poll with a main-looper idle, at most 100 times, and stop early once the expected text or
 * request appears. Settings changed by a test are reset in finally so later tests in the JVM start
 * from the defaults.
 */
package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.brasaro.android.AppSettings;
import net.brasaro.android.Host;
import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;
import net.brasaro.android.RecentPlaces;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.activity.calendar.CalendarDatePickerActivity;
import net.brasaro.android.api.model.Place;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, each change followed from the home form to where it shows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void currencyChangeRepricesTheNextSearch() throws Exception {
        // The current currency is kept so the finally block can restore it whether or not the test
        // passes.
        String before = LocaleAwareFormatter.getCurrencyCode();
        LocaleAwareFormatter.setCurrencyCode("USD");
        try {
            ActivityController<RealSearchActivity> form = startForm();
            SettingsActivity settings = openSettings(form);
            // The currency dialog's items follow settings.getCurrencies(), so the index of "EUR"
            // in that list is the item to click.
            choose(settings, R.id.settings_item_currency, settings.getCurrencies().indexOf("EUR"));
            closeSettings(form, settings);

            List<String> sent = search(form.get(), Host.server());
            // The price request sent to the server must carry the new currency as a path segment.
            assertTrue(sent.toString(), sent.toString().contains("/EUR/"));
            String results = text(startNext(form.get()));
            // The results screen must show both the currency label and the euro sign.
            assertTrue(results, results.contains("Price (EUR)") && results.contains("\u20ac"));
        } finally {
            LocaleAwareFormatter.setCurrencyCode(before);
        }
    }

    @Test
    public void languageChangeRebuildsPlaceNames() throws Exception {
        try {
            ActivityController<RealSearchActivity> form = startForm();
            // Row 0 is the nearest airport to the London location, and its name is checked in
            // English first.
            pickNearbyOrigin(form, 0);
            assertTrue(text(form.get()).contains("London"));
            SettingsActivity settings = openSettings(form);
            choose(settings, R.id.settings_item_language, settings.getLanguages().indexOf("es"));
            // The language change lands asynchronously. This polls up to 100 times, 50 ms apart,
            // until the code reads "es".
            for (int i = 0; i < 100 && !"es".equals(LocaleAwareFormatter.getLanguageCode()); i++) {
                Thread.sleep(50);
                idle();
            }
            closeSettings(form, settings);

            // The form restarts itself in the new language.
            Activity restarted = startNext(form.get());
            assertTrue(text(restarted), text(restarted.findViewById(R.id.search_from_airport)).contains("Londres"));
        } finally {
            // Resetting the language and clearing the place cache keeps Spanish names from leaking
            // into later tests.
            LocaleAwareFormatter.setLanguageCode("en");
            Place.clearCache2();
        }
    }

    @Test
    public void distanceUnitChangesNearbyDistances() throws Exception {
        try {
            ActivityController<RealSearchActivity> form = startForm();
            // Item 1 of the distance unit dialog switches the picker's distances from " km" to "
            // miles".
            assertTrue(nearbyRows(form.get()).contains(" km"));
            SettingsActivity settings = openSettings(form);
            choose(settings, R.id.settings_item_distance_unit, 1);
            closeSettings(form, settings);

            String rows = nearbyRows(form.get());
            assertTrue(rows, rows.contains(" miles") && !rows.contains(" km"));
        } finally {
            AppSettings.getRefreshedInstance().setDistanceUnit(0);
        }
    }

    @Test
    public void datePickerStyleChangesWhichPickerOpens() throws Exception {
        try {
            // Forces item 0 first so the calendar picker is the known starting point.
            AppSettings.getRefreshedInstance().setDatePicker(0);
            ActivityController<RealSearchActivity> form = startForm();
            tap();
            // A tap precedes each click so the form's gate accepts it.
            form.get().onClickDepartDate(null);
            assertEquals(CalendarDatePickerActivity.class.getName(), shadowOf(form.get()).getNextStartedActivity().getComponent().getClassName());
            SettingsActivity settings = openSettings(form);
            // Item 1 switches to the spinner date picker.
            choose(settings, R.id.settings_item_date_picker, 1);
            closeSettings(form, settings);

            tap();
            form.get().onClickDepartDate(null);
            assertEquals(SpinnerDatePickerActivity.class.getName(), shadowOf(form.get()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppSettings.getRefreshedInstance().setDatePicker(0);
        }
    }

    @Test
    public void clearHistoryEmptiesRecentsAndRecentPlacesAndResetsTheForm() throws Exception {
        ActivityController<RealSearchActivity> form = startForm();
        // Row 3 of the nearby list is expected to be Manchester. Taking it records a recent place,
        // and the search below records a recent search.
        pickNearbyOrigin(form, 3);
        assertTrue(text(form.get()), text(form.get().findViewById(R.id.search_from_airport)).startsWith("Manchester"));
        search(form.get(), Host.server());
        assertTrue(!RecentSearches.getStore().isEmpty() && !new RecentPlaces(form.get()).getPlaces().isEmpty());
        SettingsActivity settings = openSettings(form);
        settings.findViewById(R.id.settings_clear_history).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(RecentSearches.getStore().isEmpty());
        // Only the lowest bit of the result code is checked after clearing.
        assertEquals(1, shadowOf(settings).getResultCode() & 1);
        closeSettings(form, settings);
        // The form is back to the default search: from the nearest airport.
        assertTrue(text(form.get().findViewById(R.id.search_from_airport)).startsWith("London"));
        assertTrue(new RecentPlaces(form.get()).getPlaces().isEmpty());
    }

    /** The launcher's path to the home form, with the device's network location near London. */
    static ActivityController<RealSearchActivity> startForm() {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        // The London fix is set before startApp, so the form's first location read sees it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        return SearchActivityTest.startApp();
    }

    /** Opens the origin picker and takes one of its rows (nearby airports, nearest first). */
    static void pickNearbyOrigin(ActivityController<RealSearchActivity> form, int row) throws InterruptedException {
        tap();
        form.get().onClickFromAirport(null);
        // The form is stopped as if the picker covers it. returnTo then restarts it, delivering
        // the row as request 1's result.
        form.pause().stop();
        DestinationSearchActivity picker = Robolectric.buildActivity(DestinationSearchActivity.class,
                shadowOf(form.get()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // The row view, position and id are all taken from the index, so the picker sees a plain
        // list-item click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        returnTo(form, 1, picker);
    }

    /**
     * The form is not paused and no result is returned. Only the picker's row texts are read, one
     * row per line.
     */
    private static String nearbyRows(RealSearchActivity form) throws InterruptedException {
        tap();
        form.onClickFromAirport(null);
        DestinationSearchActivity picker = Robolectric.buildActivity(DestinationSearchActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            rows.append(text(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return rows.toString();
    }

    /** The form's options menu item, as the user opens settings; the form is in the background meanwhile. */
    static SettingsActivity openSettings(ActivityController<RealSearchActivity> form) {
        shadowOf(form.get()).clickMenuItem(R.id.search_menuitem_settings);
        // Settings is started for a result, so the intent comes from the for-result record.
        Intent intent = shadowOf(form.get()).getNextStartedActivityForResult().intent;
        form.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static void choose(SettingsActivity settings, int row, int index) {
        settings.findViewById(row).performClick();
        // Clicking the row opens a list dialog, and the item at index is chosen as a user would.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /** Back from settings: the form comes to the front again and gets its result. */
    private static void closeSettings(ActivityController<RealSearchActivity> form, SettingsActivity settings) {
        settings.onBackPressed();
        // Request 8 is the code this test uses for the settings result.
        returnTo(form, 8, settings);
    }

    /** What Android does when a screen started for a result finishes: restart the caller, deliver, resume. */
    static void returnTo(ActivityController<? extends Activity> caller, int request, Activity finished) {
        // The order of restart, result, then resume matches Android's, so the form sees the result
        // before it resumes.
        caller.restart();
        shadowOf(caller.get()).callOnActivityResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        caller.resume();
        idle();
    }

    /** Presses Search and waits for the browse request it sends to the server; returns that server's new requests. */
    static List<String> search(RealSearchActivity form, LocalServer server) throws InterruptedException {
        // Counting existing requests first lets the search return only the requests this press
        // caused.
        int from = server.requests().size();
        tap();
        form.onClickSearch(null);
        // Polls up to 100 times, 100 ms apart (about 10 s), until a new request path contains
        // "/browse/". If none appears, whatever arrived is returned and the caller's assertion
        // fails.
        for (int i = 0; i < 100 && !server.requests().subList(from, server.requests().size()).toString().contains("/browse/"); i++) {
            Thread.sleep(100);
            idle();
        }
        return server.requests().subList(from, server.requests().size());
    }

    /** Starts the screen the activity started and lets its network work finish. */
    static Activity startNext(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The target class is loaded from the intent's component name, so any started screen can
        // be built.
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // Waits until some text on the screen contains a digit, such as a price. The "(?s)" flag
        // lets the match span the newline-separated texts.
        for (int i = 0; i < 100 && !text(next).matches("(?s).*\\d.*"); i++) {
            Thread.sleep(100);
            idle();
        }
        return next;
    }

    /**
     * The time of the last accepted tap, shared by every helper in this class.
     */
    private static long lastTap;

    /** The form takes one tap per 2 s of real time (its click gate), as a person's taps come. */
    static void tap() throws InterruptedException {
        // Sleeps only for what remains of the 2.1 s gap. For example, with the last tap at 1000
        // and now at 2500, it sleeps 600 ms. With no earlier tap, the value is negative and there
        // is no wait.
        Thread.sleep(Math.max(0, lastTap + 2100 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
    }

    static void idle() {
        // Runs everything queued on the main looper, including work posted from network callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /**
     * Collects text depth-first: each TextView contributes its text and a newline, groups join
     * their children, and other views contribute nothing.
     */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
