/*
 * Builds the email registration screen. It creates the form view, a Facebook login controller, and
 * a submitter that gets the dialog lifecycle, the controller, the search API and an email
 * validator. Every component is registered with the state listener before super.onCreate runs. The
 * registration screen receives the access token of the currently active Facebook session.
 */
package net.brasaro.android.activity.social;

import android.os.Bundle;
import android.view.View;

import com.facebook.Session;

import net.brasaro.android.R;
import net.brasaro.android.activity.SkyscannerFragmentActivity;
import net.brasaro.android.utility.IntentFactory;

import unnamed.ActivityCallbacks;
import unnamed.EmailRegisterScreen;
import unnamed.FacebookLoginController;
import unnamed.FacebookLoginDelegate;
import unnamed.RegisterViewFinder;
import unnamed.ModalMenu;
import unnamed.ServiceRegistry;

public class SocialEmailRegisterActivity extends SkyscannerFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RegisterViewFinder formView = new RegisterViewFinder(this, R.layout.activity_email_register);

        FacebookLoginController facebookLoginController = new FacebookLoginController();
        EmailRegistrationSubmitter emailRegistrationSubmitter =
                new EmailRegistrationSubmitter(getDialogLifecycle(),
                        facebookLoginController,
                        ServiceRegistry.getSearchApi(),
                        new EmailPatternValidator());
        // The delegate is set after the submitter is built. The same controller instance is used
        // by the submitter and registered below.
        facebookLoginController.setDelegate(new FacebookLoginDelegate(this, getDialogLifecycle(), new IntentFactory()));

        getStateListener().onComplete(formView);
        getStateListener().onComplete(new ActivityCallbacks(this));
		// Closing the modal menu finishes the activity.
		getStateListener().onComplete(new ModalMenu(this, getSupportActionBar(), R.string.screen_login_title, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SocialEmailRegisterActivity.this.finish();
			}
		}, null));
        getStateListener().onComplete(facebookLoginController);
        // The token is read from the session that is active while onCreate runs.
        getStateListener().onComplete(new EmailRegisterScreen(formView, emailRegistrationSubmitter, Session.getActiveSession().getAccessToken()));

        // The components are all registered before the base class onCreate.
        super.onCreate(savedInstanceState);
    }
}
