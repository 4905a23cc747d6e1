package unnamed;

import android.app.Activity;

import net.brasaro.android.activity.RecentSearchListActivity;

/**
 * Drawer entry that opens the recent searches.
 */
public final class RecentsNavigationDelegate extends DrawerNavigationDelegate {
    public RecentsNavigationDelegate(Activity activity) {
        super(activity, RecentSearchListActivity.class);
    }
}
