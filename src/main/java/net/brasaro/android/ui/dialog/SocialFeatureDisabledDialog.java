/*
 * On class initialisation, registers under key a spec with title, message and its own positive
 * button text, built through setNotCancellable, so it has no negative button.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class SocialFeatureDisabledDialog {

    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.dialog_social_feature_disabled_for_country_title;
        builder.messageRes = R.string.dialog_social_feature_disabled_for_country_message;
        builder.positiveRes = R.string.dialog_social_feature_disabled_for_country_positive_text;
        DialogRegistry.register(key, builder.setNotCancellable().build());
    }
}
