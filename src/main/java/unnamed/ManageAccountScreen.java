/*
 * Drives the manage-account screen. The constructor registers three view ids with the shared
 * RegisterViewFinder. onStart fills the username text with the social API's provider name and
 * makes this object the click listener of both buttons. onClick then sends a tap either to the
 * account browser activity through the navigator or to the logout dialog through the dialog
 * lifecycle. The only state is the four collaborators passed in.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import net.brasaro.android.R;
import net.brasaro.android.activity.social.SocialManageAccountActivityBrowser;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.SocialLogoutDialog;
import net.brasaro.android.utility.ActivityNavigator;

/**
 * The account screen: shows who is logged in, opens the account web page, and asks before
 * logging out.
 */
public final class ManageAccountScreen extends EmptyActivityCallbacks implements View.OnClickListener {

    private final RegisterViewFinder viewFinder;
    private final SocialLoginApi socialApi;
    private final DialogLifecycle dialogs;
    private final ActivityNavigator navigator;

    public ManageAccountScreen(RegisterViewFinder viewFinder, SocialLoginApi socialApi, DialogLifecycle dialogs,
                               ActivityNavigator navigator) {
        this.viewFinder = viewFinder;
        this.socialApi = socialApi;
        this.dialogs = dialogs;
        this.navigator = navigator;
        // Registering in the constructor, before any lifecycle call, lets the finder's onStart
        // look these ids up together; findView would still find them later one by one.
        viewFinder.register(R.id.activity_manage_account_username,
                R.id.activity_manage_account_btn_manage,
                R.id.activity_manage_account_btn_logout);
    }

    @Override
    public void onStart() {
        ((TextView) viewFinder.findView(R.id.activity_manage_account_username)).setText(socialApi.getProviderName());
        viewFinder.findView(R.id.activity_manage_account_btn_manage).setOnClickListener(this);
        viewFinder.findView(R.id.activity_manage_account_btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id picks the action; a click from any
        // other view does nothing.
        if (v.getId() == R.id.activity_manage_account_btn_manage) {
            navigator.openActivity(SocialManageAccountActivityBrowser.class);
        } else if (v.getId() == R.id.activity_manage_account_btn_logout) {
            // Only the confirmation dialog is shown here, by its key; this method logs nothing
            // out.
            dialogs.onShow(SocialLogoutDialog.key);
        }
    }
}
