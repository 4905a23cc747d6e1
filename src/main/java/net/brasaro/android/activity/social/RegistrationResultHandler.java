/*
 * Validates registration input, starts the sign-up call and turns its outcome into dialogs and
 * analytics events. register runs local checks in a fixed order, each failure tracking an event
 * and showing a dialog, and once all pass it shows a progress dialog and hands the request to the
 * social API. The result arrives through call, which dismisses that progress dialog and runs the
 * action mapped to the result status. The status map is filled once in the constructor and only
 * read afterwards.
 */
package net.brasaro.android.activity.social;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.analytics.RegisterEvents;
import net.brasaro.android.api.delegates.Action0;
import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.delegates.Func1;
import net.brasaro.android.api.delegates.Func2;
import net.brasaro.android.api.socialskyscanner.LoginCredentials;
import net.brasaro.android.api.socialskyscanner.RegistrationResult;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.FacebookConflictDialog;
import net.brasaro.android.ui.dialog.FacebookServerErrorDialog;
import net.brasaro.android.ui.dialog.NotConfirmedEmailResendDialog;
import net.brasaro.android.ui.dialog.RegisterPasswordLengthDialog;
import net.brasaro.android.ui.dialog.RegisterPasswordMatchesEmailDialog;
import net.brasaro.android.ui.dialog.RegisterPasswordMismatchDialog;
import net.brasaro.android.ui.dialog.RegisterProgressDialog;
import net.brasaro.android.ui.dialog.RegisterSuccessDialog;
import net.brasaro.android.ui.dialog.ServerErrorDialog;
import net.brasaro.android.ui.dialog.SocialLoginEmailCheckDialog;
import net.brasaro.android.ui.dialog.SocialRegistrationBadRequestDialog;

import unnamed.DialogPresenter;

public final class RegistrationResultHandler implements Action1{

    private final DialogLifecycle dialogHost;
    /**
     * One action per known status; a status with no entry here is ignored after the progress
     * dialog closes.
     */
    private final Map<RegistrationResult.Status, Action0> statusHandlers = new HashMap<RegistrationResult.Status, Action0>();
    private final Func1<String, Boolean> emailValidator;
    private final SocialLoginApi socialApi;
    /**
     * Supplies the proxy given to the API as the result callback in register.
     */
    private final RegistrationState resultConsumer;

    private final RegisterEvents analytics;

    RegistrationResultHandler(final DialogLifecycle dialogHost,
                              Func1<String, Boolean> emailValidator,
                              SocialLoginApi socialApi,
                              RegistrationState resultConsumer,
                              RegisterEvents analytics) {
        this.dialogHost = dialogHost;
        this.emailValidator = emailValidator;
        this.socialApi = socialApi;
        this.resultConsumer = resultConsumer;
        this.analytics = analytics;
        new DialogPresenter(dialogHost);
        // Alias used by the anonymous actions below to reach the analytics field.
        RegistrationResultHandler handler = this;

        this.statusHandlers.put(
            RegistrationResult.Status.AlreadyRegistered,
            new Action0() {
                @Override
                public void call() {
                    handler.analytics.trackSubmit("ExistingUser");
                    dialogHost.onShow(FacebookConflictDialog.key);
                }
            });

        this.statusHandlers.put(
            RegistrationResult.Status.UnconfirmedRegistration,
            new Action0() {
                @Override
                public void call() {
                    handler.analytics.trackSubmit("NotConfirm");
                    dialogHost.onShow(NotConfirmedEmailResendDialog.key);
                }
            });

        this.statusHandlers.put(
            RegistrationResult.Status.BadRequest,
            new Action0() {
                @Override
                public void call() {
                    handler.analytics.trackSubmit("BadRequest");
                    dialogHost.onShow(SocialRegistrationBadRequestDialog.key);
                }
            });

        // ServerError and UnspecifiedFailure report the same "ServerError" event but show
        // different dialogs, and unlike the other statuses both show the dialog before tracking.
        this.statusHandlers.put(
            RegistrationResult.Status.ServerError,
            new Action0() {
                @Override
                public void call() {
                    dialogHost.onShow(FacebookServerErrorDialog.key);
                    handler.analytics.trackSubmit("ServerError");
                }
            });

        this.statusHandlers.put(
            RegistrationResult.Status.Success,
            new Action0() {
                @Override
                public void call() {
                    handler.analytics.trackSubmit("Success");
                    dialogHost.onShow(RegisterSuccessDialog.key);
                }
            });

        this.statusHandlers.put(
            RegistrationResult.Status.UnspecifiedFailure,
            new Action0() {
                @Override
                public void call() {
                    dialogHost.onShow(ServerErrorDialog.key);
                    handler.analytics.trackSubmit("ServerError");
                }
            });
    }

    /**
     * Returns false after the first failed check, having shown its dialog, and true once the
     * request is sent; true does not mean registration succeeded.
     */
    public boolean register(String username,
                            String password,
                            String passwordConfirm,
                            Func2<String, String, LoginCredentials> credentialsFactory) {

        // Checks run in this order and stop at the first failure, so a mismatched confirmation is
        // reported even when the email is also invalid.
        if (!password.equals(passwordConfirm)){
            analytics.trackSubmit("PWMismatch");
            dialogHost.onShow(RegisterPasswordMismatchDialog.key);
            return false;
        }

        if (!emailValidator.call(username)){
            analytics.trackSubmit("InvalidEmail");
            dialogHost.onShow(SocialLoginEmailCheckDialog.key);
            return false;
        }

        // Passwords of fewer than 8 characters are rejected; exactly 8 passes.
        if (password.length() < 8){
            analytics.trackSubmit("PWTooShort");
            dialogHost.onShow(RegisterPasswordLengthDialog.key);
            return false;
        }

        // Rejects a password that begins with the part of the username before the first "@": for a
        // username whose local part is "abc", "abc12345" passes the length check but fails here.
        if (password.startsWith(username.substring(0, username.indexOf("@")))) {
            analytics.trackSubmit("InvalidPW");
            dialogHost.onShow(RegisterPasswordMatchesEmailDialog.key);
            return false;
        }

        dialogHost.onShow(RegisterProgressDialog.key);
        // The factory receives the raw username and password and builds the credentials actually
        // sent.
        socialApi.register(credentialsFactory.call(username, password), resultConsumer.getRegistrationProxy());
        return true;
    }

    @Override
    public void call(Object value_obj) {
        RegistrationResult value = (RegistrationResult) value_obj;
        // The progress dialog is dismissed for every result, including null, before any status
        // action runs.
        dialogHost.onDismiss(RegisterProgressDialog.key);

        // A null result or an unmapped status leads to no further dialog or event.
        Action0 handler = value != null
                ? this.statusHandlers.get(value.status)
                : null;

        if (handler != null) {
            handler.call();
        }
    }
}
