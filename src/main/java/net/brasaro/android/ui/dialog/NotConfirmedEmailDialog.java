/*
 * Defines an alert about an unconfirmed email, with an OK positive button and a resend-link
 * negative button.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class NotConfirmedEmailDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        // Its buttons are the mirror of NotConfirmedEmailResendDialog's, which gives the two
        // configs different tags.
        builder.messageRes = R.string.screen_login_dialog_error_not_confirmed_email_address;
        builder.positiveRes = R.string.screen_login_dialog_error_button_ok;
        builder.negativeRes = R.string.screen_login_dialog_error_button_resend_link;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
