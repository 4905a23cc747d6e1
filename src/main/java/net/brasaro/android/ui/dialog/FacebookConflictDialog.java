/*
 * Registers under key a spec with only a message and a positive button, and no title, when the
 * class is initialised.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class FacebookConflictDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.screen_facebook_login_dialog_error_conflict;
        builder.positiveRes = R.string.screen_register_dialog_success_positive;
        DialogRegistry.register(key, builder.build());
    }
}
