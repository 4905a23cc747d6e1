/*
 * Checks the home-screen widget end to end under Robolectric. Before each test, a widget is placed
 * through WidgetHost, the service is sent a create command with a month-wide Heathrow to Barcelona
 * search, and the test waits until the third result row shows a price. The tests then click widget
 * views or fire alarms and broadcasts, with WidgetHost.deliver passing the resulting broadcasts
 * and service commands on. They check the server's request log, the widget's texts, the screens
 * opened and the widget data the app saves. opened follows a widget intent through
 * ExecuteSearchActivity, and stored reads the saved data back.
 */
package net.brasaro.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Calendar;

import net.brasaro.android.Host;
import net.brasaro.android.R;
import net.brasaro.android.activity.CalendarBrowseActivity;
import net.brasaro.android.activity.ExecuteSearchActivity;
import net.brasaro.android.activity.ItineraryResultsActivity;
import net.brasaro.android.activity.SearchActivity;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.service.SkyscannerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.ObjectSerializer;

/** The widget as the launcher shows it, driven by the provider's broadcasts and the service's commands. */
@RunWith(RobolectricTestRunner.class)
public class SkyscannerAppWidgetProviderTest {
    /**
     * Created anew for each test by placeWidget; its constructor clears the widget manager and
     * search engine singletons left by earlier tests.
     */
    private WidgetHost host;
    /**
     * The id Robolectric's widget manager bound for this test's widget.
     */
    private int widgetId;

