/*
 * Drives a login screen with an email field, a password field, a login button and a links text
 * view. Clicking the button submits the typed credentials. The forgot-password and register
 * phrases in the links text are bound to their own actions. An email passed in the starting intent
 * is held from onCreate and written into the email field on the next onStart. Clicks are
 * dispatched through a map from view id to action.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.activity.social.SocialRegisterActivity;
import net.brasaro.android.activity.social.RegistrationSubmitter;
import net.brasaro.android.analytics.LoginHomeEvents;
import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.api.delegates.Func2;
import net.brasaro.android.api.socialskyscanner.LoginCredentials;
import net.brasaro.android.api.socialskyscanner.SocialApiUrls;
import net.brasaro.android.ui.EditTextGroupEnabler;
import net.brasaro.android.ui.LinkTextFormatter;
import net.brasaro.android.utility.ActivityNavigator;
import net.brasaro.android.utility.LinkHandler;

public final class LoginScreen extends EmptyActivityCallbacks implements View.OnClickListener
{
    // Click actions, keyed by view id
    private final Map<Integer,Action0> actionDelegates = new HashMap<Integer, Action0>();

    private String email;

    private final RegisterViewFinder view;
    private final Resources resources;
    private final LinkTextFormatter linkBinder;

	private Action0 forgotAction;
	private Action0 registerAction;

    public LoginScreen(
			final RegisterViewFinder view,
			final ActivityNavigator navigator,
			final LinkHandler linkHandler,
			final RegistrationSubmitter submitter,
			final LoginHomeEvents events,
			final TitledItem titledItem,
			final SocialApiUrls socialApiUrls,
            Resources resources,
            LinkTextFormatter linkBinder)
    {
        this.view = view;
        this.resources = resources;
        this.linkBinder = linkBinder;

        // Registers the four views that onStart and the login action later look up through
        // view.find.
        view.register(R.id.activity_login_links,
                R.id.activity_login_btn_login,
                R.id.activity_entry_email,
                R.id.activity_entry_password
        );

        // Only the login button goes into the click map; forgot-password and register are reached
        // through the linked text instead.
        actionDelegates.put(R.id.activity_login_btn_login, new Action0()
        {
            @Override
            public void call()
            {
            	// Both fields are read at click time, so the values are whatever is typed then.
            	// The Func2 builds LoginCredentials with a null third argument.
            	submitter.submit(
        			((TextView) view.find(R.id.activity_entry_email)).getText().toString(),
        			((TextView) view.find(R.id.activity_entry_password)).getText().toString(),
        			new Func2<String,String, LoginCredentials>() {
        				@Override
        				public LoginCredentials call(String email, String password)
        				{
        					return new LoginCredentials(email, password, null);
        				}
        			});
            }
        });
        registerAction = new Action0()
        {
            @Override
            public void call()
            {
                events.trackRegister();
                // Opens the register screen and finishes this one, so the register screen replaces
                // it.
                navigator.openActivity(SocialRegisterActivity.class);
                navigator.finish();
            }
        };

        forgotAction = new Action0()
        {
            @Override
            public void call()
            {
            	events.trackForgotPassword();
				// socialApiUrls builds the forgot-password URL from titledItem, and linkHandler
				// then opens it.
				linkHandler.openUrl(socialApiUrls.getForgetPasswordUrl(titledItem));
            }
        };
    }

	@Override
    public void onCreate(BundleWrapper state, IntentWrapper intent)
    {
        // Without an intent no email is stored, and onStart leaves the email field as it is.
        if (intent == null) return;

        // Stored here and applied in the next onStart. It is cleared once applied, so later
        // onStart calls leave the field as it is.
        if (intent.hasExtra("EXTRA_FIELD_EMAIL")) {
            this.email = (String)intent.getExtra("EXTRA_FIELD_EMAIL");
        }
    }

    @Override
    public void onStart() {
        final EditText emailText = (EditText) view.find(R.id.activity_entry_email);
        final EditText passwordText = (EditText) view.find(R.id.activity_entry_password);
        final View loginButton = view.find(R.id.activity_login_btn_login);
        final TextView linksView = (TextView) view.find(R.id.activity_login_links);

        final String forgotText = resources.getString(R.string.screen_login_link_forgot_password);
        final String orText = resources.getString(R.string.screen_login_link_text_or);
        final String registerText = resources.getString(R.string.screen_login_link_register);
        // The parts are joined with single spaces, e.g. texts A, B and C give "A B C"; the A and C
        // phrases are then bound to the forgot and register actions.
        final String fullText = forgotText+" "+orText+" "+registerText;

        linkBinder.setView(linksView);
        linkBinder.setText(fullText);

        linkBinder.setLinkedText(forgotText, forgotAction);
        linkBinder.setLinkedText(registerText, registerAction);

        loginButton.setOnClickListener(this);

        // A new enabler is built on every onStart around the login button and both fields, and
        // updateEnabled runs once right away.
        new EditTextGroupEnabler(loginButton)
            .addField(emailText)
            .addField(passwordText)
            .updateEnabled();

        String email = this.email;
        if ( email != null ) {
            emailText.setText(email, TextView.BufferType.NORMAL);
            this.email = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Any id without an entry, which here means anything but the login button, is ignored.
        Action0 action = actionDelegates.get(v.getId());

        if (action != null) {
            action.call();
        }
    }
}
