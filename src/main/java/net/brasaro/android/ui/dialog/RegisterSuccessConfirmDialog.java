/*
 * Defines an alert with the registration-success message and both a positive and a negative
 * button.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class RegisterSuccessConfirmDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.screen_register_dialog_success_message;
        builder.positiveRes = R.string.screen_register_dialog_success_positive;
        // The variant separates its tag from any config built from the same three resources and
        // type.
        builder.variant = "RegisterSuccessConfirmDialog";
        builder.negativeRes = R.string.screen_register_dialog_success_negative;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
