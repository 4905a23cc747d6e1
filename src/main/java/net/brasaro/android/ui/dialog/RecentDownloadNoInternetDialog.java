/*
 * Defines an alert with a no-internet message and a single try-again positive button; with no
 * listener supplied, DialogManager makes that button just dismiss.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class RecentDownloadNoInternetDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.dialog_recent_download_no_internet;
        builder.positiveRes = R.string.screen_login_dialog_error_button_try_again;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
