/*
 * Supplies dialog options for the social logout confirmation: its positive button hands control to
 * the injected launcher by calling onComplete. Every other dialog key gets the empty options, so
 * this provider can answer for any key without effect.
 */
package net.brasaro.android.activity.social;

import android.content.DialogInterface;

import net.brasaro.android.api.delegates.Func0;
import net.brasaro.android.ui.dialog.DialogInfoProvider;
import net.brasaro.android.ui.dialog.DialogOptions;
import net.brasaro.android.ui.dialog.SocialLogoutDialog;

import net.brasaro.android.api.socialskyscanner.SearchSocialLauncher;

public final class ConfirmationDialogResolver implements DialogInfoProvider {

    private final SearchSocialLauncher confirmAction;

    public ConfirmationDialogResolver(SearchSocialLauncher confirmAction) {
        this.confirmAction = confirmAction;
    }

    @Override
    public DialogOptions getDialogInfo(Object key) {
        final SearchSocialLauncher logoutHelper = this.confirmAction;
        // Keys are compared by reference, so only the exact SocialLogoutDialog.key object matches;
        // an equal but distinct object gets DialogOptions.EMPTY.
        return key != SocialLogoutDialog.key
            ? DialogOptions.EMPTY
            : new Func0<DialogOptions>() {
                @Override
                public DialogOptions call() {
                    return new DialogOptions.Builder()
                        .setPositiveListener(
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logoutHelper.onComplete();
                                }
                            })
                        .build();
                }
            }
            .call();
    }
}
