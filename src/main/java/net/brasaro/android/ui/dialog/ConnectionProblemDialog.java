/*
 * Defines a non-cancellable alert with a title, a message and one positive button, built at class
 * initialization and handed with its key to DialogRegistry.register.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class ConnectionProblemDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.search_error_title;
        builder.messageRes = R.string.connection_problem_message;
        builder.positiveRes = R.string.journeyresult_invalid_ok;
        // The variant becomes part of the derived fragment tag.
        builder.variant = "ConnectionProblemDialog";
        DialogConfig config = builder
                .setNotCancellable()
                .build();
        DialogRegistry.register(key, config);
    }
}
