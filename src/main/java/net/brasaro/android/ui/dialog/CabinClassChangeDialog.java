/*
 * Registers under key a spec with title, message, and positive and negative button texts once the
 * class is initialised.
 */
package net.brasaro.android.ui.dialog;

import net.brasaro.android.R;

public final class CabinClassChangeDialog {

    /**
     * Reading this non-constant field initialises the class, so the spec is registered before the
     * key is first used.
     */
    public static final Object key = new Object();

    static {
        DialogConfig.Builder builder = new DialogConfig.Builder();
        builder.titleRes = R.string.searchresults_cabinClass_changeAlert_title;
        builder.messageRes = R.string.searchresults_cabinClass_changeAlert_text;
        builder.positiveRes = R.string.activity_itinerary_chartview_not_available_ok;
        builder.negativeRes = R.string.journey_cancel;
        DialogRegistry.register(key, builder.build());
    }
}
