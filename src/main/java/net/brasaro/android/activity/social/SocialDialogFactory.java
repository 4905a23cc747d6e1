/*
 * Supplies options for three dialogs raised around Facebook sign-in and registration, keyed by
 * dialog key and built anew on each getDialogInfo call. The bad-request dialog's negative button
 * finishes the current activity and opens the register screen. The invalid-email dialog's positive
 * button does the same for the email-register screen. The registration-success confirmation shows
 * the last Facebook username from the credential store in bold; declining goes to search, and
 * accepting tells the Facebook login flow the user is logged in. Unknown keys get
 * DialogOptions.EMPTY.
 */
package net.brasaro.android.activity.social;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.activity.RealSearchActivity;
import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.api.socialskyscanner.CredentialStore;
import net.brasaro.android.ui.dialog.DialogInfoProvider;
import net.brasaro.android.ui.dialog.DialogOptions;
import net.brasaro.android.ui.dialog.FacebookLoginBadRequestDialog;
import net.brasaro.android.ui.dialog.FacebookInvalidEmailDialog;
import net.brasaro.android.ui.dialog.RegisterSuccessConfirmDialog;
import net.brasaro.android.utility.ActivityNavigator;

import unnamed.FacebookLoginFlow;

public final class SocialDialogFactory implements DialogInfoProvider {
    private Map<Object, Func0<DialogOptions>> factories = new HashMap<Object, Func0<DialogOptions>>();

    /**
     * Read by the success-dialog factory through SocialDialogFactory.this each time it builds
     * options.
     */
    final FacebookLoginFlow facebookLoginController;
    final CredentialStore credentialStore;

    public SocialDialogFactory(final ActivityNavigator navigator, final FacebookLoginFlow flow, CredentialStore credentialStore) {
        this.facebookLoginController = flow;
        this.credentialStore = credentialStore;

        factories.put(FacebookLoginBadRequestDialog.key, new Func0<DialogOptions>() {
            @Override
            public DialogOptions call() {
                return new DialogOptions.Builder().setNegativeListener(
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finish and openActivity run in the same click, so the register
                            // screen takes this one's place instead of stacking on it.
                            navigator.finish();
                            navigator.openActivity(SocialRegisterActivity.class);
                        }
                    }
                ).build();
            }
        });

        factories.put(FacebookInvalidEmailDialog.key, new Func0<DialogOptions>() {
            @Override
            public DialogOptions call() {
                return new DialogOptions.Builder().setPositiveListener(
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.finish();
                            navigator.openActivity(SocialEmailRegisterActivity.class);
                        }
                    }
                ).build();
            }
        });

        factories.put(RegisterSuccessConfirmDialog.key, new Func0<DialogOptions>() {
            @Override
            public DialogOptions call() {
                // Read from the store each time the dialog is built, so it shows the latest stored
                // username; a null username would appear as the text "null" through string
                // concatenation.
                String s = "<b>" + SocialDialogFactory.this.credentialStore.getLastFacebookUsername() + "</b>";
                return new DialogOptions.Builder()
                    .setNegativeListener(
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                navigator.finish();
                                navigator.openActivity(RealSearchActivity.class);
                            }
                        }
                    )
                    .setPositiveListener(
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No navigation happens in this handler; what follows the positive
                                // choice is left to the flow's loggedIn.
                                SocialDialogFactory.this.facebookLoginController.loggedIn();
                            }
                        }
                    )
                    .setItems(s)
                    .build();
            }
        });
    }


    @Override
    public DialogOptions getDialogInfo(Object key) {
        // Only keys put in the constructor pass this check, and each of them maps to a non-null
        // factory.
        if (factories.containsKey(key)) {
            return factories.get(key).call();
        } else {
            return DialogOptions.EMPTY;
        }
    }
}
