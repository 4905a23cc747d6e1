/*
 * Defines a spinner dialog that shows only a message; the config goes to DialogRegistry.register
 * when the class initializes, for example on the first read of key.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class LanguageUpdatingDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.settings_language_updating;
        DialogConfig config = builder
                .setSpinner()
                .build();
        DialogRegistry.register(key, config);
    }
}
