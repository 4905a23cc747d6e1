/*
 * Defines a spinner dialog that shows only a message; its title and buttons stay at the builder's
 * -1 default, so DialogManager adds none of them.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class DatabasePreparingDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.database_preparing;
        DialogConfig config = builder
                .setSpinner()
                .build();
        DialogRegistry.register(key, config);
    }
}
