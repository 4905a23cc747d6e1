package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class SearchErrorDialog2 {
    public static final Object key = new Object();

    static {
        // Identical resources to SearchErrorMessageDialog; the separate key gives it its own
        // config, and the variant its own fragment tag.
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.search_error_title;
        builder.messageRes = R.string.search_error_message;
        builder.positiveRes = R.string.journeyresult_invalid_ok;
        builder.variant = "SearchErrorDialog2";
        DialogConfig config = builder
                .setNotCancellable()
                .build();
        DialogRegistry.register(key, config);
    }
}
