/*
 * Builds the account management screen inside a navigation drawer. Rather than calling
 * getDialogLifecycle, it creates its own DialogLifecycle from the fragment manager and state
 * listener. A ConfirmationDialogResolver built on a social launcher backs that lifecycle. The
 * lifecycle goes to ManageAccountScreen together with the form view, the search API and a
 * navigator, and the base onCreate runs last.
 */
package net.brasaro.android.activity.social;

import android.os.Bundle;

import com.facebook.Session;

import net.brasaro.android.R;
import net.brasaro.android.RecentSearches;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.api.socialskyscanner.CredentialStore;
import net.brasaro.android.api.socialskyscanner.SearchSocialLauncher;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.DialogRegistry;
import net.brasaro.android.ui.NavigationDrawer;
import net.brasaro.android.utility.ActivityNavigator;
import net.brasaro.android.utility.IntentFactory;
import net.brasaro.android.utility.ToastMessenger;

import unnamed.ActivityCallbacks;
import unnamed.RegisterViewFinder;
import unnamed.ManageAccountScreen;
import unnamed.ServiceRegistry;
import unnamed.SessionHolder;

public class SocialManageAccountActivity extends SkyscannerFragmentActivity {

    /**
     * No home button and an empty action bar title.
     */
    @Override
    protected final boolean isActionBarHomeEnabled() {
        return false;
    }

    @Override
    protected final String getActionBarTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        RegisterViewFinder formView = new RegisterViewFinder(this, R.layout.activity_social_mangage_account_drawer);

        // Confirmation dialogs from this lifecycle are resolved through a launcher created for
        // this activity.
        DialogLifecycle dialogLifecycle = DialogRegistry.create(getSupportFragmentManager(), getStateListener(),
                new ConfirmationDialogResolver(SearchSocialLauncher.create(this)));


        getStateListener().onComplete(formView);
        getStateListener().onComplete(new ManageAccountScreen(formView,
                ServiceRegistry.getSearchApi(),
                dialogLifecycle,
                new ActivityNavigator(this, new IntentFactory())));
        // The drawer entry marks the manage-account item.
        getStateListener().onComplete(new NavigationDrawer(this, getSupportActionBar(), R.string.menu_my_account_manage));
        getStateListener().onComplete(new ActivityCallbacks(this));

        super.onCreate(savedInstanceState);
    }


}
