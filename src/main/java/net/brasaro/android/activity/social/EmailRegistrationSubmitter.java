package net.brasaro.android.activity.social;

import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.socialskyscanner.Credentials;
import net.brasaro.android.api.socialskyscanner.SocialLoginService2;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.FacebookProgressDialog;
import net.brasaro.android.ui.dialog.RegisterInvalidEmailDialog;

import unnamed.EmailRegisterController;

public final class EmailRegistrationSubmitter {
    private final DialogLifecycle dialogs;
    private final Func1<String, Boolean> emailValidator;
    private final SocialLoginService2 api;
    private static EmailRegisterController controller;

    EmailRegistrationSubmitter(DialogLifecycle dialogs, EmailRegisterController controller, SocialLoginService2 api, Func1<String, Boolean> emailValidator) {
        this.dialogs = dialogs;
        this.controller = controller;
        this.api = api;
        this.emailValidator = emailValidator;
    }

    /**
     * A rejected email shows RegisterInvalidEmailDialog, makes no request and returns false.
     * Otherwise the progress dialog is shown before the request, and the method returns true.
     */
    public final boolean submit(String email, String password) {
        if (!emailValidator.call(email).booleanValue()) {
            dialogs.onShow(RegisterInvalidEmailDialog.key);
            return false;
        }
        dialogs.onShow(FacebookProgressDialog.key);
        // Credentials takes the password in its first slot and the email second.
        // FacebookLoginHelper puts the access token in that first slot.
        api.loginWithFacebookAsync(new Credentials(password, email, null), controller.getEmailRegisterListener());
        return true;
    }
}
