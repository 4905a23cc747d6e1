package unnamed;

import android.app.Activity;

import net.brasaro.android.activity.social.SocialLoginChoiceActivity;

/**
 * Drawer entry that opens the register-or-log-in screen.
 */
public final class LoginMenuAction extends DrawerNavigationDelegate {
    public LoginMenuAction(Activity activity) {
        super(activity, SocialLoginChoiceActivity.class);
    }
}
