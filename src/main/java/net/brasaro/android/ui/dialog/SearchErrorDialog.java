/*
 * Registers under key a spec with the search error title, a connection message and one positive
 * button, built with setNotCancellable.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class SearchErrorDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.search_error_title;
        builder.messageRes = R.string.connection_problem_message;
        builder.positiveRes = R.string.journeyresult_invalid_ok;
        DialogRegistry.register(key, builder.setNotCancellable().build());
    }
}
