package unnamed;

import android.app.Activity;

import net.brasaro.android.activity.InformationActivity;

/**
 * Drawer entry that opens the about screen.
 */
public final class AboutNavigationDelegate extends DrawerNavigationDelegate {
    public AboutNavigationDelegate(Activity activity) {
        super(activity, InformationActivity.class);
    }
}
