/*
 * Robolectric tests of the home search form. They start the app from its launcher and follow the
 * launcher's started intent to the form. Each picker is opened for a result with `tap` and handed
 * back with `backToForm`. The tests check what the form shows, what survives leaving and
 * restarting the app, and what the search intent carries. Every test must call `startApp` first,
 * because the helpers share the form controller, the last picker's intent and controller, and the
 * time of the last tap. Settings changed through `AppSettings` or `LocaleSettings` stay in force
 * for later tests in the same JVM, so tests that change them set them back.
 */
package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.android.dateFormatter.DateFormatType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.brasaro.android.AppSettings;
import net.brasaro.android.Host;
import net.brasaro.android.R;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.activity.calendar.CalendarDatePickerActivity;
import net.brasaro.android.activity.calendar.CalendarMonthGridCellView;
import net.brasaro.android.activity.calendar.CalendarMonthGridView;
import net.brasaro.android.api.LocaleSettings;
import net.brasaro.android.api.SearchEngine;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner.FlexibleWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The home search form and its pickers, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RealSearchActivityTest {
    /**
     * Drives the form's lifecycle; `startApp` replaces it, so it always refers to the newest form.
     */
    private ActivityController<RealSearchActivity> formController;
    private RealSearchActivity form;
    /**
     * The intent the form started for its result; `backToForm` passes it back so the form can
     * match the result to its request code.
     */
    private Intent pickerIntent;
    /**
     * Set by `tap` so `backToForm` can pause, stop and destroy the picker in step with the form.
     */
    private ActivityController<? extends Activity> pickerController;
    /**
     * Wall-clock time of the last tap in milliseconds; 0 means the next tap needs no wait.
     */
    private long lastTap;

    /** Starts the app from its launcher and follows it to the form. */
    private void startApp() {
        // Both are called before any activity is built; the tests later read the requests this
        // server has received.
        Host.server();
        Host.provideAppService();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // `setup` takes the launcher through create, start and resume, and the launcher then
        // starts the form.
        Activity launcher = Robolectric.buildActivity(SearchActivity.class, launch).setup().get();
        // The form is built from the intent the launcher started, so it gets whatever extras the
        // launcher put on it.
        formController = Robolectric.buildActivity(RealSearchActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        form = formController.get();
        // A new form has seen no taps, so the first `tap` does not sleep.
        lastTap = 0;
    }

    /** The user leaves the app (Android saves the form's state), and starts it again. */
    private void leaveAndStartAgain() {
        // The saved `Bundle` is dropped and not handed to the new form, so anything the form shows
        // afterwards must come from storage kept outside the instance state.
        formController.pause().stop().saveInstanceState(new Bundle()).destroy();
        startApp();
    }

    /** Taps a form cell: the form goes to the background under the picker it started for a result. */
    private <T extends Activity> T tap(int cellId, Class<T> picker, int requestCode) throws InterruptedException {
        // Example: the last tap at 10,000 ms and now 11,000 ms gives a wait of 1,100 ms. When
        // `lastTap` is 0 the wait is far below zero, so no sleep happens.
        long wait = lastTap + 2100 - System.currentTimeMillis(); // the form ignores taps less than 2 s apart
        if (wait > 0) {
            Thread.sleep(wait);
        }
        form.findViewById(cellId).performClick();
        lastTap = System.currentTimeMillis();
        // Takes the recorded start for a result; if the click started nothing this is null and the
        // next line throws.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        pickerIntent = started.intent;
        // The form goes to the background before the picker is built, so both are never resumed
        // together.
        formController.pause().stop();
        ActivityController<T> controller = Robolectric.buildActivity(picker, started.intent).setup();
        pickerController = controller;
        return controller.get();
    }

    /** The picker has finished: its result goes back to the form, which comes to the front again. */
    private void backToForm(Activity picker) {
        // Only a picker that finished itself (done, cancel or a row pick) may be returned from.
        assertTrue(picker.isFinishing());
        pickerController.pause();
        // The result is delivered after `restart` and before `resume`, the order in which Android
        // gives a returning activity its result.
        formController.restart();
        shadowOf(form).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        formController.resume();
        // The picker is stopped and destroyed only once the form is back in front.
        pickerController.stop().destroy();
        // Runs work posted while handling the result, so the form's labels are updated before the
        // test reads them.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        // Non-breaking spaces become plain spaces and the text is trimmed, so assertions can
        // compare against plain literals.
        return ((TextView) form.findViewById(id)).getText().toString().replace('\u00a0', ' ').trim();
    }

    private static void done(Activity picker) {
        picker.findViewById(R.id.menu_done).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Starting from the 1st keeps `add` from clamping a long month onto a short one before the day
     * is set. Example: on 31 January, day(1, 10) goes to 1 January, then 1 February, then 10
     * February. The time of day is kept from now, and `Calendar` is lenient, so a day past the
     * month's end rolls into the next month.
     */
    private static Date day(int monthsAhead, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthsAhead);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    private String shown(FlexibleDateSkyscanner date) {
        // Formats a date just as the form labels it, falling back to the "any day" string, so
        // expected and shown texts match.
        return date.formatWithFallback(form, R.string.searchscreen_date_anyday, DateFormatType.DateFormatTypeEEEddMMMyyyy).trim();
    }

    private static ListView typeIn(DestinationSearchActivity picker, String text) {
        ((EditText) picker.findViewById(R.id.destination_search_box)).setText(text);
        return (ListView) picker.findViewById(android.R.id.list);
    }

    private static Place row(ListView list, int position) {
        return (Place) list.getItemAtPosition(position);
    }

    @Test
    public void placePickerFindsTypedNamesLocallyAndByAutosuggestAndOffersRecentsAndEverywhere() throws Exception {
        startApp();

        // A code only the autosuggest service matches: nothing local, then the server's answer.
        DestinationSearchActivity picker = tap(R.id.search_from_airport_cell, DestinationSearchActivity.class, 1);
        ListView list = typeIn(picker, "BC");
        // Immediately after typing, nothing local matches and the autosuggest answer has not
        // arrived yet.
        assertEquals(0, list.getAdapter().getCount());
        // Polls for up to 100 × 100 ms = 10 s, idling the main looper each time so the server's
        // answer reaches the list.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The request path carries the market and language, here US and en.
        assertTrue(Host.server().requests().contains("GET /dataservices/geo/v1.0/autosuggest/US/en/BC"));
        assertEquals("BCN", row(list, 0).getCode());
        // Picks the first suggestion; the form must then show its full airport name.
        shadowOf(list).performItemClick(0);
        backToForm(picker);
        assertEquals("Barcelona El Prat (BCN)", text(R.id.search_from_airport));

        // A name found in the local place table at once: the city with its airport under it.
        picker = tap(R.id.search_from_airport_cell, DestinationSearchActivity.class, 1);
        list = typeIn(picker, "Edin");
        // Local matches appear without waiting: the city row first, then its airport.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("EDIN", row(list, 0).getCode());
        assertEquals("EDI", row(list, 1).getCode());
        shadowOf(list).performItemClick(0);
        backToForm(picker);
        assertEquals("Edinburgh", text(R.id.search_from_airport));

        // The destination picker lists Everywhere, then the places picked before, newest first.
        picker = tap(R.id.search_to_airport_cell, DestinationSearchActivity.class, 2);
        list = (ListView) picker.findViewById(android.R.id.list);
        assertEquals(17, row(list, 0).getNodeType());
        assertEquals("EDIN", row(list, 1).getCode());
        assertEquals("BCN", row(list, 2).getCode());
        // Row 2 is BCN, the older of the two recent picks.
        shadowOf(list).performItemClick(2);
        backToForm(picker);
        assertEquals("Barcelona El Prat (BCN)", text(R.id.search_to_airport));

        picker = tap(R.id.search_to_airport_cell, DestinationSearchActivity.class, 2);
        // Row 0 is the Everywhere entry.
        shadowOf((ListView) picker.findViewById(android.R.id.list)).performItemClick(0);
        backToForm(picker);
        assertEquals(form.getString(R.string.destination_everywhere), text(R.id.search_to_airport));

        // After a restart, the origin and destination are still the last places picked.
        leaveAndStartAgain();
        assertEquals("Edinburgh", text(R.id.search_from_airport));
        assertEquals(form.getString(R.string.destination_everywhere), text(R.id.search_to_airport));
    }

    /** Scrolls the calendar picker's months as a finger would until the given day's cell shows; returns that cell. */
    private static CalendarMonthGridCellView cell(CalendarDatePickerActivity picker, Date date) {
        ListView months = (ListView) picker.findViewById(android.R.id.list);
        Calendar wanted = Calendar.getInstance();
        wanted.setTime(date);
        for (int scrolls = 0; scrolls < 30; scrolls++) {
            for (int m = 0; m < months.getChildCount(); m++) {
                CalendarMonthGridView month = (CalendarMonthGridView) months.getChildAt(m);
                // Each month view keeps its day grid as its last child.
                GridView days = (GridView) month.getChildAt(month.getChildCount() - 1);
                for (int i = 0; i < days.getChildCount(); i++) {
                    CalendarMonthGridCellView cell = (CalendarMonthGridCellView) days.getChildAt(i);
                    // Day, month and year must all match, which rules out cells of a neighbouring
                    // month shown in the same grid. The cell's top in list coordinates must not be
                    // negative, so a cell scrolled above the list's top is skipped.
                    if (cell.getDay() == wanted.get(Calendar.DAY_OF_MONTH) && cell.getMonth() == wanted.get(Calendar.MONTH)
                            && cell.getYear() == wanted.get(Calendar.YEAR) && cell.getTop() + month.getTop() >= 0) {
                        return cell;
                    }
                }
            }
            // Scrolls by half the list's height; after 30 scrolls without a match the lookup
            // fails.
            months.scrollListBy(months.getHeight() / 2);
        }
        throw new AssertionError("no cell for " + date);
    }

    /** Taps a day cell of the calendar picker. */
    private static void tapDay(CalendarDatePickerActivity picker, Date date) {
        CalendarMonthGridCellView cell = cell(picker, date);
        GridView days = (GridView) cell.getParent();
        int position = days.getPositionForView(cell);
        // Goes through the grid's item-click path, as a real tap on the cell would.
        days.performItemClick(cell, position, days.getItemIdAtPosition(position));
        // Moves the looper clock 300 ms ahead so that work the picker posts with a delay runs.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void datesComeFromTheCalendarOrTheSpinnerAsSetForReturnAndOneWayTrips() throws Exception {
        // 0 makes the date cells open the calendar picker and 1 opens the spinner picker, as the
        // taps below expect.
        AppSettings.getRefreshedInstance().setDatePicker(0);
        startApp();
        // The 10th of next month, so the calendar needs at least one scroll.
        Date departure = day(1, 10);
        Date returnMonth = day(2, 1);

        // Calendar, departure: a day of next month.
        CalendarDatePickerActivity calendar = tap(R.id.search_depart_date_cell, CalendarDatePickerActivity.class, 3);
        tapDay(calendar, departure);
        backToForm(calendar);
        assertEquals(shown(new FlexibleDateSkyscanner(departure)), text(R.id.search_depart_date));

        // Calendar, return: the month button of the month after gives that whole month.
        calendar = tap(R.id.search_return_date_cell, CalendarDatePickerActivity.class, 4);
        ((CalendarMonthGridView) ((View) cell(calendar, returnMonth).getParent()).getParent()).applyPadding().performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        backToForm(calendar);
        assertEquals(shown(new FlexibleDateSkyscanner(returnMonth, FlexibleWindow.WindowMonth)), text(R.id.search_return_date));

        // Spinner, one way: the return cell empties; two days later by the day wheel's arrow.
        AppSettings.getRefreshedInstance().setDatePicker(1);
        // Switches the trip to one way, which disables and clears the return cell.
        form.findViewById(R.id.search_return_toggle).performClick();
        assertFalse(form.findViewById(R.id.search_return_date_cell).isEnabled());
        assertEquals("", text(R.id.search_return_date));
        SpinnerDatePickerActivity spinner = tap(R.id.search_depart_date_cell, SpinnerDatePickerActivity.class, 3);
        // Each tap on the day wheel's down arrow moves the date one day later, so two taps turn
        // the 10th into the 12th.
        spinner.findViewById(R.id.day_picker_arrow_down).performClick();
        spinner.findViewById(R.id.day_picker_arrow_down).performClick();
        done(spinner);
        backToForm(spinner);
        assertEquals(shown(new FlexibleDateSkyscanner(day(1, 12))), text(R.id.search_depart_date));
        // Set back because app settings outlive this test.
        AppSettings.getRefreshedInstance().setDatePicker(0);
    }

    private void tapSearch() {
        ArrayList<View> buttons = new ArrayList<View>();
        // The button is found by its label text, and the first view with that text is clicked.
        form.getWindow().getDecorView().findViewsWithText(buttons, form.getString(R.string.search_button_search), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void passengersCabinAndDirectOnlyAreKeptBySecondStartAndSearchOpensTheResults() throws Exception {
        AppSettings.getRefreshedInstance().setDatePicker(0);
        startApp();
        // Airport codes typed in, and tomorrow by the calendar's quick pick.
        DestinationSearchActivity places = tap(R.id.search_from_airport_cell, DestinationSearchActivity.class, 1);
        // Typing the airport code makes row 0 that airport.
        shadowOf(typeIn(places, "LHR")).performItemClick(0);
        backToForm(places);
        places = tap(R.id.search_to_airport_cell, DestinationSearchActivity.class, 2);
        shadowOf(typeIn(places, "BCN")).performItemClick(0);
        backToForm(places);
        CalendarDatePickerActivity calendar = tap(R.id.search_depart_date_cell, CalendarDatePickerActivity.class, 3);
        View tomorrow = calendar.findViewById(R.id.date_picker_button_2);
        // Down and up touch events at the button's centre, since this quick-pick button reacts to
        // touches rather than to `performClick`.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            tomorrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, tomorrow.getWidth() / 2f, tomorrow.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        backToForm(calendar);
        assertEquals("London Heathrow (LHR)", text(R.id.search_from_airport));
        assertEquals("Barcelona El Prat (BCN)", text(R.id.search_to_airport));
        // On the last day of a month, day + 1 rolls into the next month through the lenient
        // `Calendar`.
        FlexibleDateSkyscanner departure = new FlexibleDateSkyscanner(day(0, Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 1));
        assertEquals(shown(departure), text(R.id.search_depart_date));

        // A return on any day allows Economy only; a one-way trip on a day allows every class.
        ClassSelectorActivity cabins = tap(R.id.search_cabin_class_cell, ClassSelectorActivity.class, 9);
        ListView rows = (ListView) cabins.findViewById(android.R.id.list);
        // One footer row follows the cabin rows.
        assertEquals(1, rows.getFooterViewsCount());
        assertTrue(rows.getAdapter().isEnabled(0));
        // Rows 1 to 3 are disabled for a return trip with a flexible date; only row 0 can be
        // picked.
        assertFalse(rows.getAdapter().isEnabled(1) || rows.getAdapter().isEnabled(2) || rows.getAdapter().isEnabled(3));
        // Cancel finishes the picker without changing the cabin.
        cabins.findViewById(R.id.menu_cancel).performClick();
        backToForm(cabins);
        // Turns the trip into one way, which makes the other cabins selectable.
        form.findViewById(R.id.search_return_toggle).performClick();
        cabins = tap(R.id.search_cabin_class_cell, ClassSelectorActivity.class, 9);
        rows = (ListView) cabins.findViewById(android.R.id.list);
        assertTrue(rows.getAdapter().isEnabled(2));
        shadowOf(rows).performItemClick(2);
        backToForm(cabins);
        assertEquals(form.getString(R.string.cabin_class_business), text(R.id.search_cabin_class_choice));

        // Each infant needs an adult: 3 infants with 2 adults are refused, 1 is taken.
        PassengerPickerActivity passengers = tap(R.id.search_passengers_cell, PassengerPickerActivity.class, 5);
        // The adult arrow raises the count from its starting value to the 2 asserted after the
        // restart.
        passengers.findViewById(R.id.passenger_picker_adults).findViewById(R.id.passenger_picker_arrow_down).performClick();
        View infants = passengers.findViewById(R.id.passenger_picker_infants);
        // Three infants against two adults breaks the one-infant-per-adult rule.
        for (int i = 0; i < 3; i++) {
            infants.findViewById(R.id.passenger_picker_arrow_down).performClick();
        }
        done(passengers);
        // The picker refuses to finish and shows its dialog instead.
        assertFalse(passengers.isFinishing());
        assertEquals(passengers.getString(R.string.passenger_selection_moreAdultsRequired_title),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Two taps on the up arrow lower the infants from 3 to 1, which two adults allow.
        infants.findViewById(R.id.passenger_picker_arrow_up).performClick();
        infants.findViewById(R.id.passenger_picker_arrow_up).performClick();
        done(passengers);
        backToForm(passengers);

        form.findViewById(R.id.search_direct_flights_only).performClick();
        // Every choice made above must survive leaving and restarting the app.
        leaveAndStartAgain();
        assertEquals("London Heathrow (LHR)", text(R.id.search_from_airport));
        assertEquals("Barcelona El Prat (BCN)", text(R.id.search_to_airport));
        assertEquals(shown(departure), text(R.id.search_depart_date));
        assertFalse(((CheckBox) form.findViewById(R.id.search_return_toggle)).isChecked());
        assertEquals(form.getString(R.string.cabin_class_business), text(R.id.search_cabin_class_choice));
        assertEquals("2×", text(R.id.passengers_summary_adults_count));
        assertEquals("1×", text(R.id.passengers_summary_infants_count));
        assertTrue(((CheckBox) form.findViewById(R.id.search_direct_flights_only)).isChecked());

        tapSearch();
        // Search starts the results screen with the search as a serializable extra.
        Intent results = shadowOf(form).getNextStartedActivity();
        assertEquals(ItineraryResultsActivity.class.getName(), results.getComponent().getClassName());
        Search search = (Search) results.getSerializableExtra("EXTRA_SEARCH_PARAMETERS");
        assertEquals("LHR", search.getFrom().getCode());
        assertEquals(Search.CabinClass.Business, search.getCabinClass());
        assertEquals(2, search.getPassengers().getAdults());
        assertEquals(1, search.getPassengers().getInfants());
        assertTrue(search.isDirectFlightsOnly());
        // The started search is also stored as the latest recent search.
        assertEquals(search, RecentSearches.getStore().getLastSearch());
        boolean posted = false;
        // The route request goes out in the background; this polls for up to 10 s.
        for (int i = 0; i < 100 && !posted; i++) {
            Thread.sleep(100);
            posted = Host.server().requests().toString().contains("POST /routedate/v2.0");
        }
        assertTrue(posted);
        release(results);
    }

    /** The results screen would own the started search; the engine outlives this test, so it is dropped here. */
    static void release(Intent results) {
        // The execution metadata extra carries the UUID under which the engine tracks the started
        // search.
        SearchEngine.SearchExecutionMetaData started = (SearchEngine.SearchExecutionMetaData) results.getSerializableExtra("EXTRA_SEARCH_EXECUTION_METADATA");
        SearchEngine.getInstance(RuntimeEnvironment.getApplication()).releaseExecution(started.getExecutionUuid());
    }

    @Test
    public void searchWithoutAPlaceShowsTheDialogAndStartsNothing() {
        // No location fix and a billing country the place data lacks: nothing fills the origin.
        String country = LocaleSettings.getCountryCode();
        LocaleSettings.setBillingCountry("IT");
        try {
            startApp();
            // With no origin, the form's origin label is empty.
            assertEquals("", text(R.id.search_from_airport));

            tapSearch();
            // Search starts no activity and shows the missing-place dialog instead.
            assertNull(shadowOf(form).getNextStartedActivity());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(form.getString(R.string.searchscreen_search_missingdestination_title), shadowOf(dialog).getTitle().toString());
        } finally {
            LocaleSettings.setBillingCountry(country); // the settings outlive the test in this JVM
        }
    }
}
