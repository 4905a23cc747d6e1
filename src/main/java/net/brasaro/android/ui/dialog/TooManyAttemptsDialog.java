/*
 * Defines an alert for too many attempts, with try-again as the positive button and reset-password
 * as the negative one.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class TooManyAttemptsDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.dialog_social_login_native_server_too_many_attempts_message;
        builder.positiveRes = R.string.screen_login_dialog_error_button_try_again;
        // If the provider gives no negative listener, this button only dismisses the dialog.
        builder.negativeRes = R.string.dialog_error_button_reset_password;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
