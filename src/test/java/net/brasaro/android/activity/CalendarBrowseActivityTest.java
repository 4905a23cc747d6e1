package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.android.ui.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.BrowseRoute;
import net.brasaro.android.ui.timeline.Timeline;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Calendar (timeline) browse: reached from the route browse of an airport-to-country search. */
@RunWith(RobolectricTestRunner.class)
public class CalendarBrowseActivityTest {

    private static HorizontalListView days(View view) {
        if (view instanceof HorizontalListView) {
            return (HorizontalListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            HorizontalListView found = days(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger taps the day bar shown at this place of the timeline (each starts on the 1st of its month). */
    private static Date tap(Timeline timeline, int shown) {
        HorizontalListView days = days(timeline);
        View day = days.getChildAt(shown);
        float x = day.getLeft() + day.getWidth() / 2f;
        float y = day.getTop() + day.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        days.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return timeline.getSelectedDate();
    }

    private static String iso(Date day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(day);
    }

    /** The server's price for the day pair: its return quote for both days, else both legs' one-way quotes. */
    private static double serverPrice(JSONArray quotes, String out, String in) throws Exception {
        double outOnly = 0;
        double inOnly = 0;
        for (int i = 0; i < quotes.length(); i++) {
            JSONObject quote = quotes.getJSONObject(i);
            boolean outDay = quote.optString("Outbound_DepartureDate").startsWith(out);
            boolean inDay = quote.optString("Inbound_DepartureDate").startsWith(in);
            if (outDay && inDay) {
                return quote.getDouble("Price");
            } else if (outDay && !quote.has("Inbound_DepartureDate")) {
                outOnly = quote.getDouble("Price");
            } else if (inDay && !quote.has("Outbound_DepartureDate")) {
                inOnly = quote.getDouble("Price");
            }
        }
        return outOnly + inOnly;
    }

    @Test
    public void flexibleDatesShowEachDaysPriceAndADayPairOpensItsResults() throws Exception {
        DestinationBrowseActivity airports = DestinationBrowseActivityTest.browse(DestinationBrowseActivityTest.search(
                1001L, new Intent().putExtra("EXTRA_COUNTRY_ID", 2L), false, false));
        int barcelona = 0;
        while (!"BCN".equals(((BrowseRoute) airports.adapter.getItem(barcelona)).getDestination().getCode())) {
            barcelona++;
        }
        shadowOf((ListView) airports.findViewById(android.R.id.list)).performItemClick(barcelona);
        Intent next = shadowOf(airports).getNextStartedActivityForResult().intent;
        assertEquals(CalendarBrowseActivity.class.getName(), next.getComponent().getClassName());

        CalendarBrowseActivity calendar = Robolectric.buildActivity(CalendarBrowseActivity.class, next).setup().visible().get();
        String months = "/calendar/LHR/BCN/" + iso(DestinationBrowseActivityTest.month(1)).substring(0, 7) + "/"
                + iso(DestinationBrowseActivityTest.month(2)).substring(0, 7) + "?";
        for (int i = 0; i < 100 && DestinationBrowseActivityTest.asked(months) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        Date out = tap(calendar.departureTimeline, 3);
        Date in = tap(calendar.returnTimeline, 2);
        assertEquals(iso(DestinationBrowseActivityTest.month(1)).substring(0, 8) + "04", iso(out));
        assertEquals(iso(DestinationBrowseActivityTest.month(2)).substring(0, 8) + "03", iso(in));

        JSONArray quotes = DestinationBrowseActivityTest.serverAnswer(DestinationBrowseActivityTest.asked(months))
                .getJSONArray("Quotes");
        double price = calendar.departureTimeline.getSelectedPrice() + calendar.returnTimeline.getSelectedPrice();
        assertEquals(serverPrice(quotes, iso(out), iso(in)), price, 0.001);
        View summary = calendar.findViewById(R.id.timeline_summary);
        assertEquals(LocaleAwareFormatter.formatPrice((float) price, true, true, calendar),
                ((TextView) summary.findViewById(R.id.timeline_summary_price)).getText().toString());

        summary.findViewById(R.id.timeline_summary_price).performClick();
        Intent results = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ItineraryResultsActivity.class.getName(), results.getComponent().getClassName());
        Search search = (Search) results.getSerializableExtra("EXTRA_SEARCH_PARAMETERS");
        assertEquals(Search.Stage.Itinerary, search.getCurrentStage());
        assertEquals(out, search.getDepartureDate().getDate());
        assertEquals(in, search.getReturnDate().getDate());
        assertTrue(results.hasExtra("EXTRA_SEARCH_EXECUTION_METADATA"));
    }
}
