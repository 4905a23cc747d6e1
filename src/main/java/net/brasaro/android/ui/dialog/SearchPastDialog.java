/*
 * Defines a non-cancellable alert with the search-error title, a message about a past search and
 * one positive button.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class SearchPastDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.search_error_title;
        builder.messageRes = R.string.searchresults_past;
        builder.positiveRes = R.string.journeyresult_invalid_ok;
        // The title and button match SearchErrorMessageDialog's; only the message resource makes
        // the two tags differ.
        DialogConfig config = builder
                .setNotCancellable()
                .build();
        DialogRegistry.register(key, config);
    }
}
