/*
 * Provides the options for the dialog offering to resend the confirmation email. Its positive
 * button reads the credentials currently typed into the form, asks the social API to resend the
 * verification email, and shows a success toast when the API reports success. Keys other than
 * NotConfirmedEmailResendDialog.key receive the empty options.
 */
package net.brasaro.android.activity.social;

import android.content.DialogInterface;

import net.brasaro.android.R;
import net.brasaro.android.api.delegates.Action1;
import net.brasaro.android.api.socialskyscanner.LoginCredentials;
import net.brasaro.android.api.socialskyscanner.ResendEmailResult;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;
import net.brasaro.android.ui.dialog.DialogInfoProvider;
import net.brasaro.android.ui.dialog.DialogOptions;
import net.brasaro.android.ui.dialog.NotConfirmedEmailResendDialog;
import net.brasaro.android.utility.ToastMessenger;

/**
 * Dialog showing asking if user wants to resend email to the backend service.
 */
public final class ResendEmailDialogResolver implements DialogInfoProvider {

    private final CredentialsForm credentialsForm;
    private final SocialLoginApi socialApi;
    final ToastMessenger messenger;

    public ResendEmailDialogResolver(CredentialsForm credentialsForm,
                                     SocialLoginApi socialApi,
                                     ToastMessenger toaster) {
        this.credentialsForm = credentialsForm;
        this.socialApi = socialApi;
        this.messenger = toaster;
    }

    @Override
    public DialogOptions getDialogInfo(Object key) {
        // Reference comparison: only that exact key object gets the resend button.
        if (key == NotConfirmedEmailResendDialog.key) {
            final ResendEmailDialogResolver resolver = this;

            DialogInterface.OnClickListener resend = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Credentials are read when the button is clicked, not when the dialog is
                    // built, so the form's text at that moment is what gets sent.
                    final LoginCredentials credentials = resolver.credentialsForm.readCredentials();
                    resolver.socialApi.resendVerificationEmail(credentials,
                        new Action1<ResendEmailResult>() {
                            @Override
                            public void call(ResendEmailResult value) {
                                // Only a result identical to ResendEmailResult.success() produces
                                // the toast; any other result is dropped without feedback.
                                if (value == ResendEmailResult.success()) {
                                    resolver.messenger.showToast(R.string.toasts_social_resend_email_success);
                                }
                            }
                        });
                }
            };

            return new DialogOptions.Builder()
                .setPositiveListener(resend)
                .build();
        }
        return DialogOptions.EMPTY;
    }
}
