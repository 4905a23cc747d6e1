/*
 * Builds a spec with no title that has a message and a try-again button, then registers it under
 * key when the class is initialised.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class RegisterPasswordMismatchDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.screen_register_dialog_error_password_mismatch_message;
        builder.positiveRes = R.string.screen_login_dialog_error_button_try_again;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
