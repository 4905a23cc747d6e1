/*
 * Registers under key a spec with title, message and a single positive button, built with
 * setNotCancellable, once the class is first initialised.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class ServerErrorDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.application_servererror_title;
        builder.messageRes = R.string.application_servererror_message;
        builder.positiveRes = R.string.journeyresult_invalid_ok;
        DialogRegistry.register(key, builder.setNotCancellable().build());
    }
}
