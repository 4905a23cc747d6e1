package unnamed;

import android.app.Activity;

import net.brasaro.android.activity.FavouriteSearchListActivity;

/**
 * Drawer entry that opens the favourite searches.
 */
public final class FavouritesNavigationDelegate extends DrawerNavigationDelegate {
    public FavouritesNavigationDelegate(Activity activity) {
        super(activity, FavouriteSearchListActivity.class);
    }
}
