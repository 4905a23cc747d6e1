package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class RegisterSuccessDialog {
    public static final Object key = new Object();

    static {
        // Same resources as RegisterSuccessConfirmDialog, but a separate config and its own tag, so
        // both can be shown at once.
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.screen_register_dialog_success_message;
        builder.positiveRes = R.string.screen_register_dialog_success_positive;
        builder.negativeRes = R.string.screen_register_dialog_success_negative;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
