/*
 * Tests the recent-searches screen from the home form's side. The static search helper feeds the
 * form picker-style results, then presses its Search button. The rows helper reads each adapter
 * item back as a "FROM-TO" route. The single test clears the shared store, runs two searches, and
 * lists them. It then deletes one after a confirm dialog, taps the other to reopen the form filled
 * in, and clears everything from the options menu. Each click that posts work is followed by a
 * main-looper idle before its result is checked. The route and text helpers are package-visible so
 * other tests can reuse them.
 */
package net.brasaro.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.Calendar;
import java.util.Date;

import net.brasaro.android.R;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.activity.multiwindow.MultiWindowActivityTest;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.socialskyscanner.RemoteSearch;
import net.brasaro.android.api.socialskyscanner.SocialLogoutHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Recent searches: the searches run from the home form, listed, deleted, cleared and searched again. */
@RunWith(RobolectricTestRunner.class)
public class RecentSearchListActivityTest {

    /**
     * Fills the form as its pickers answer (one way, out on the day this many days ahead) and presses
     * Search; returns the screen it starts. The form takes a second Search only 2 s after the first.
     */
    static Intent search(RealSearchActivity form, long from, long to, int daysAhead) throws InterruptedException {
        // Sleeps past the form's 2 s gate even on the first call, because an earlier test or
        // search may have just pressed Search.
        Thread.sleep(2100);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        // Request codes 1, 2 and 3 deliver the origin, destination and departure date, matching
        // the extras each one carries.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_PLACE_ID", from));
        form.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("EXTRA_PLACE_ID", to));
        form.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CHOSEN_DATE", new FlexibleDateSkyscanner(day.getTime())));
        // Clicking the toggle only when it is checked leaves the form one way whatever state it
        // restored.
        if (((CheckBox) form.findViewById(R.id.search_return_toggle)).isChecked()) {
            form.findViewById(R.id.search_return_toggle).performClick();
        }
        View label = form.findViewById(R.id.search_direct_flights_only_label);
        // The Search button has no id used here. It is taken as the last child of the column two
        // levels above the direct-flights label, so a layout change there breaks this lookup.
        ViewGroup column = (ViewGroup) label.getParent().getParent();
        column.getChildAt(column.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the results screen the press started. It is null if the click gate or the form
        // rejected the search.
        return shadowOf(form).getNextStartedActivity();
    }

    static String route(Search search) {
        // Builds "FROM-TO" from the two place codes, as in "EDI-CDG".
        return search.getFrom().getCode() + "-" + search.getTo().getCode();
    }

    static String text(Activity activity, int id) {
        // Labels may use non-breaking spaces, so they are turned into plain spaces before
        // comparing with ordinary strings.
        return ((TextView) activity.findViewById(id)).getText().toString().replace('\u00a0', ' ');
    }

    private static String rows(RecentSearchListActivity recents) {
        StringBuilder rows = new StringBuilder();
        // Each adapter item is a RemoteSearch whose search field holds the Search. The routes are
        // joined with spaces in list order.
        for (int i = 0; i < recents.listAdapter.getCount(); i++) {
            rows.append(route((Search) ((RemoteSearch) recents.listAdapter.getItem(i)).search)).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void searchesListNewestFirstAndCanBeDeletedSearchedAgainAndCleared() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The store is shared across tests in the JVM. Clearing it and saving makes the list hold
        // only this test's searches.
        RecentSearches.getStore().clearAll(SocialLogoutHandler.create(app));
        RecentSearches.getStore().saveIfDirty();
        ActivityController<RealSearchActivity> home = SearchActivityTest.startApp();
        search(home.get(), 1001L, 1011L, 20);
        // Going through stop, restart and resume mimics returning from the results screen, so the
        // form is ready for the second search.
        home.pause().stop().restart().resume(); // back from the results it opened
        search(home.get(), 1004L, 1008L, 25);
        home.pause().stop();

        ActivityController<RecentSearchListActivity> screen = Robolectric.buildActivity(RecentSearchListActivity.class,
                new Intent(app, RecentSearchListActivity.class)).setup();
        RecentSearchListActivity recents = screen.get();
        // The second search comes first, so the list is ordered newest first.
        assertEquals("EDI-CDG LHR-JFK", rows(recents));

        // Delete the older one, after the confirmation.
        ListView list = (ListView) recents.findViewById(android.R.id.list);
        // Row 1 is the older search. Its delete button opens a confirmation, and only the positive
        // button removes it.
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("EDI-CDG", rows(recents));

        // Tapping a search opens the form with it.
        list.getAdapter().getView(0, null, list).performClick();
        // Tapping a row starts the form; follow builds that started screen so its labels can be
        // read.
        RealSearchActivity form = MultiWindowActivityTest.follow(recents).get();
        assertEquals("Edinburgh (EDI)", text(form, R.id.search_from_airport));
        assertEquals("Paris Charles de Gaulle (CDG)", text(form, R.id.search_to_airport));

        // Clear all, from the menu, after the confirmation.
        screen.pause().stop().destroy();
        // A fresh screen is built after destroying the old one, so the menu reflects the store as
        // it now is.
        recents = Robolectric.buildActivity(RecentSearchListActivity.class, new Intent(app, RecentSearchListActivity.class)).setup().get();
        MenuBuilder menu = new MenuBuilder(recents);
        recents.onCreateOptionsMenu(menu);
        // The clear item's visibility is set in onPrepareOptionsMenu, so both calls are needed
        // before checking it.
        recents.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menuitem_clear_recent_searches).isVisible());
        recents.onOptionsItemSelected(menu.findItem(R.id.menuitem_clear_recent_searches));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming clear-all finishes the screen and leaves the shared store empty.
        assertTrue(recents.isFinishing());
        assertTrue(RecentSearches.getStore().isEmpty());
    }
}
