/*
 * Adds a settings item to the options menu. When it is selected, the controller records an
 * analytics event and opens the settings screen for a result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.brasaro.android.R;
import net.brasaro.android.activity.SettingsActivity;
import net.brasaro.android.api.AnalyticsEvents;

public class MenuController extends EmptyActivityCallbacks {
    protected final Activity activity;

    public MenuController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Order 99 places the item after items with lower order values, and show-as-action flags
        // of 0 keep it off the action bar.
        menu.add(0, R.id.search_menuitem_settings, 99, R.string.settings_title).setIcon(R.drawable.ic_menu_settings).setShowAsActionFlags(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search_menuitem_settings) {
            AnalyticsEvents.trackEvent("SettingsView");
            // The result comes back to the activity's onActivityResult with request code 8.
            activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 8);
            return true;
        }
        // Returning false leaves other items to other handlers. The method is not final, so
        // subclasses can handle more items.
        return false;
    }
}
