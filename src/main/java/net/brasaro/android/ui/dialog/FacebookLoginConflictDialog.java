/*
 * Defines an alert of the builder's default ALERT type with a message and one positive button,
 * registered with its key at class initialization.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class FacebookLoginConflictDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.screen_facebook_login_dialog_error_conflict;
        builder.positiveRes = R.string.screen_register_dialog_success_positive;
        builder.variant = "FacebookLoginConflictDialog";
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
