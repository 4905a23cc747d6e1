package unnamed;

import java.util.Locale;

/**
 * Second of the two stores ComponentHolder creates; also tells whether the platform has a locale.
 */
public final class SecondaryStore {

    /**
     * True when the locale is one of the platform's available locales.
     */
    public static boolean isSupported(final Locale locale) {
        for (final Locale available : Locale.getAvailableLocales()) {
            if (available.equals(locale)) {
                return true;
            }
        }
        return false;
    }
}
