/*
 * Registers under key a spinner spec made by setSpinner, with a message and no title or buttons.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class FacebookProgressDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder().setSpinner();
        builder.messageRes = R.string.screen_facebook_login_dialog_progress;
        DialogRegistry.register(key, builder.build());
    }
}
