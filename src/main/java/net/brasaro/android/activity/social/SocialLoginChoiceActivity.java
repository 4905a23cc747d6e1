/*
 * Builds the register-or-login choice screen inside a navigation drawer. The Facebook login flow
 * reports to a SignInTask through its listener. Two dialog providers handle social dialogs, and a
 * LoginChoiceController drives the form. The form view is registered first and the base onCreate
 * last, after every component is registered with the state listener.
 */
package net.brasaro.android.activity.social;

import android.os.Bundle;

import net.brasaro.android.R;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.analytics.AnalyticsHelper;
import net.brasaro.android.analytics.FacebookLoginEvents;
import net.brasaro.android.analytics.LoggingEventTracker;
import net.brasaro.android.analytics.RegOrLoginEvents;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.socialskyscanner.CredentialStore;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.NavigationDrawer;
import net.brasaro.android.utility.ActivityNavigator;
import net.brasaro.android.utility.IntentFactory;
import net.brasaro.android.utility.ToastMessenger;

import unnamed.ActivityCallbacks;
import unnamed.FacebookLoginFlow;
import unnamed.FacebookLoginListener;
import unnamed.RegisterViewFinder;
import unnamed.LoginChoiceController;
import unnamed.ServiceRegistry;
import unnamed.SignInTask;
import unnamed.StateListener;

public class SocialLoginChoiceActivity extends SkyscannerFragmentActivity {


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
		RegisterViewFinder formView = new RegisterViewFinder(this, R.layout.activity_login_choice_drawer);

		// Registered before any other component is built.
		getStateListener().onComplete(formView);

        ToastMessenger toastMessenger = new ToastMessenger(this);
        IntentFactory intentFactory = new IntentFactory();


        // One events object tagged "RegOrLogin" is shared by the SignInTask and the
        // SocialDialogRouter.
        FacebookLoginEvents facebookLoginEvents = new FacebookLoginEvents("RegOrLogin", new LoggingEventTracker());
        FacebookLoginListener facebookLoginListener = new FacebookLoginListener();
        DialogLifecycle dialogLifecycle3 = getDialogLifecycle();
        // The flow receives the chineseBuild flag, and its results go to facebookLoginListener.
        FacebookLoginFlow loginFlow = new FacebookLoginFlow(formView, new FacebookLoginHelper(this, dialogLifecycle3), facebookLoginListener, AppConfiguration.chineseBuild);

        DialogLifecycle dialogLifecycle = getDialogLifecycle();
        SignInTask signInTaskCallbacks = new SignInTask(this, dialogLifecycle, intentFactory, toastMessenger, CredentialStore.get(), facebookLoginEvents, AnalyticsHelper.getInstance());
        facebookLoginListener.setCallbacks(signInTaskCallbacks);

        // The navigator and intent factory are shared with SocialDialogFactory and
        // LoginChoiceController.
        ActivityNavigator activityNavigator = new ActivityNavigator(this, intentFactory);

		SocialDialogFactory factory = new SocialDialogFactory(activityNavigator, loginFlow, CredentialStore.get());
		addDialogInfoProvider(factory);

		final DialogLifecycle dialogLifecycle6 = getDialogLifecycle();
		// The router gets its DialogLifecycle through a Func0 that always returns the instance
		// fetched just above, rather than the instance itself.
		addDialogInfoProvider(new SocialDialogRouter(this, new Func0<DialogLifecycle>() {
            @Override
            public DialogLifecycle call() {
                return dialogLifecycle6;
            }
        }, new IntentFactory(), ServiceRegistry.getSearchApi(), toastMessenger, new AccountResolver(CredentialStore.get()), facebookLoginEvents));

        getStateListener().onComplete(facebookLoginListener);
        getStateListener().onComplete(loginFlow);

        StateListener components = getStateListener();
        DialogLifecycle dialogLifecycle5 = getDialogLifecycle();
        components.onComplete(new LoginChoiceController(this,dialogLifecycle5,intentFactory, formView, new RegOrLoginEvents(new LoggingEventTracker())));

        // The drawer entry marks the login item, and it is registered after the controller.
        getStateListener().onComplete(new NavigationDrawer(this, getSupportActionBar(), R.string.menu_my_account_login));
        getStateListener().onComplete(new ActivityCallbacks(this));
		
		// Runs after all components are registered.
		super.onCreate(savedInstanceState);
	}

}
