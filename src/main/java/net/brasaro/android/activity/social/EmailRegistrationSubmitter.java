/*
 * Validates an email and password entered for registration, then sends them to the social login
 * API with a listener taken from the Facebook login controller. submit checks the address with the
 * injected validator first. A rejected address shows the invalid-email dialog and stops there. An
 * accepted one shows the progress dialog and starts the asynchronous call, whose result is
 * forwarded to the controller's listener together with the credentials that were sent.
 */
package net.brasaro.android.activity.social;

import android.util.Patterns;
import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.delegates.Action2Proxy;
import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.socialskyscanner.Credentials;
import net.brasaro.android.api.socialskyscanner.FacebookLoginResult;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.FacebookProgressDialog;
import net.brasaro.android.ui.dialog.RegisterInvalidEmailDialog;

import unnamed.FacebookLoginController;

public final class EmailRegistrationSubmitter {
    private final DialogLifecycle dialogs;
    private final Func1<String, Boolean> emailValidator;
    private final SocialLoginApi api;
    private final FacebookLoginController controller;

    EmailRegistrationSubmitter(DialogLifecycle dialogs, FacebookLoginController controller, SocialLoginApi api, Func1<String, Boolean> emailValidator) {
        this.dialogs = dialogs;
        this.controller = controller;
        this.api = api;
        this.emailValidator = emailValidator;
    }

    /**
     * Returns false, with no API call, when the validator rejects the email. Returns true once the
     * asynchronous call has started. True does not mean registration succeeded; that outcome
     * arrives later through the controller's listener.
     */
    public final boolean submit(String email, String password) {
        // booleanValue on the validator's result means a validator returning null throws
        // NullPointerException here.
        if (!emailValidator.call(email).booleanValue()) {
            dialogs.onShow(RegisterInvalidEmailDialog.key);
            return false;
        }
        dialogs.onShow(FacebookProgressDialog.key);
        // Built once and captured as final by the callback below, so the listener receives the
        // same Credentials object that was sent to the API.
        final Credentials credentials = new Credentials(password, email, null);
        // Fetched before the asynchronous call and held in a final local so the anonymous callback
        // can forward each result to it.
        final Action2Proxy<Credentials, FacebookLoginResult> listener = controller.getEmailRegisterListener();
        api.loginWithFacebookAsync(credentials, new Action1<FacebookLoginResult>() {
            @Override
            public void call(FacebookLoginResult result) {
                listener.call(credentials, result);
            }
        });
        return true;
    }

    /**
     * Email validator: true only when the entire string matches Patterns.EMAIL_ADDRESS. A null input
     * throws NullPointerException from matcher.
     */
    static final class EmailValidator implements Func1 {

        public final Object call(Object obj) {
            return Boolean.valueOf(Patterns.EMAIL_ADDRESS.matcher((String) obj).matches());
        }
    }
}
