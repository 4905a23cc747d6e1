/*
 * Supplies dialog options for the not-confirmed-email dialog: its negative button asks the social
 * login API to resend an email for the resolved account and shows a success toast when the result
 * reports success. Any other key gets DialogOptions.EMPTY.
 */
package unnamed;

import android.content.DialogInterface;

import net.brasaro.android.R;
import net.brasaro.android.activity.social.AccountResolver;
import net.brasaro.android.api.delegates.Action2;
import net.brasaro.android.api.socialskyscanner.Credentials;
import net.brasaro.android.api.socialskyscanner.ResendEmailResult;
import net.brasaro.android.api.socialskyscanner.SocialLoginApi;
import net.brasaro.android.ui.dialog.DialogInfoProvider;
import net.brasaro.android.ui.dialog.DialogOptions;
import net.brasaro.android.ui.dialog.NotConfirmedEmailDialog;
import net.brasaro.android.utility.ToastMessenger;

public final class ResendEmailDialogFactory implements DialogInfoProvider {

    private final SocialLoginApi socialLoginService;
    private final AccountResolver accountResolver;
    private final ToastMessenger toaster;

    public ResendEmailDialogFactory(
            SocialLoginApi socialLoginService,
            AccountResolver accountResolver,
            ToastMessenger toaster) {
        this.socialLoginService = socialLoginService;
        this.accountResolver = accountResolver;
        this.toaster = toaster;
    }

    @Override
    public DialogOptions getDialogInfo(Object messageKey) {
        // Keys are compared by reference, so only the exact NotConfirmedEmailDialog.key object
        // matches.
        if (messageKey == NotConfirmedEmailDialog.key) {
            return new DialogOptions.Builder()
                    .setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The account is resolved when the button is clicked, not when the
                            // options are built.
                            socialLoginService.resendFacebookEmail(accountResolver.resolveAccount(), new Action2<Credentials, ResendEmailResult>() {
                                @Override
                                public void call(Credentials credentials, ResendEmailResult resendEmailResult) {
                                    // Success is checked by reference against
                                    // ResendEmailResult.success(); any other result shows no
                                    // toast.
                                    if (resendEmailResult == ResendEmailResult.success()) {
                                        toaster.showToast(R.string.toasts_social_resend_email_success);
                                    }
                                }
                            });
                        }
                    }).build();
        }
        return DialogOptions.EMPTY;
    }
}
