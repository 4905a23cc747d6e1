/*
 * Checks an email address and, when it passes, sends login credentials to the social login API
 * with the listener from the login controller. The credentials are built by a factory the caller
 * supplies, from the email and password, so the caller decides the concrete credentials type.
 */
package net.brasaro.android.activity.social;

import android.util.Patterns;
import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.delegates.Func2;
import net.brasaro.android.api.socialskyscanner.LoginCredentials;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.LoginProgressDialog;
import net.brasaro.android.ui.dialog.SocialLoginEmailCheckDialog;

import unnamed.LoginController;

/**
 * Validate user entered credentials and if all is well perform API call.
 */
public final class RegistrationSubmitter {

    private final DialogLifecycle dialogs;
    private final Func1<String, Boolean> emailValidator;
    private final SocialLoginApi api;
    private final LoginController session;

    RegistrationSubmitter(DialogLifecycle dialogs, Func1<String, Boolean> emailValidator, SocialLoginApi api, LoginController session) {
        this.dialogs = dialogs;
        this.emailValidator = emailValidator;
        this.api = api;
        this.session = session;
    }

    public boolean submit(String email, String password, Func2<String, String, LoginCredentials> factory) {

        // The Boolean result is auto-unboxed, so a validator returning null throws
        // NullPointerException. A rejected address shows the email-check dialog and returns false
        // with no call made.
        if (!emailValidator.call(email)) {
            dialogs.onShow(SocialLoginEmailCheckDialog.key);
            return false;
        }

        dialogs.onShow(LoginProgressDialog.key);
        // True only means the call was issued; its result goes to the listener taken from the
        // controller.
        api.loginWithEmail(factory.call(email, password), session.getListener());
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
