/*
 * Defines an alert about social logout with a positive and a negative button; the listeners come
 * from whichever provider answers for its key.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class SocialLogoutDialog {
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.messageRes = R.string.dialog_social_logout_message;
        builder.positiveRes = R.string.dialog_social_logout_positive;
        builder.negativeRes = R.string.dialog_social_logout_negative;
        DialogConfig config = builder.build();
        DialogRegistry.register(key, config);
    }
}
