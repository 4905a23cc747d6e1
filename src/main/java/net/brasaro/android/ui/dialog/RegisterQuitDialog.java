/*
 * Registers under key a spec with no title that has a message and positive and negative buttons;
 * the positive button reuses a text resource named for social logout.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class RegisterQuitDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.dialog_register_screen_quit_check_message;
        builder.positiveRes = R.string.dialog_social_logout_negative;
        builder.negativeRes = R.string.dialog_register_screen_quit_check_negative;
        DialogRegistry.register(key, builder.build());
    }
}
