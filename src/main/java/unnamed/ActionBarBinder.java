package unnamed;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import net.brasaro.android.R;

/**
 * Shows the social end points stored in the settings on the debug server menu item (present only
 * in builds with debug information), so the hosts in use can be seen before changing them.
 */
public final class ActionBarBinder extends EmptyActivityCallbacks {

    private final PreferenceStore settings;
    private CharSequence baseTitle;

    public ActionBarBinder(PreferenceStore settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menuitem_server_url);
        if (item == null || settings == null) {
            return false;
        }
        if (baseTitle == null) {
            baseTitle = item.getTitle();
        }
        StringBuilder title = new StringBuilder(baseTitle);
        String orchestration = settings.getOrchestrationEndPoint(null);
        String account = settings.getAccountEndPoint(null);
        if (orchestration != null) {
            title.append(" | ").append(orchestration);
        }
        if (account != null) {
            title.append(" | ").append(account);
        }
        item.setTitle(title.toString());
        return false;
    }
}
