/*
 * Tests favourites: searches are added from the results screen's menu, listed, reordered by
 * dragging, deleted, and kept across a restart of the app's search store. The test first clears
 * and saves an empty favourites list. It then runs three searches from the home form, adding each
 * one from its results screen, and opens the favourites list. `rows` reads the list's drawn
 * children by their tags, and `drag` sends a long press followed by moves. Reloading through
 * `RecentSearches.init` shows that the order and the deletion were saved.
 */
package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;

import java.util.concurrent.TimeUnit;

import net.brasaro.android.R;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.api.model.Search;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ServiceRegistry;

/** Favourite searches: added from the results' menu, listed, reordered and deleted, kept by a restart. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteSearchListActivityTest {

    private static ActivityController<FavouriteSearchListActivity> open(Context app) {
        // `visible()` lays the list out, so its children exist and have positions for `rows` and
        // `drag`.
        return Robolectric.buildActivity(FavouriteSearchListActivity.class,
                new Intent(app, FavouriteSearchListActivity.class)).setup().visible();
    }

    /** The rows shown, as routes; a row not drawn shows as "-". */
    private static String rows(FavouriteSearchListActivity favourites) {
        ListView list = (ListView) favourites.findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        // The loop counts adapter items but reads the list's children, so it relies on every row
        // fitting on screen.
        for (int i = 0; i < favourites.adapter.getCount(); i++) {
            View row = list.getChildAt(i);
            // A row hidden while being dragged prints as "-" instead of a route.
            rows.append(row.getVisibility() == View.VISIBLE
                    ? RecentSearchListActivityTest.route((Search) row.getTag()) : "-").append(' ');
        }
        return rows.toString().trim();
    }

    /** A finger holds a row until it lifts, then drags it onto another row and lets go. */
    private static void drag(ListView list, int from, int to) {
        // Touches in the list's horizontal middle, 5 px below the top of each row.
        float x = list.getWidth() / 2f;
        float fromY = list.getChildAt(from).getTop() + 5;
        float toY = list.getChildAt(to).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Holding one second turns the touch into a long press, so the moves that follow (timed
        // from t+1100) drag the row instead of scrolling.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, toY, 0));
        // Runs the drop's posted work before the rows are read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchesAddedFromResultsAreListedAndTheirOrderAndDeletesSurviveARestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing and saving first keeps favourites saved by earlier tests out of the list.
        RecentSearches.getFavourites().clear();
        RecentSearches.getFavourites().saveIfChanged(app);
        ActivityController<RealSearchActivity> home = SearchActivityTest.startApp();
        // Place id pairs that show, as asserted below, as LHR-JFK, EDI-CDG and LGW-BCN; the list
        // shows the newest first.
        long[][] routes = {{1001L, 1011L}, {1004L, 1008L}, {1002L, 1006L}};
        for (long[] route : routes) {
            Intent results = RecentSearchListActivityTest.search(home.get(), route[0], route[1], 20);
            // The home form is stopped while the results screen is in front, then restarted, as
            // happens when switching screens.
            home.pause().stop();
            ActivityController<ItineraryResultsActivity> screen = Robolectric.buildActivity(ItineraryResultsActivity.class, results).setup();
            MenuBuilder menu = new MenuBuilder(screen.get());
            screen.get().onCreateOptionsMenu(menu);
            // The item with id `menuitem_new_search` is the add-to-favourites toggle on this
            // screen.
            assertEquals(screen.get().getString(R.string.favourite_add_to_favourites), menu.findItem(R.id.menuitem_new_search).getTitle().toString());
            ((MenuItemImpl) menu.findItem(R.id.menuitem_new_search)).invoke();
            screen.pause().stop().destroy();
            home.restart().resume();
        }

        ActivityController<FavouriteSearchListActivity> screen = open(app);
        FavouriteSearchListActivity favourites = screen.get();
        assertEquals("LGW-BCN EDI-CDG LHR-JFK", rows(favourites));

        ListView list = (ListView) favourites.findViewById(android.R.id.list);
        // Dragging the third row onto the first moves LHR-JFK to the top.
        drag(list, 2, 0);
        assertEquals("LHR-JFK LGW-BCN EDI-CDG", rows(favourites));

        // Deletes the second row, LGW-BCN, once the confirmation dialog's positive button is
        // pressed.
        list.getChildAt(1).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("LHR-JFK EDI-CDG", rows(favourites));
        screen.pause().stop().destroy();

        // The app starts again and reads its saved favourites.
        RecentSearches.init(app, ServiceRegistry.getRecentSearchService(), ServiceRegistry.getSearchApi());
        assertEquals("LHR-JFK EDI-CDG", rows(open(app).get()));
    }
}
