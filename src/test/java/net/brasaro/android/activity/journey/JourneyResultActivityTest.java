/*
 * Robolectric tests that go from a finished itinerary search into the journey screen. `open` does
 * the same steps each time: it finds a results row by matching its flattened text, taps it, builds
 * `JourneyResultActivity` from the captured start intent, and polls until the agent spinner is
 * visible. From there the tests follow the booking button through the booking-options dialog to a
 * browser intent, to the separate-tickets screen or to an install button. They also check how a
 * filter changes the order of the options, and that sharing before the journey has loaded starts
 * no chooser. The search, wait and text helpers all come from `ItineraryResultsActivityTest`.
 */
package net.brasaro.android.activity.journey;

import static net.brasaro.android.activity.ItineraryResultsActivityTest.awaitComplete;
import static net.brasaro.android.activity.ItineraryResultsActivityTest.day;
import static net.brasaro.android.activity.ItineraryResultsActivityTest.search;
import static net.brasaro.android.activity.ItineraryResultsActivityTest.until;
import static net.brasaro.android.activity.ItineraryResultsActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.brasaro.android.Host;
import net.brasaro.android.R;
import net.brasaro.android.activity.ItineraryResultsActivity;
import net.brasaro.android.activity.ItineraryResultsActivityTest;
import net.brasaro.android.activity.MultipleBookingsActivity;
import net.brasaro.android.activity.filter.TabbedFilterActivity;
import net.brasaro.android.api.model.journeydetails.ItineraryOption;
import net.brasaro.android.bookingapp.BookingAppBanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Journey details, share and booking, from a tapped itinerary of a form search against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class JourneyResultActivityTest {
    /**
     * Row text of a multi-airline itinerary sold through mobile sites. The pipes are escaped
     * because they would otherwise act as regex alternation, and the dollar sign because it would
     * otherwise be an end anchor. `\d+` accepts any whole-number price.
     */
    private static final String SEPARATE = "Multiple airlines \\| \\$\\d+ \\| Mobile site";

    @Before
    public void setUp() {
        // Runs the results tests' own preparation before every test, because the search and wait
        // helpers imported from that class are used here too.
        ItineraryResultsActivityTest.prepare();
    }

    /** Taps a row of the results and waits until the journey screen it starts has its booking options. */
    private static JourneyResultActivity open(ItineraryResultsActivity results, int row) throws InterruptedException {
        ListView list = (ListView) results.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(row);
        // The tapped row starts the journey screen for a result, with request code 1, rather than
        // a plain start.
        ShadowActivity.IntentForResult started = shadowOf(results).getNextStartedActivityForResult();
        assertEquals(JourneyResultActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // Builds the screen from the exact intent the results list sent, so it sees the same
        // extras a device would deliver.
        JourneyResultActivity journey = Robolectric.buildActivity(JourneyResultActivity.class, started.intent).setup().get();
        until(() -> journey.findViewById(R.id.booking_agent_spinner).getVisibility() == View.VISIBLE);
        return journey;
    }

    private static int rowWith(ItineraryResultsActivity results, String pattern) {
        ListView list = (ListView) results.findViewById(android.R.id.list);
        // Footer rows come after the item rows in the adapter's count, so subtracting them keeps a
        // footer from ever being matched. The loop returns -1 when no item row matches.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // `String.matches` needs the whole string to match, so the pattern is wrapped in `.*`
            // to allow a match anywhere in the row. For example, the pattern `Direct \| X` matches
            // a row reading `07:00 | Direct | X | $400`.
            if (texts(list.getAdapter().getView(i, null, list)).matches(".*" + pattern + ".*")) {
                return i;
            }
        }
        return -1;
    }

    /** Results of the first day (from 40 days ahead) with such an itinerary from London to Madrid. */
    private static ItineraryResultsActivity separateTickets() throws InterruptedException {
        // Tries days 40 to 79 in turn, 40 searches in all. Each search is awaited to completion
        // before its rows are checked.
        for (int day = 40; day < 80; day++) {
            ItineraryResultsActivity results = awaitComplete(search("LOND", "MADR", day(day), null));
            if (rowWith(results, SEPARATE) >= 0) {
                return results;
            }
        }
        throw new AssertionError("no separate-tickets itinerary in 40 days");
    }

    @Test
    public void tappedItineraryShowsSegmentsAndAgentsAndBooksByTheAgentsLinkOrBySeparateTickets() throws Exception {
        // Day 38 is the one day the first and second tests use for this route.
        ItineraryResultsActivity results = awaitComplete(search("LHR", "JFK", day(38), null));

        // A direct flight: its segment, the agents selling it, and Book opens the agent's site.
        JourneyResultActivity journey = open(results, rowWith(results, "Direct \\| Albion Airways"));
        String details = texts(journey.findViewById(R.id.journey_result_details));
        // The segment reads from airport, departure time, to airport, then carrier and flight
        // number, then a fixed duration. The `.*` gaps allow other fields in between.
        assertTrue(details, details.matches(".*London Heathrow \\(LHR\\) \\| \\d\\d:\\d\\d \\| New York John F\\. Kennedy \\(JFK\\) \\|.* Albion Airways AW\\d+ \\| 7h 40m.*"));
        Spinner agents = (Spinner) journey.findViewById(R.id.booking_agent_spinner);
        // At least two agents must be listed, so the selected one is a real choice between agents.
        assertTrue(agents.getAdapter().getCount() >= 2);
        // The selected row's first ` | `-separated field is the agent's name, which is checked
        // again in the booking dialog.
        String agent = texts(agents.getSelectedView()).split(" \\| ")[0];
        journey.findViewById(R.id.journey_results_share_button).performClick();
        String shared = ItineraryResultsActivityTest.sent(journey).getStringExtra(Intent.EXTRA_TEXT);
        // `(?s)` lets `.*` cross the line breaks in the shared text. The link must carry the
        // currency and the email-campaign tracking parameters.
        assertTrue(shared, shared.matches("(?s).*Albion Airways \\| AW\\d+.*http://www\\.exampletravel\\.example/book/\\w+/AW\\d+-\\d{8}\\?"
                + "currency=USD&utm_source=email_app&utm_medium=e-mail&utm_campaign=android.*"));
        journey.findViewById(R.id.journey_results__booking_button).performClick();
        Intent book = shadowOf(journey).getNextStartedActivity();
        assertEquals(BookingOptionsDialogActivity.class.getName(), book.getComponent().getClassName());
        Activity options = Robolectric.buildActivity(BookingOptionsDialogActivity.class, book).setup().get();
        // A dialog that finishes itself during setup has already opened the site on its own. In
        // both cases the next activity started from the dialog must be the browser view checked
        // below.
        if (!options.isFinishing()) {
            // The agent can also be phoned, so the dialog offers both ways.
            assertTrue(texts(options.getWindow().getDecorView()).contains(agent));
            options.findViewById(R.id.book_by_browser).performClick();
        }
        Intent browser = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().matches("http://www\\.exampletravel\\.example/book/\\w+/AW\\d+-\\d{8}\\?.*"));

        // A journey on two airlines whose cheapest option is separate tickets (mobile-site airlines, no single-ticket
        // agent cheaper): one booking per airline.
        results = separateTickets();
        // `separateTickets` guarantees the row exists, so `rowWith` cannot return -1 here.
        journey = open(results, rowWith(results, SEPARATE));
        View label = journey.findViewById(R.id.multiple_bookings_required_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        journey.findViewById(R.id.journey_results__booking_button).performClick();
        ShadowActivity.IntentForResult multi = shadowOf(journey).getNextStartedActivityForResult();
        assertEquals(MultipleBookingsActivity.class.getName(), multi.intent.getComponent().getClassName());
        // Separate tickets are started for a result with request code 12, unlike the single-agent
        // dialog, which is a plain start.
        assertEquals(12, multi.requestCode);
        MultipleBookingsActivity tickets = Robolectric.buildActivity(MultipleBookingsActivity.class, multi.intent).setup().get();
        ViewGroup listed = (ViewGroup) tickets.findViewById(R.id.multiple_bookings_options);
        // One listed booking per airline, so two airlines give two children.
        assertEquals(2, listed.getChildCount());
        String both = texts(listed);
        assertTrue(both, both.contains("Albion Airways") && both.matches(".*(Seine Aviation|Liberty Atlantic|Meseta Air).*"));
    }

    @Test
    public void bookingWithACarrierThatHasAnAppOffersItsInstallButton() throws Exception {
        ItineraryResultsActivity results = awaitComplete(search("LHR", "JFK", day(38), null));
        JourneyResultActivity journey = open(results, rowWith(results, "Direct \\| Albion Airways"));
        Spinner agents = (Spinner) journey.findViewById(R.id.booking_agent_spinner);
        // Walks from the last index to the first, so when several agents match, the lowest-indexed
        // one is the selection left in place.
        for (int i = agents.getAdapter().getCount() - 1; i >= 0; i--) {
            if (texts(agents.getAdapter().getView(i, null, agents)).startsWith("Albion Airways |")) {
                agents.setSelection(i);
            }
        }
        // The new selection is polled for instead of assumed, because the spinner may apply it on
        // a later main-looper pass.
        until(() -> texts(agents.getSelectedView()).startsWith("Albion Airways |"));

        journey.findViewById(R.id.journey_results__booking_button).performClick();
        Intent book = shadowOf(journey).getNextStartedActivity();
        // The banner travels in the booking intent. It is polled until ready before the dialog is
        // built, so the dialog has the app's details to show.
        BookingAppBanner banner = book.getParcelableExtra("EXTRA_BOOKING_APP");
        until(banner::isReady);
        Activity options = Robolectric.buildActivity(BookingOptionsDialogActivity.class, book).setup().get();
        assertEquals("Albion Airways", ((TextView) options.findViewById(R.id.booking_name)).getText().toString());
        TextView install = (TextView) options.findViewById(R.id.booking_install_button);
        // The label is accepted whether it is set as text or as a hint.
        CharSequence shown = install.getText().length() > 0 ? install.getText() : install.getHint();
        assertEquals(options.getString(R.string.journey_install), String.valueOf(shown));
        install.performClick();
        // Tapping install must open the app-store listing for an app whose package id starts with
        // the prefix shown.
        assertTrue(shadowOf(options).getNextStartedActivity().getDataString().startsWith("market://details?id=example.app."));
    }

    @Test
    public void withMobileSitesOnlyTheJourneyListsTheMobileSiteOptionsFirst() throws Exception {
        // The first day (from 40 days ahead) whose direct Liberty Atlantic flight has a cheapest option without a
        // mobile site: the server lists that option first.
        for (int day = 40; day < 60; day++) {
            // Each day gets a fresh search, and the mobile filter is applied to it before any row
            // is looked at.
            ItineraryResultsActivity results = awaitComplete(search("LHR", "JFK", day(day), null));
            results.findViewById(R.id.search_results_filter_button).performClick();
            ShadowActivity.IntentForResult started = shadowOf(results).getNextStartedActivityForResult();
            TabbedFilterActivity filters = Robolectric.buildActivity(TabbedFilterActivity.class, started.intent).setup().get();
            ((TabHost) filters.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mobile");
            filters.getSupportFragmentManager().findFragmentByTag("mobile").getView().findViewById(R.id.mobile_optimised_row_layout).performClick();
            // Going back is what sets the filter screen's result. That result is then handed to
            // the results screen as Android would deliver it.
            filters.onBackPressed();
            shadowOf(results).receiveResult(started.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());

            int row = rowWith(results, "Direct \\| Liberty Atlantic");
            if (row < 0) {
                // Days with no direct row for that carrier are skipped, not failed.
                continue;
            }
            List<ItineraryOption> options = open(results, row).currentResult.getItineraryOptions();
            // Finds the cheapest option by total price. The check only applies when that option
            // cannot be booked by all its agents; in that case the first option listed must be
            // bookable by all of them.
            if (!Collections.min(options, Comparator.comparingDouble(ItineraryOption::getTotalPrice)).allAgentsBookable()) {
                assertTrue(options.get(0).allAgentsBookable());
                return;
            }
        }
        throw new AssertionError("no such flight in 20 days");
    }

    @Test
    public void shareFromTheMenuBeforeTheJourneyHasLoadedSendsNothing() throws Exception {
        ItineraryResultsActivity results = awaitComplete(search("LHR", "JFK", day(38), null));
        // The row is tapped directly rather than through `open`, because the server failure has to
        // be set up before the journey screen is built.
        shadowOf((ListView) results.findViewById(android.R.id.list)).performItemClick(rowWith(results, "Direct \\| Albion Airways"));
        Intent started = shadowOf(results).getNextStartedActivityForResult().intent;
        // The journey's request fails, so no journey arrives while the menu is used.
        Host.server().failNext(500);
        JourneyResultActivity journey = Robolectric.buildActivity(JourneyResultActivity.class, started).setup().get();
        // A bare menu is built and filled by the activity, so the share item can be selected
        // without an action bar.
        MenuBuilder menu = new MenuBuilder(journey);
        journey.onCreateOptionsMenu(menu);
        journey.onOptionsItemSelected(menu.findItem(R.id.menuitem_share));
        // Drains every activity started by the share, and none of them may be a chooser.
        for (Intent next; (next = shadowOf(journey).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, next.getAction());
        }
    }
}
