/*
 * Wires the email and Facebook login screen. Four dialog providers, an email login controller with
 * its callback, a registration submitter and a Facebook flow whose listener reports to a
 * SignInTask are built here. All of them share one form view and one toast messenger. Everything
 * is registered with the state listener before super.onCreate, and LoginScreen ties the form to
 * the submitter, link handler and analytics.
 */
package net.brasaro.android.activity.social;

import android.os.Bundle;
import android.view.View;

import net.brasaro.android.R;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.analytics.AnalyticsHelper;
import net.brasaro.android.analytics.FacebookLoginEvents;
import net.brasaro.android.analytics.LoggingEventTracker;
import net.brasaro.android.analytics.LoginHomeEvents;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.socialskyscanner.CredentialStore;
import net.brasaro.android.api.socialskyscanner.DefaultLocaleProvider;
import net.brasaro.android.api.socialskyscanner.SocialApiUrls;
import net.brasaro.android.ui.LinkTextFormatter;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.utility.ActivityNavigator;
import net.brasaro.android.utility.IntentFactory;
import net.brasaro.android.utility.LinkHandler;
import net.brasaro.android.utility.SavedTextRestorer;
import net.brasaro.android.utility.ToastMessenger;
import net.brasaro.android.utility.UriParser;

import unnamed.ActivityCallbacks;
import unnamed.FacebookLoginFlow;
import unnamed.FacebookLoginListener;
import unnamed.RegisterViewFinder;
import unnamed.LoginCallback;
import unnamed.LoginController;
import unnamed.LoginScreen;
import unnamed.ModalMenu;
import unnamed.ResendEmailDialogFactory;
import unnamed.ServiceRegistry;
import unnamed.SignInTask;

public class SocialLoginActivity extends SkyscannerFragmentActivity {

    /**
     * Assigned here and again in onCreate, both times from AnalyticsHelper.getInstance().
     */
    private AnalyticsHelper tracker = AnalyticsHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The form view is shared by the Facebook flow, the dialog providers and LoginScreen.
        RegisterViewFinder formView = new RegisterViewFinder(this, R.layout.activity_login);

        final ToastMessenger toastMessenger = new ToastMessenger(this);
        // One link handler serves both LoginDialogFactory and LoginScreen.
        final LinkHandler linkHandler = new LinkHandler(SocialLoginActivity.this,
                new IntentFactory(),
                new UriParser());

        SavedTextRestorer savedTextRestorer = new SavedTextRestorer();

        FacebookLoginListener facebookLoginListener = new FacebookLoginListener();
        DialogLifecycle dialogLifecycle = getDialogLifecycle();
        // The flow receives the chineseBuild flag, and its results go to facebookLoginListener.
        FacebookLoginFlow loginFlow = new FacebookLoginFlow(formView, new FacebookLoginHelper(this, dialogLifecycle), facebookLoginListener, AppConfiguration.chineseBuild);

        // Providers for resend-email, login and social dialogs, several sharing the toast
        // messenger, the form view and the credential store.
        addDialogInfoProvider(new ResendEmailDialogFactory(ServiceRegistry.getSearchApi(), new AccountResolver(CredentialStore.get()), toastMessenger));
        addDialogInfoProvider(new ResendEmailDialogResolver(new CredentialsForm(formView), ServiceRegistry.getSearchApi(), toastMessenger));
        addDialogInfoProvider(new LoginDialogFactory(linkHandler, formView, savedTextRestorer));
        addDialogInfoProvider(new SocialDialogFactory(new ActivityNavigator(this, new IntentFactory()), loginFlow, CredentialStore.get()));

        // Created before its callback so the registration submitter can hold it, and the callback
        // is attached afterwards.
        LoginController loginController = new LoginController();

        DialogLifecycle dialogLifecycle2 = getDialogLifecycle();
        final EmailPatternValidator delegate = new EmailPatternValidator();
        RegistrationSubmitter registrationSubmitter = new RegistrationSubmitter(dialogLifecycle2, delegate, ServiceRegistry.getSearchApi(), loginController);

        DialogLifecycle dialogLifecycle1 = getDialogLifecycle();
        tracker = AnalyticsHelper.getInstance();
        // The email login callback and the Facebook SignInTask share the toast, credential store
        // and tracker. They differ in events: LoginHomeEvents here, and FacebookLoginEvents tagged
        // "LoginHome" for Facebook.
        LoginCallback loginCallback = new LoginCallback(this, dialogLifecycle1, new IntentFactory(), toastMessenger, CredentialStore.get(), new LoginHomeEvents(new LoggingEventTracker()), tracker);
        loginController.setCallback(loginCallback);

        DialogLifecycle dialogLifecycle3 = getDialogLifecycle();
        SignInTask signInTaskCallbacks = new SignInTask(this, dialogLifecycle3, new IntentFactory(), toastMessenger, CredentialStore.get(), new FacebookLoginEvents("LoginHome", new LoggingEventTracker()), tracker);
        // Facebook sign-in results reach the SignInTask through the listener.
        facebookLoginListener.setCallbacks(signInTaskCallbacks);

        getStateListener().onComplete(formView);
        getStateListener().onComplete(new ActivityCallbacks(this));
		getStateListener().onComplete(new ModalMenu(this, getSupportActionBar(), R.string.screen_login_title, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SocialLoginActivity.this.finish();
			}
		}, null));
        // The controller, listener and flow are registered after the form view, activity callbacks
        // and menu.
        getStateListener().onComplete(loginController);
        getStateListener().onComplete(facebookLoginListener);
        getStateListener().onComplete(loginFlow);
        getStateListener().onComplete(new LoginScreen(formView,
                new ActivityNavigator(this, new IntentFactory()),
                linkHandler,
                registrationSubmitter,
                new LoginHomeEvents(new LoggingEventTracker()),
                new DefaultLocaleProvider(),
                SocialApiUrls.getInstance(),
                getResources(),
                new LinkTextFormatter(getResources())));

        // The base class onCreate runs only after every component is registered.
        super.onCreate(savedInstanceState);
    }

}
