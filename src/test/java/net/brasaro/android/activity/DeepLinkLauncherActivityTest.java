/*
 * Tests that a view link in the launcher activity's own scheme resolves to that activity, which
 * finishes at once and opens the search form with the link's fields filled in. `open` reads the
 * scheme from the manifest's filter and builds the link from it. It checks that Android would
 * route the link to the launcher, runs the launcher, and then builds the form from the intent the
 * launcher started. `dayOfNextMonth` and `linkDate` build dates in the link's six-digit form,
 * while `text` and `marked` read the form back. Each test checks the filled fields, whether the
 * origin cell is highlighted, and what the form starts next.
 */
package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvito.android.dateFormatter.DateFormatType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.brasaro.android.Host;
import net.brasaro.android.R;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/** Links in the app's search scheme open the search form filled in. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkLauncherActivityTest {

    /** Opens the link as Android does (the manifest's filter picks the activity) and follows it to the form. */
    private static RealSearchActivity open(String query) {
        // The server replacement and the app's service are prepared before either activity is
        // built.
        Host.server();
        Host.provideAppService();
        Context app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, DeepLinkLauncherActivity.class);
        // The scheme comes from the first data scheme of the launcher's first intent filter, so
        // the test follows the manifest instead of a fixed scheme.
        String scheme = shadowOf(app.getPackageManager()).getIntentFiltersForActivity(launcher).get(0).getDataScheme(0);
        // The link has the form scheme + ":search?" + query, so every test only supplies the
        // query's key=value pairs.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + ":search?" + query));
        // This proves that the manifest's filter alone routes the link to the launcher, before the
        // component is set explicitly on the next line.
        assertEquals(DeepLinkLauncherActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(DeepLinkLauncherActivity.class, link.setComponent(launcher)).setup().get();
        // The launcher only hands the link on, so it must already be finishing once setup has run.
        assertTrue(activity.isFinishing());
        Intent form = shadowOf(activity).getNextStartedActivity();
        ShadowChoreographer.setPaused(true); // frames come only as the test's clock moves, so the highlight can be seen
        // The form is built from exactly the intent the launcher started, so any extras the
        // launcher derived from the link reach it unchanged.
        return Robolectric.buildActivity(RealSearchActivity.class, form).setup().get();
    }

    /**
     * Setting day 1 before adding a month keeps the month step from clamping a late day such as
     * the 31st; the requested day is then set in the new month, and the time of day stays the
     * current one.
     */
    private static Date dayOfNextMonth(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /**
     * Two digits each of year, month and day, six digits in all, with an English locale so the
     * digits never depend on the device's locale.
     */
    private static String linkDate(Date date) {
        return new SimpleDateFormat("yyMMdd", Locale.ENGLISH).format(date);
    }

    /**
     * Labels may hold non-breaking spaces and padding, so these are normalised before comparing
     * with plain strings.
     */
    private static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString().replace('\u00a0', ' ').trim();
    }

    /** Whether the origin cell is being highlighted a moment after the form shows. */
    private static boolean marked(Activity form) {
        // Moves the test's clock 100 ms so that, with the choreographer paused in `open`, the
        // frames of any highlight animation get drawn.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A highlighted cell is recognised by its background having become a plain
        // `ColorDrawable`.
        return form.findViewById(R.id.search_from_airport_cell).getBackground() instanceof ColorDrawable;
    }

    @Test
    public void aCompleteLinkFillsTheFormAndStartsTheSearch() {
        // The return day is kept so the expected return-date text can be formatted from it below.
        Date back = dayOfNextMonth(17);
        // A round trip out on the 10th and back on the 17th of next month, with 2 adults, 0
        // children, 1 infant, in business.
        RealSearchActivity form = open("oplace=EDI&iplace=BCN&rtn=yes&odate=" + linkDate(dayOfNextMonth(10)) + "&idate=" + linkDate(back)
                + "&adult=2&child=0&infant=1&cabinclass=business");

        assertEquals("Edinburgh (EDI)", text(form, R.id.search_from_airport));
        assertEquals("Barcelona El Prat (BCN)", text(form, R.id.search_to_airport));
        // The expected text uses the same formatter and fallback string as the form, so weekday
        // and month names follow the test's locale instead of a fixed string.
        assertEquals(new FlexibleDateSkyscanner(back).formatWithFallback(form, R.string.searchscreen_date_anyday,
                DateFormatType.DateFormatTypeEEEddMMMyyyy).trim(), text(form, R.id.search_return_date));
        assertEquals("2×", text(form, R.id.passengers_summary_adults_count));
        assertEquals("1×", text(form, R.id.passengers_summary_infants_count));
        assertEquals(form.getString(R.string.cabin_class_business), text(form, R.id.search_cabin_class_choice));
        // A complete link leaves nothing to point out, so the origin cell is not highlighted.
        assertFalse(marked(form));

        // A complete link also starts the search at once, so the next started screen is the
        // itinerary results.
        Intent results = shadowOf(form).getNextStartedActivity();
        assertEquals(ItineraryResultsActivity.class.getName(), results.getComponent().getClassName());
        Search search = (Search) results.getSerializableExtra("EXTRA_SEARCH_PARAMETERS");
        assertEquals("BCN", search.getTo().getCode());
        assertEquals(Search.CabinClass.Business, search.getCabinClass());
        RealSearchActivityTest.release(results);
    }

    @Test
    public void aDirectOnlyLinkTicksTheBoxAndBrowsesDirectRoutesOnly() throws Exception {
        // A year-and-month date without a day gives a month-wide departure.
        String month = new SimpleDateFormat("yyMM", Locale.ENGLISH).format(dayOfNextMonth(1));
        // The upper-case `OPLACE` key and the extra `associateId` still lead to a search from MAD,
        // as the browse request's path below confirms.
        RealSearchActivity form = open("OPLACE=MAD&iplace=everywhere&rtn=no&odate=" + month + "&adult=3&infant=1&directonly=true&associateId=abc123");

        assertTrue(((CheckBox) form.findViewById(R.id.search_direct_flights_only)).isChecked());
        // Opens the browse screen the form started and waits for its search to come back.
        DestinationBrowseActivityTest.browse(shadowOf(form).getNextStartedActivity());
        // The direct-only flag from the link reaches the server request.
        assertTrue(DestinationBrowseActivityTest.asked("/destinations/MAD/Everywhere/").endsWith("&directonly=true"));
    }

    @Test
    public void aLinkWithAnUnknownPlaceCodeOpensTheFormMarkedAndRunsNothing() {
        // XXX is not a known place, so only the destination can be filled in.
        RealSearchActivity form = open("oplace=XXX&iplace=BCN&rtn=no&odate=" + linkDate(dayOfNextMonth(10)) + "&adult=1");

        assertEquals("Barcelona El Prat (BCN)", text(form, R.id.search_to_airport));
        // The unfilled origin is highlighted, and no search screen is started.
        assertTrue(marked(form));
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
