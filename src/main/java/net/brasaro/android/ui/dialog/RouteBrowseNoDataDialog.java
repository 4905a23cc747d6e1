/*
 * When the class is initialised, registers under key a spec with title, message and one positive
 * button, built with setNotCancellable.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class RouteBrowseNoDataDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.routebrowse_nodata_title;
        builder.messageRes = R.string.routebrowse_nodata_message;
        builder.positiveRes = R.string.journeyresult_invalid_ok;
        DialogRegistry.register(key, builder.setNotCancellable().build());
    }
}
