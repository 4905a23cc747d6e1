/*
 * Registers under key a spec with no title, holding a message and one positive button, when the
 * class is initialised.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class FacebookInvalidEmailDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.screen_facebook_login_dialog_error_invalid_email;
        builder.positiveRes = R.string.screen_login_dialog_error_button_ok;
        DialogRegistry.register(key, builder.build());
    }
}