    /** A widget configured with London Heathrow to Barcelona, two months ahead, as the configuration screen sends it. */
    @Before
    public void placeWidget() {
        // Called first so the server whose requests() the tests read is in place before the first
        // search.
        Host.server();
        host = new WidgetHost();
        widgetId = host.place();
        Calendar month = Calendar.getInstance();
        // Calendar.add rolls over the year, so a run in November searches January of the next
        // year.
        month.add(Calendar.MONTH, 2);
        Search search = new Search();
        search.setFrom(Place.findById(1001));
        search.setTo(Place.findById(1006));
        search.setDepartureDate(new FlexibleDateSkyscanner(month.getTime(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth));
        search.setReturnDate(new FlexibleDateSkyscanner(month.getTime(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth));
        // startService only queues the command. waitFor's calls to WidgetHost.deliver hand it to
        // the service controller.
        host.app.startService(new Intent(host.app, SkyscannerService.class).setAction("ACTION_APP_WIDGET_CREATE")
                .putExtra("EXTRA_APP_WIDGET_ID", widgetId).putExtra("EXTRA_APP_WIDGET_SEARCH", search));
        // text gives "" while a view is hidden, so a non-empty third price is taken as the sign
        // that results are shown.
        host.waitFor(() -> host.text(widgetId, R.id.widget_result_price_c).length() > 0);
    }

    private long calendarSearches() {
        // Counts every request whose path names the LHR to BCN calendar, over the whole server
        // log, so tests compare counts taken before and after an action.
        return Host.server().requests().stream().filter(r -> r.contains("/calendar/LHR/BCN/")).count();
    }

    @Test
    public void refreshButtonAndDailyAlarmRunTheSearchAgain() {
        long before = calendarSearches();
        host.click(widgetId, R.id.widget_refresh_button);
        // Waiting for both conditions keeps the old price, still shown before the new search
        // returns, from passing the check.
        host.waitFor(() -> calendarSearches() > before && host.text(widgetId, R.id.widget_result_price_c).length() > 0);
        long refreshed = calendarSearches();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        // Picks the alarm whose pending intent carries the refresh-all action; get() throws if no
        // such alarm was scheduled.
        ShadowAlarmManager.ScheduledAlarm daily = alarms.getScheduledAlarms().stream()
                .filter(a -> "ACTION_APP_WIDGET_REFRESH_ALL".equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, so the alarm repeats once a day.
        assertEquals(24 * 60 * 60 * 1000, daily.interval);
        // fireAlarm sends the alarm's pending intent, and waitFor's deliveries pass the refresh on
        // to the provider and the service.
        alarms.fireAlarm(daily);
        host.waitFor(() -> calendarSearches() > refreshed && host.text(widgetId, R.id.widget_result_price_c).length() > 0);
    }

    @Test
    public void aRouteWithNoResultsShowsTheAlternativeFoundAndSaysWhich() {
        Host.server().emptyNext();
        // emptyNext is set just before the refresh, so it affects that search rather than the one
        // placeWidget already ran.
        host.click(widgetId, R.id.widget_refresh_button);
        String alternative = host.app.getString(R.string.widget_result_no_results_alternative_destinations);
        host.waitFor(() -> alternative.equals(host.text(widgetId, R.id.widget_alert_a)) && host.text(widgetId, R.id.widget_result_price_c).length() > 0);
        // The destination was widened to the country (Spain); the message takes the first row's place.
        assertTrue(Host.server().requests().stream().anyMatch(r -> r.contains("/destinations/LHR/ES/")));
        // text gives "" for a hidden row, so row a is hidden or blank while the alert stands in
        // its place.
        assertEquals("", host.text(widgetId, R.id.widget_result_price_a));
        // The header still names the airport chosen, not the country that was searched.
        assertEquals("Barcelona El Prat", host.text(widgetId, R.id.widget_search_data_to));
    }

    @Test
    public void resultRowsAndViewAllOpenTheirSearchAndTheLogoOpensTheApp() {
        host.click(widgetId, R.id.widget_result_layout_b);
        Search row = (Search) opened(ItineraryResultsActivity.class).getSerializableExtra("EXTRA_SEARCH_PARAMETERS");
        assertEquals("LHR", row.getFrom().getCode());
        // A row opens a single-day search, unlike view all's month-wide search below.
        assertEquals(FlexibleDateSkyscanner.FlexibleWindow.WindowDay, row.getDepartureDate().getWindow());
        // The row's dates: "6 Feb - 18 Feb" for a search leaving 2027-02-06.
        int day = Integer.parseInt(row.getDepartureDate().toIsoString().substring(8, 10));
        assertTrue(host.text(widgetId, R.id.widget_result_label_b).startsWith(day + " "));

        host.click(widgetId, R.id.widget_view_all_button);
        Search all = (Search) opened(CalendarBrowseActivity.class).getSerializableExtra("EXTRA_SEARCH_PARAMETERS");
        assertEquals("BCN", all.getTo().getCode());
        assertEquals(FlexibleDateSkyscanner.FlexibleWindow.WindowMonth, all.getDepartureDate().getWindow());

        host.click(widgetId, R.id.widget_logo);
        // The logo starts the app directly, without passing through ExecuteSearchActivity as the
        // other clicks do.
        assertEquals(SearchActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The widget's intent opens ExecuteSearchActivity, which opens the screen for the search it carries. */
    private Intent opened(Class<?> screen) {
        // Takes the oldest activity intent the application started, so each call sees the intent
        // from the next click.
        Intent widgetIntent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ExecuteSearchActivity.class.getName(), widgetIntent.getComponent().getClassName());
        // Running ExecuteSearchActivity through setup is what makes it start the screen that is
        // checked next.
        ExecuteSearchActivity execute = Robolectric.buildActivity(ExecuteSearchActivity.class, widgetIntent).setup().get();
        Intent next = shadowOf(execute).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The search must pass through ExecuteSearchActivity unchanged.
        assertTrue(((Search) next.getSerializableExtra("EXTRA_SEARCH_PARAMETERS")).isEqualTo((Search) widgetIntent.getSerializableExtra("EXTRA_SEARCH_PARAMETERS")));
        return next;
    }

    /** The widgets' searches as the app stores them. */
    private WidgetManager.PersistedData stored() throws Exception {
        // Reads what the app saved under WidgetManagerData; openFileInput throws if the file was
        // never written.
        return (WidgetManager.PersistedData) ObjectSerializer.readObject(host.app.openFileInput("WidgetManagerData"));
    }

    @Test
    public void deletingTheWidgetDropsItsStoredSearchAndTheIdleServiceStops() throws Exception {
        assertEquals("BCN", stored().getWidget(widgetId).getSearch().getTo().getCode());
        // Sent explicitly to the provider. deliver invokes the provider directly when Robolectric
        // finds no receiver for the intent.
        host.broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(host.app, SkyscannerAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        assertNull(stored().getWidget(widgetId));

        // The service is still running right after the delete and has stopped itself once 30 s of
        // looper time have passed. This bounds the delay without fixing its exact length.
        assertFalse(shadowOf(host.service.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }
}
