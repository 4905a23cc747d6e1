/*
 * Connects the activity's navigation drawer to a menu list and the action bar home button. onStart
 * finds the views, fills the list from a DrawerMenuAdapter and creates the toggle; every other
 * callback uses those fields, so onStart must run first. Tapping an entry stores that entry's
 * listener and closes the drawer, and the listener runs only once the close has finished. The
 * adapter is rebuilt when the drawer opens, on stop and on low memory.
 */
package net.brasaro.android.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import net.brasaro.android.R;
import net.brasaro.android.api.delegates.Action0;

import unnamed.BundleWrapper;
import unnamed.DrawerMenuAdapter;
import unnamed.EmptyActivityCallbacks;

public final class NavigationDrawer extends EmptyActivityCallbacks {

    private final Activity activity;
    private final ActionBar actionBar;
    /**
     * Layout resource handed to DrawerMenuAdapter for its rows.
     */
    private final int menuLayout;
    /**
     * Package-private, like adapter and closeListener, so the anonymous listeners in onStart can
     * reach it; null until onStart runs.
     */
    DrawerLayout drawerLayout;
    DrawerMenuAdapter adapter;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Action picked in the drawer that is waiting for the close to finish; null when nothing is
     * pending.
     */
    Action0 closeListener;

    public NavigationDrawer(final Activity activity, final ActionBar actionBar, final int menuLayout) {
        super();
        this.activity = activity;
        this.actionBar = actionBar;
        this.menuLayout = menuLayout;
    }

    @Override
    public final void onStart() {
        final Activity activity = this.activity;
        final int menuLayout = this.menuLayout;

        // The content view must already contain drawer_menu_list and drawer_layout, or the calls
        // on these views fail.
        ListView menuList = (ListView) activity.findViewById(R.id.drawer_menu_list);

        adapter = new DrawerMenuAdapter(activity, menuLayout);
        menuList.setAdapter(adapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // The parameter shadows the adapter field, so the item is read through the
                // AdapterView's own adapter.
                DrawerMenuAdapter.DrawerItem item = ((DrawerMenuAdapter) adapter.getAdapter()).getItemAt(position);
                // A second tap before the drawer closes replaces the pending action, so only the
                // last choice runs.
                closeListener = item.listener;
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                activity,
                drawerLayout,
                R.drawable.ic_drawer,
                R.string.activity_search_drawer_message_open,
                R.string.activity_search_drawer_message_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Runs on every open, so the entries are rebuilt before the user can tap them.
                NavigationDrawer.this.adapter.rebuild();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Cleared after the call so it runs at most once; closing by swipe or home button
                // with nothing tapped runs nothing.
                if (closeListener != null) {
                    closeListener.call();
                    closeListener = null;
                }
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Makes the home button clickable so that presses reach onOptionsItemSelected as
        // android.R.id.home.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void onStop() {
        adapter.rebuild();
    }

    @Override
    public final void onSaveStateFinished(BundleWrapper outState) {
        drawerToggle.syncState();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onLowMemory() {
        adapter.rebuild();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the home item is consumed with true; any other item, or null, returns false so
        // other handlers can act.
        if (item != null && item.getItemId() == android.R.id.home) {
            result = true;
            // isDrawerVisible is also true while the drawer is only partly open, so a press during
            // a slide closes it.
            if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
        return result;
    }
}
