/*
 * Defines a non-cancellable alert with a title, a message and one positive button, registered
 * under its key when the class first initializes.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class ObsoleteVersionDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.application_obsoleteversion_title;
        builder.messageRes = R.string.application_obsoleteversion_message;
        builder.positiveRes = R.string.journeyresult_invalid_ok;
        // NOT_CANCELLABLE replaces the default ALERT type.
        DialogConfig config = builder
                .setNotCancellable()
                .build();
        DialogRegistry.register(key, config);
    }
}
