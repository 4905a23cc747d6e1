/*
 * Defines an alert with the password-length message and a try-again positive button, with no title
 * and no negative button.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class RegisterPasswordLengthDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.screen_register_dialog_error_password_length;
        builder.positiveRes = R.string.screen_login_dialog_error_button_try_again;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
