/*
 * Defines a non-cancellable alert that uses the same string resource for its title and message,
 * with one positive button.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class NoSearchResultsDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.searchresults_noresults;
        builder.messageRes = R.string.searchresults_noresults;
        // No variant is set, so the tag ends with an empty variant.
        builder.positiveRes = R.string.journeyresult_invalid_ok;
        DialogConfig config = builder
                .setNotCancellable()
                .build();
        DialogRegistry.register(key, config);
    }
}
