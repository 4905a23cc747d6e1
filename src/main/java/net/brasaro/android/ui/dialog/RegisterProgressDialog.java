/*
 * Defines a spinner dialog that shows registration progress, with no title or buttons; it is
 * registered when the class initializes.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class RegisterProgressDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder()
                .setSpinner();
        builder.messageRes = R.string.screen_register_dialog_progress;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
