/*
 * Drives a registration form: the constructor registers the view ids it needs and builds click and
 * focus actions keyed by those ids, and onStart wires the looked-up views to them. A click on the
 * submit button reads the three text fields and passes them to the result handler; focus gained on
 * any field sends an analytics event naming that box. onStart must run before any dispatch, since
 * it is where this object becomes the views' listener and where the submit button's enabler is
 * given its fields.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.activity.social.RegistrationResultHandler;
import net.brasaro.android.analytics.RegisterEvents;
import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.delegates.Func2;
import net.brasaro.android.api.socialskyscanner.LoginCredentials;
import net.brasaro.android.ui.EditTextGroupEnabler;
import net.brasaro.android.ui.RegistrationLinkText;

public final class RegisterFormController extends EmptyActivityCallbacks
        implements View.OnClickListener, View.OnFocusChangeListener {

    private final RegistrationLinkText linkTextHelper;

    private final Func1<View, EditTextGroupEnabler> formFactory;

    /**
     * onClick and onFocusChange look up the event view's id in these maps, so a view without an
     * entry is ignored.
     */
    private final Map<Integer, Action0> clickActions = new HashMap<Integer, Action0>();
    private final Map<Integer, Action0> focusActions = new HashMap<Integer, Action0>();

    private final RegisterViewFinder viewFinder;

    /**
     * Analytics callbacks handed to the link text in onStart for the terms and privacy links.
     */
    private Action0 termsAction;
    private Action0 privacyAction;

    public RegisterFormController(RegisterViewFinder viewFinder,
                                  Func1<View, EditTextGroupEnabler> formFactory,
                                  final RegistrationResultHandler resultHandler,
                                  final RegisterEvents analytics,
                                  RegistrationLinkText linkTextHelper) {
        this.viewFinder = viewFinder;
        this.formFactory = formFactory;
        this.linkTextHelper = linkTextHelper;

        // These five ids are the ones findView is asked for in the submit action and in onStart.
        viewFinder.registerIds(R.id.activity_entry_email,
                R.id.activity_entry_password,
                R.id.activity_register_entry_password_confirm,
                R.id.activity_register_btn_submit,
                R.id.activity_register_links);

        termsAction = new Action0() {
            @Override
            public void call() {
                analytics.trackTermsOfUse();
            }
        };
        privacyAction = new Action0() {
            @Override
            public void call() {
                analytics.trackPrivacy();
            }
        };

        clickActions.put(R.id.activity_register_btn_submit, new Action0() {
            @Override
            public void call() {
                String email = ((TextView) viewFinder.findView(R.id.activity_entry_email)).getText().toString();
                String password = ((TextView) viewFinder.findView(R.id.activity_entry_password)).getText().toString();
                String passwordConfirmDerp = ((TextView) viewFinder.findView(R.id.activity_register_entry_password_confirm)).getText().toString();
                // Email, password and confirmation go to the handler as read, with no comparison
                // here; the Func2 builds LoginCredentials from the email and password it receives,
                // with null as the third argument.
                resultHandler.register(email, password, passwordConfirmDerp, new Func2<String, String, LoginCredentials>() {
                    @Override
                    public LoginCredentials call(String email, String password) {
                        return new LoginCredentials(email, password, null);
                    }
                });
            }
        });
        focusActions.put(R.id.activity_register_entry_password_confirm, new Action0() {
            @Override
            public void call() {
                analytics.trackDataEntryBox("PasswordConfirmBox");
            }
        });
        focusActions.put(R.id.activity_entry_password, new Action0() {
            @Override
            public void call() {
                analytics.trackDataEntryBox("PasswordBox");
            }
        });
        focusActions.put(R.id.activity_entry_email, new Action0() {
            @Override
            public void call() {
                analytics.trackDataEntryBox("EmailBox");
            }
        });
    }

    @Override
    public void onStart() {
        viewFinder.onStart();

        // The enabler is created for the submit button and given the three fields; updateEnabled
        // runs only after all of them are added.
        EditTextGroupEnabler formValidator = formFactory.call(viewFinder.findView(R.id.activity_register_btn_submit));
        formValidator.addField((EditText) viewFinder.findView(R.id.activity_entry_email));
        formValidator.addField((EditText) viewFinder.findView(R.id.activity_entry_password));
        formValidator.addField((EditText) viewFinder.findView(R.id.activity_register_entry_password_confirm));
        formValidator.updateEnabled();

        linkTextHelper.setView((TextView) viewFinder.findView(R.id.activity_register_links));
        linkTextHelper.setRegisterHeader();
        // Both link entries go to the same text view, each with its own analytics action.
        linkTextHelper.setTermsLinks(R.string.screen_register_links_terms_of_use, R.string.screen_register_links_terms_of_use_link, termsAction);
        linkTextHelper.setTermsLinks(R.string.screen_register_links_privacy_policy, R.string.screen_register_links_privacy_policy_link, privacyAction);

        // Listeners are attached last, after the form and links are set up; this one instance
        // serves all four views and dispatches by id.
        viewFinder.findView(R.id.activity_register_btn_submit).setOnClickListener(this);
        viewFinder.findView(R.id.activity_register_entry_password_confirm).setOnFocusChangeListener(this);
        viewFinder.findView(R.id.activity_entry_password).setOnFocusChangeListener(this);
        viewFinder.findView(R.id.activity_entry_email).setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        Action0 action = clickActions.get(v.getId());
        if (action != null) {
            action.call();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Action0 action = focusActions.get(v.getId());
        // Analytics fires only when a field gains focus, not when it loses it.
        if (action != null && hasFocus) {
            action.call();
        }
    }
}
