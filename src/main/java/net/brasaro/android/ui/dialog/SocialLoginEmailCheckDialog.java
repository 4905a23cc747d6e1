/*
 * Defines an alert with a failed email-check message and a try-again positive button, registered
 * with its key at class initialization.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class SocialLoginEmailCheckDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.dialog_social_login_local_email_check_fail_message;
        builder.positiveRes = R.string.screen_login_dialog_error_button_try_again;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
