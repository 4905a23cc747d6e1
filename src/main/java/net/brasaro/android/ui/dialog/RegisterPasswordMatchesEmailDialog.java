/*
 * Registers the register screen's e-mail-and-password-match error dialog, with a try-again button,
 * when the class loads.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class RegisterPasswordMatchesEmailDialog {

    /**
     * A plain new Object equals only itself, so no other registration can share this key.
     */
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.screen_register_dialog_error_email_and_password_match;
        builder.positiveRes = R.string.screen_login_dialog_error_button_try_again;
        DialogRegistry.register(key, builder.build());
    }
}
