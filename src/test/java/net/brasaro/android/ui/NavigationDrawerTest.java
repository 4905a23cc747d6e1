/*
 * Drives the home screen's navigation drawer under Robolectric. choose opens the drawer through
 * the action bar's home item, lets settle draw frames so the drawer slides, taps the item with a
 * given title and returns the screen that tap started. One test checks each drawer item's target,
 * and checks that settings is started for a result with request code 8. Another builds each drawer
 * screen directly and checks that it resumes with a drawer list of its own. The last test reaches
 * settings through the options menu instead of the drawer.
 */
package net.brasaro.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.time.Duration;

import net.brasaro.android.R;
import net.brasaro.android.activity.FavouriteSearchListActivity;
import net.brasaro.android.activity.InformationActivity;
import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.activity.RecentSearchListActivity;
import net.brasaro.android.activity.SearchActivityTest;
import net.brasaro.android.activity.SettingsActivity;
import net.brasaro.android.activity.social.SocialLoginChoiceActivity;
import net.brasaro.android.activity.social.SocialManageAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.DrawerMenuAdapter;

/** The home form's drawer and the screens its items start; the settings menu item. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /** Lets the drawer slide: a second of frames drawn as the device's display would. */
    private static void settle(Activity activity) {
        // Drawing into a 1x1 bitmap is enough to run each view's draw pass. The drawer's slide
        // advances in computeScroll, which drawing calls, so idling the clock alone would leave
        // the drawer where it was.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each is 960 ms of main-looper time, counted on Robolectric's paused
        // clock rather than in real time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Opens the drawer with the action bar's home button and taps the item with the given title. */
    private static Intent choose(RealSearchActivity home, int title) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // An item with android.R.id.home stands for the home button. The activity is expected to
        // toggle the drawer, which the assert after settling checks.
        home.onOptionsItemSelected(new ActionMenuItem(home, 0, android.R.id.home, 0, 0, ""));
        settle(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView menu = (ListView) home.findViewById(R.id.drawer_menu_list);
        DrawerMenuAdapter adapter = (DrawerMenuAdapter) menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // There is no break, so every entry whose title matches is clicked. performItemClick
            // passes null for the view, so the click listener must not need it, and the position
            // doubles as the id.
            if (adapter.getItemAt(i).titleRes == title) {
                menu.performItemClick(null, i, i);
            }
        }
        settle(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Returns the oldest intent home started that has not been taken yet. Each call takes it
        // off the queue, so each choose sees only its own tap.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        RealSearchActivity home = SearchActivityTest.startApp().get();
        assertEquals(FavouriteSearchListActivity.class.getName(), choose(home, R.string.menu_favourites).getComponent().getClassName());
        assertEquals(RecentSearchListActivity.class.getName(), choose(home, R.string.menu_recents).getComponent().getClassName());
        assertEquals(InformationActivity.class.getName(), choose(home, R.string.menu_about).getComponent().getClassName());
        // The plain intent this returns is not used here; the request code is only on the
        // for-result record read next.
        choose(home, R.string.menu_settings);
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The drawer item and the options menu item in the last test must both start settings with
        // this same request code.
        assertEquals(8, settings.requestCode);
        // Starting these screens leaves home running rather than finishing it.
        assertFalse(home.isFinishing());
    }

    @Test
    public void drawerScreensStartWithTheirDrawer() {
        RealSearchActivity home = SearchActivityTest.startApp().get();
        Class<?>[] screens = {FavouriteSearchListActivity.class, RecentSearchListActivity.class, SettingsActivity.class,
                InformationActivity.class, SocialLoginChoiceActivity.class, SocialManageAccountActivity.class};
        for (Class<?> screen : screens) {
            // Each screen is built on its own with an intent from home, not reached through the
            // drawer; setup takes it through create, start and resume.
            Activity started = Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent(home, screen)).setup().get();
            settle(started);
            // The simple name is the failure message, so a failing screen is named in the output.
            assertEquals(screen.getSimpleName(), Stage.RESUMED,
                    ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(started));
            assertTrue(started.findViewById(R.id.drawer_menu_list) != null);
        }
    }

    @Test
    public void settingsMenuItemStartsSettings() {
        RealSearchActivity home = SearchActivityTest.startApp().get();
        // An empty ActionBarSherlock menu that onCreateOptionsMenu fills, so the settings item can
        // be found by its id and passed back as if it were tapped.
        MenuBuilder menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        home.onOptionsItemSelected(menu.findItem(R.id.search_menuitem_settings));
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(8, settings.requestCode);
    }
}
