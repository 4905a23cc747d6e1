/*
 * Defines a non-cancellable alert with the search-error title and message and one positive button.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class SearchErrorMessageDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.search_error_title;
        builder.messageRes = R.string.search_error_message;
        // Without a variant, its tag ends in an empty variant, which keeps it apart from
        // SearchErrorDialog2's tag.
        builder.positiveRes = R.string.journeyresult_invalid_ok;
        DialogConfig config = builder
                .setNotCancellable()
                .build();
        DialogRegistry.register(key, config);
    }
}
