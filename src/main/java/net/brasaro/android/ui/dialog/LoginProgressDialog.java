/*
 * Defines a spinner dialog with a login progress message and no title or buttons.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class LoginProgressDialog {
    public static final Object key = new Object();

    static {
        // setSpinner can come before the field assignment because build reads every field at the
        // end.
        DialogConfig.Builder builder = new DialogConfig.Builder()
                .setSpinner();
        builder.messageRes = R.string.screen_login_dialog_progress;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
