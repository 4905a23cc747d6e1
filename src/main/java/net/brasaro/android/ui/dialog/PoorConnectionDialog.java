/*
 * Registers under key a spec with title, message and one positive button, built with
 * setNotCancellable, when the class is first initialised.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class PoorConnectionDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.journeyresult_poorconnection_title;
        builder.messageRes = R.string.journeyresult_poorconnection_message;
        builder.positiveRes = R.string.journeyresult_invalid_ok;
        DialogRegistry.register(key, builder.setNotCancellable().build());
    }
}
