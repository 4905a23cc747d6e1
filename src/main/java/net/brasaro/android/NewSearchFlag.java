package net.brasaro.android;

import net.brasaro.android.activity.ExtrasReader;
import net.brasaro.android.activity.ExtrasWriter;

/**
 * The "start a new search" flag a results screen reads from its saved state or launching intent.
 * It is unset unless present; clearing it writes false to both stores.
 */
public final class NewSearchFlag {

    private static final String KEY = "EXTRA_NEW_SEARCH";

    private NewSearchFlag() {
    }

    public static boolean isSet(ExtrasReader state) {
        return state.getBooleanExtra(KEY, false);
    }

    public static void clear(ExtrasWriter state) {
        state.putExtra(KEY, false);
    }
}
