/*
 * Registers under key a spec with no title whose positive button uses the try-again text and whose
 * negative button uses the register text.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class FacebookLoginBadRequestDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.screen_facebook_login_dialog_error_bad_request;
        builder.positiveRes = R.string.screen_login_dialog_error_button_try_again;
        builder.negativeRes = R.string.screen_facebook_login_dialog_error_register;
        DialogRegistry.register(key, builder.build());
    }
}
