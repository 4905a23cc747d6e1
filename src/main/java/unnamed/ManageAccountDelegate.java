package unnamed;

import android.app.Activity;

import net.brasaro.android.activity.social.SocialManageAccountActivity;

/**
 * Drawer entry that opens the manage-account screen.
 */
public final class ManageAccountDelegate extends DrawerNavigationDelegate {
    public ManageAccountDelegate(Activity activity) {
        super(activity, SocialManageAccountActivity.class);
    }
}
