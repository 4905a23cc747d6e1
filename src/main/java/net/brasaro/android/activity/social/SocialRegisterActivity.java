/*
 * Builds the registration screen by wiring its collaborators in onCreate and handing each to the
 * base activity's state listener before calling super.onCreate. The view finder for the register
 * layout is registered first. Then come the saved-text store, the dialog back handler, and the
 * Facebook login flow with its helper and listener. Four dialog providers are added. The
 * registration state is linked to a result handler that also goes to the form controller, and the
 * Facebook listener gets a sign-in task.
 */
package net.brasaro.android.activity.social;

import android.os.Bundle;
import android.view.View;

import net.brasaro.android.R;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.analytics.AnalyticsHelper;
import net.brasaro.android.analytics.FacebookLoginEvents;
import net.brasaro.android.analytics.LoggingEventTracker;
import net.brasaro.android.analytics.RegisterEvents;
import net.brasaro.android.api.AppConfiguration;
import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.socialskyscanner.CredentialStore;
import net.brasaro.android.ui.EditTextGroupEnabler;
import net.brasaro.android.ui.RegistrationLinkText;
import net.brasaro.android.utility.ActivityNavigator;
import net.brasaro.android.utility.IntentFactory;
import net.brasaro.android.utility.LinkHandler;
import net.brasaro.android.utility.SavedTextRestorer;
import net.brasaro.android.utility.ToastMessenger;
import net.brasaro.android.utility.UriParser;

import unnamed.ActivityCallbacks;
import unnamed.DialogBackHandler;
import unnamed.FacebookLoginFlow;
import unnamed.FacebookLoginListener;
import unnamed.ModalMenu;
import unnamed.RegisterFormController;
import unnamed.RegisterViewFinder;
import unnamed.ResendEmailDialogFactory;
import unnamed.ServiceRegistry;
import unnamed.SignInTask;

/**
 * Activity to register with skyscanner.
 */
public class SocialRegisterActivity extends SkyscannerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        RegisterViewFinder finder = new RegisterViewFinder(this, R.layout.activity_register);
        // Registered ahead of every other component; the dialog factories, the Facebook flow and
        // the form controller all read views through this same finder.
        getStateListener().onComplete(finder);

        SavedTextRestorer savedText = new SavedTextRestorer();
        DialogBackHandler dialogBackHandler = new DialogBackHandler();

        FacebookLoginListener facebookListener = new FacebookLoginListener();

        // The helper shares this activity's dialog lifecycle, so its progress dialog goes through
        // the same lifecycle as the other dialogs.
        FacebookLoginFlow facebookLoginController = new FacebookLoginFlow(
            finder, new FacebookLoginHelper(this, getDialogLifecycle()), facebookListener, AppConfiguration
            .chineseBuild
        );

        ToastMessenger toastMessenger = new ToastMessenger(this);

        // Each provider builds options only for the dialog keys it registered itself; all four are
        // added before super.onCreate.
        addDialogInfoProvider(new ResendEmailDialogFactory(ServiceRegistry.getSearchApi(), new AccountResolver(CredentialStore.get()), toastMessenger));
        addDialogInfoProvider(new ResendEmailDialogResolver(new CredentialsForm(finder), ServiceRegistry.getSearchApi(), toastMessenger));
        addDialogInfoProvider(new RegisterDialogFactory(finder, this, new IntentFactory(), savedText, dialogBackHandler, createRegisterEvents()));
        addDialogInfoProvider(new SocialDialogFactory(new ActivityNavigator(this, new IntentFactory()), facebookLoginController, CredentialStore.get()));

        RegistrationState registrationState = new RegistrationState();

        // The same handler is stored in registrationState, which attaches it to the result proxy
        // on stop, and is also passed to the form controller below.
        RegistrationResultHandler callback = new RegistrationResultHandler(
            getDialogLifecycle(),
            new EmailPatternValidator(),
            ServiceRegistry.getSearchApi(),
            registrationState,
            createRegisterEvents()
        );
        registrationState.setCallback(callback);

        // Gets the shared dialog lifecycle after the quit-dialog factory that uses it was created;
        // the handler is handed to the state listener last.
        dialogBackHandler.setDialog(getDialogLifecycle());

        facebookListener.setCallbacks(new SignInTask(
            this, getDialogLifecycle(), new IntentFactory(), new ToastMessenger(this), CredentialStore.get(),
            new FacebookLoginEvents("Register", new LoggingEventTracker()), AnalyticsHelper.getInstance()
        ));


        // These onComplete calls hand the components to the state listener in the order written
        // here.
        getStateListener().onComplete(registrationState);
        getStateListener().onComplete(savedText);
        getStateListener().onComplete(new ActivityCallbacks(this));
        getStateListener().onComplete(new ModalMenu(this, getSupportActionBar(), R.string.screen_register_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialRegisterActivity.this.onBackPressed();
            }
        }, null));
        getStateListener().onComplete(new RegisterFormController(
            finder,
                new Func1() {
                    @Override
                    public Object call(Object v) {
                        return new EditTextGroupEnabler((View) v);
                    }
                },
            callback,
            createRegisterEvents(),
            new RegistrationLinkText(
                new LinkHandler(this, new IntentFactory(), new UriParser()),
                getResources()
            )
        ));
        getStateListener().onComplete(facebookListener);
        getStateListener().onComplete(facebookLoginController);
        getStateListener().onComplete(dialogBackHandler);

        // Runs only after every component and dialog provider is in place; placed earlier, the
        // base class's creation would run before any of them were registered.
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call builds a new RegisterEvents with its own LoggingEventTracker, so onCreate creates
     * three separate instances.
     */
    private static RegisterEvents createRegisterEvents() {
        return new RegisterEvents(new LoggingEventTracker());
    }
}
