/*
 * Registers a server-error dialog config once, when the class first loads, with a title, a
 * message, a single OK button and a variant name.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class SearchServerErrorDialog {
    /**
     * A fresh Object, so this key matches only by identity.
     */
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.application_servererror_title;
        builder.messageRes = R.string.application_servererror_message;
        builder.positiveRes = R.string.journeyresult_invalid_ok;
        builder.variant = "SearchServerErrorDialog";
        // Not-cancellable type; shown only while the manager's visibility tracker reports visible.
        DialogConfig config = builder
                .setNotCancellable()
                .build();
        DialogRegistry.register(key, config);
    }
}
