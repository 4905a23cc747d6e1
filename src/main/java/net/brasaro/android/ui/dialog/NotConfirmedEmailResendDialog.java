/*
 * Defines the same unconfirmed-email alert as NotConfirmedEmailDialog with the buttons swapped:
 * resend-link is the positive button and OK the negative one.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class NotConfirmedEmailResendDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.screen_login_dialog_error_not_confirmed_email_address;
        // The swap alone makes the derived tag differ, so no variant is needed.
        builder.positiveRes = R.string.screen_login_dialog_error_button_resend_link;
        builder.negativeRes = R.string.screen_login_dialog_error_button_ok;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
