/*
 * Tests the widget's trampoline activity. It takes a search from its intent, starts the screen for
 * that search's stage, forwards the result, and finishes. One table of three cases drives the
 * test. A country destination with a month window opens route browse, an airport with a month
 * window opens the calendar, and an airport with an exact day opens itinerary results. For each
 * case the started screen, the forwarded search, the forward-result flag and the top search of
 * `MultiWindowStack` are checked.
 */
package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Date;

import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner.FlexibleWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.MultiWindowStack;

/** The widget's trampoline: a search in, the screen its stage names out, pushed as the top window. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteSearchActivityTest {

    /**
     * A one-way search from LHR to the given place code, with only the departure date varying
     * between cases.
     */
    private static Search search(String to, FlexibleDateSkyscanner departure) {
        Search search = new Search();
        search.setFrom(Place.findByCode("LHR"));
        search.setTo(Place.findByCode(to));
        search.setRoundTrip(false);
        search.setDepartureDate(departure);
        return search;
    }

    @Test
    public void opensTheScreenOfTheSearchStageAndFinishes() {
        // The app is started first, and its controller is not used afterwards.
        SearchActivityTest.startApp();
        Date month = DestinationBrowseActivityTest.month(1);
        Object[][] cases = {
                {search("ES", new FlexibleDateSkyscanner(month, FlexibleWindow.WindowMonth)), DestinationBrowseActivity.class},
                {search("BCN", new FlexibleDateSkyscanner(month, FlexibleWindow.WindowMonth)), CalendarBrowseActivity.class},
                {search("BCN", new FlexibleDateSkyscanner(month)), ItineraryResultsActivity.class}};
        for (Object[] c : cases) {
            // The component is named by package and class name, as a widget's intent would name
            // it.
            Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("net.brasaro.android", ExecuteSearchActivity.class.getName())
                    .putExtra("EXTRA_SEARCH_PARAMETERS", (Search) c[0]).putExtra("EXTRA_TRIGGERED_FROM_WIDGET_RESULT", 1);
            Activity trampoline = Robolectric.buildActivity(ExecuteSearchActivity.class, intent).setup().get();
            assertTrue(trampoline.isFinishing());
            Intent started = shadowOf(trampoline).getNextStartedActivity();
            // The stage decides the screen: ES gives browse, BCN with a month window gives the
            // calendar, and BCN on a single day gives results.
            assertEquals(((Class<?>) c[1]).getName(), started.getComponent().getClassName());
            assertEquals(c[0], started.getSerializableExtra("EXTRA_SEARCH_PARAMETERS"));
            // The started screen must pass its result back past the finished trampoline.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
            // Each case pushes its search, so the top search after each case is that case's own.
            assertEquals(c[0], MultiWindowStack.getInstance().getTopSearch());
        }
    }
}
