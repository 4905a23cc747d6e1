/*
 * Returns a locale's country display name, with one override. The Falklands code FK, matched
 * case-insensitively, under a default locale whose language is English, yields the fixed "Falkland
 * Islands".
 */
package net.brasaro.android.utility;

import java.util.Locale;

import net.brasaro.android.api.delegates.Func1;

public final class CountryNameFormatter {

    private final Func1<Locale, String> countryNameResolver;

    public CountryNameFormatter() {
        this(new Func1<Locale, String>() {
            @Override
            public final String call(Locale locale) {
                return locale.getDisplayCountry();
            }
        });
    }

    /**
     * The public constructor fixes the resolver to Locale.getDisplayCountry, which names the
     * country in the device's default locale.
     */
    private CountryNameFormatter(Func1<Locale, String> countryNameResolver) {
        this.countryNameResolver = countryNameResolver;
    }

    public final String formatCountry(Locale locale) {
        Locale defaultLocale = Locale.getDefault();
        if ("fk".equalsIgnoreCase(locale.getCountry()) && "en".equalsIgnoreCase(defaultLocale.getLanguage())) {
            return "Falkland Islands";
        } else {
            return countryNameResolver.call(locale);
        }
    }
}
