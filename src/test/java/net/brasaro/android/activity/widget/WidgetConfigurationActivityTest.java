/*
 * Drives the widget configuration screen under Robolectric and checks that its preview reaches the
 * placed widget. Setup places a widget through WidgetHost and opens WidgetConfigurationActivity
 * with the configure action and that widget's id. It then fills origin, destination and both dates
 * by clicking each cell and answering the activity that click starts. Both tests compare the
 * preview's result text with what the widget shows after the update button is pressed. Results
 * arrive asynchronously, so every check waits through host.waitFor.
 */
package net.brasaro.android.activity.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import java.util.Calendar;

import net.brasaro.android.Host;
import net.brasaro.android.R;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.widget.SkyscannerAppWidgetProvider;
import net.brasaro.android.widget.WidgetHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher places a widget and opens its configuration screen; the screen's choice reaches the widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationActivityTest {
    private WidgetHost host;
    /**
     * Id returned by host.place(); update() requires the screen's result intent to carry it back
     * unchanged.
     */
    private int widgetId;
    private WidgetConfigurationActivity screen;
    private FlexibleDateSkyscanner month;

    /** London Heathrow to Barcelona, leaving and returning two months ahead, chosen through the screen's pickers. */
    @Before
    public void configureRouteWithMonthDates() {
        // Called first and only for its effect, before the WidgetHost and the app service are set
        // up; its return value is not used here.
        Host.server();
        host = new WidgetHost();
        Host.provideAppService();
        widgetId = host.place();
        // setup() drives the activity through create, start and resume, so the cells exist before
        // pick() clicks them.
        screen = Robolectric.buildActivity(WidgetConfigurationActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(host.app, WidgetConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        Calendar inTwoMonths = Calendar.getInstance();
        inTwoMonths.add(Calendar.MONTH, 2);
        // One value serves as both the departure and the return date, so both date cells on the
        // widget must show the same text.
        month = new FlexibleDateSkyscanner(inTwoMonths.getTime(), FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);
        // Place 1001 is London Heathrow and 1006 is Barcelona El Prat, which the update test
        // asserts by name.
        pick(R.id.search_from_airport_cell, new Intent().putExtra("EXTRA_PLACE_ID", 1001L));
        pick(R.id.search_to_airport_cell, new Intent().putExtra("EXTRA_PLACE_ID", 1006L));
        pick(R.id.search_depart_date_cell, new Intent().putExtra("EXTRA_CHOSEN_DATE", month));
        pick(R.id.search_return_date_cell, new Intent().putExtra("EXTRA_CHOSEN_DATE", month));
        // Price cell c is the third result, so once it has text the preview holds three results
        // and the tests can read them.
        host.waitFor(() -> WidgetHost.text(preview(), R.id.widget_result_price_c).length() > 0);
    }

    /**
     * Each click must start exactly one activity for result; if the click starts none,
     * getNextStartedActivityForResult gives null and the test fails here.
     */
    private void pick(int cell, Intent result) {
        screen.findViewById(cell).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    private View preview() {
        return screen.findViewById(R.id.widget_configuration_interface);
    }

    /**
     * A configure screen must return RESULT_OK with the same widget id and finish; otherwise the
     * launcher would not keep the widget.
     */
    private void update() {
        screen.findViewById(R.id.update_widget_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(screen.isFinishing());
    }

    /**
     * Keeps only digits and dots, e.g. "€1,234.50" becomes "1234.50", giving 1234.5. Empty text
     * throws NumberFormatException.
     */
    private static double price(View root, int id) {
        return Double.parseDouble(WidgetHost.text(root, id).replaceAll("[^0-9.]", ""));
    }

    @Test
    public void updateShowsTheRouteDatesAndTheThreeCheapestResultsOnTheWidget() {
        // Captured before the update so the widget can be checked against exactly the previewed
        // results and their order.
        String previewed = WidgetHost.results(preview());
        assertTrue(price(preview(), R.id.widget_result_price_a) <= price(preview(), R.id.widget_result_price_b));
        assertTrue(price(preview(), R.id.widget_result_price_b) <= price(preview(), R.id.widget_result_price_c));

        update();
        // The widget is redrawn asynchronously after the screen finishes, so this waits for its
        // results rather than reading them at once.
        host.waitFor(() -> host.results(widgetId).equals(previewed));
        assertEquals("London Heathrow", host.text(widgetId, R.id.widget_search_data_from));
        assertEquals("Barcelona El Prat", host.text(widgetId, R.id.widget_search_data_to));
        assertEquals(month.formatDisplay(host.app), host.text(widgetId, R.id.widget_date_from));
        assertEquals(month.formatDisplay(host.app), host.text(widgetId, R.id.widget_date_to));
        assertEquals(host.app.getString(R.string.widget_refresh_time_less_than_hour), host.text(widgetId, R.id.time_since_last_refresh));
    }

    @Test
    public void aResultHiddenInThePreviewStaysOffTheWidgetUntilItsFiltersAreCleared() {
        String all = WidgetHost.results(preview());
        String cheapest = WidgetHost.text(preview(), R.id.widget_result_label_a);
        // Removing result a must refill the preview from the remaining results. The wait requires
        // the cheapest label to be gone and slots a and c to have text again.
        screen.findViewById(R.id.widget_result_remove_a).performClick();
        host.waitFor(() -> !WidgetHost.results(preview()).contains(cheapest) && WidgetHost.text(preview(), R.id.widget_result_price_a).length() > 0
                && WidgetHost.text(preview(), R.id.widget_result_price_c).length() > 0);
        String filtered = WidgetHost.results(preview());

        update();
        host.waitFor(() -> host.results(widgetId).equals(filtered));
        assertFalse(host.results(widgetId).contains(cheapest));

        // Clearing filters goes as a broadcast to the widget provider for this widget id, not
        // through the screen, which has already finished.
        host.broadcast(new Intent("ACTION_APP_WIDGET_CLEAR_FILTERS").setClass(host.app, SkyscannerAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        host.waitFor(() -> host.results(widgetId).equals(all));
    }
}
