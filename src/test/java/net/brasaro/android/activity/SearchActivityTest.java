/*
 * Tests the app's start. The launcher activity must finish and hand off to the home form, which
 * then shows its default or restored search. startApp is the shared entry used by the other
 * activity tests. It first calls Host's server and app-service setup, then builds the launcher
 * from the package's launch intent. It follows the intent the launcher starts, builds the form,
 * and idles the main looper so work posted at start-up has run before anything is checked.
 */
package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import net.brasaro.android.Host;
import net.brasaro.android.LocaleAwareFormatter;
import net.brasaro.android.R;
import net.brasaro.android.api.model.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The app's start, from the launcher to the home form. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Starts the launcher as Android does and follows the intent it starts to the home form. */
    public static ActivityController<RealSearchActivity> startApp() {
        Host.server();
        Host.provideAppService();
        Application app = RuntimeEnvironment.getApplication();
        // Uses the intent Android would use from the home screen, so the manifest's launcher entry
        // is exercised too.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SearchActivity launcher = Robolectric.buildActivity(SearchActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The launcher must finish itself and target RealSearchActivity. Otherwise the back stack
        // would keep it, or start the wrong screen.
        assertTrue(launcher.isFinishing());
        assertEquals(RealSearchActivity.class.getName(), next.getComponent().getClassName());
        // setup drives create, start and resume, and the idle runs anything those steps posted.
        ActivityController<RealSearchActivity> home = Robolectric.buildActivity(RealSearchActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static String text(RealSearchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void freshStartShowsDefaultSearch() {
        RealSearchActivity home = startApp().get();
        // With no location known, the origin is the place for the locale's default id, and the
        // destination is Place.getCurrent(), labelled "Everywhere".
        Place origin = Place.findById(LocaleAwareFormatter.getDefaultPlaceId());
        assertNotNull(origin);
        assertEquals(origin, home.search.getFrom());
        assertEquals(Place.getCurrent(), home.search.getTo());
        assertTrue(text(home, R.id.search_from_airport).startsWith(origin.name));
        assertEquals("Everywhere", text(home, R.id.search_to_airport));
    }

    @Test
    public void knownLocationGivesNearestOrigin() {
        Application app = RuntimeEnvironment.getApplication();
        // Coarse permission must be granted, or the form cannot read the last known network
        // location set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location nearMadrid = new Location(LocationManager.NETWORK_PROVIDER);
        nearMadrid.setLatitude(40.47);
        nearMadrid.setLongitude(-3.55);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, nearMadrid);
        RealSearchActivity home = startApp().get();
        // The origin is the airport nearest the given coordinates, which the test expects to be
        // Madrid's.
        assertEquals("MAD", home.search.getFrom().getCode());
    }

    @Test
    public void secondStartRestoresLastSearch() {
        ActivityController<RealSearchActivity> first = startApp();
        // The destination cell starts a picker. Its result is delivered directly, as if the user
        // chose the place.
        first.get().findViewById(R.id.search_to_airport_cell).performClick();
        Intent picker = shadowOf(first.get()).getNextStartedActivity();
        shadowOf(first.get()).receiveResult(picker, RealSearchActivity.RESULT_OK,
                new Intent().putExtra("EXTRA_PLACE_ID", 1008L));
        // The saved Bundle is never passed to the second start, so the restored destination must
        // come from state the form persists elsewhere when stopped.
        first.pause().stop().saveInstanceState(new Bundle());

        RealSearchActivity again = startApp().get();
        assertEquals("CDG", again.search.getTo().getCode());
    }
}
