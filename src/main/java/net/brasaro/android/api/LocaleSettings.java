package net.brasaro.android.api;

import android.content.Context;

import com.solvito.android.icu.util.Currency;

import java.math.RoundingMode;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import net.brasaro.android.api.model.Place;

/**
 * App-wide locale settings. The instance part is the formatter installed at start-up by
 * setFormatter (labels, durations, and the stored language, country and currency); the static
 * part is the facade the rest of the app calls. The supported language, country and currency
 * lists do not need the formatter, so the stored settings can be checked against them while the
 * formatter is being built.
 */
public abstract class LocaleSettings {

    private static LocaleSettings formatter;

    /** Languages the app offers; zh-hans and zh-hant are the two written Chinese forms. */
    private static final List<String> LANGUAGE_CODES = new ArrayList<String>(Arrays.asList("bg", "ca", "de", "en",
            "es", "fi", "fr", "hr", "hu", "id", "it", "ms", "nl", "no", "ph", "pl", "pt", "ro", "ru", "sk", "sv", "th",
            "tr", "vi", "zh-hans", "zh-hant"));

    /** Country used for a language's currency when the locale gives none. */
    private static final Map<String, String> DEFAULT_COUNTRIES = new HashMap<String, String>();

    private static List<String> currencyCodes;

    static {
        if (AppConfiguration.debug) {
            // debug keys and longest strings
            LANGUAGE_CODES.add("xx");
            LANGUAGE_CODES.add("xy");
        }
        final String[] pairs = {"bg", "BG", "ca", "ES", "de", "DE", "en", "GB", "es", "ES", "fi", "FI", "fr", "FR",
                "hr", "HR", "hu", "HU", "id", "ID", "it", "IT", "ms", "MY", "nl", "NL", "no", "NO", "ph", "PH", "pl",
                "PL", "pt", "PT", "ro", "RO", "ru", "RU", "sk", "SK", "sv", "SE", "th", "TH", "tr", "TR", "vi", "VN",
                "zh", "CN", "zh-hans", "CN", "zh-hant", "TW"};
        for (int i = 0; i < pairs.length; i += 2) {
            DEFAULT_COUNTRIES.put(pairs[i], pairs[i + 1]);
        }
    }

    public static void setFormatter(final LocaleSettings localeFormatter) {
        formatter = localeFormatter;
    }

    public abstract String getAnyCityLabel();

    public abstract String getMultipleAirlinesLabel();

    public abstract String getDistanceLabel(boolean isMetric);

    public abstract boolean isMetric();

    public abstract String formatDuration(int duration);

    public abstract String formatShortDuration(int duration);

    public abstract String getDayOffsetIndicator(int dayOffset);

    public abstract void refreshLocale();

    protected abstract void updateCountryCode(String countryCode);

    protected abstract String readCountryCode();

    protected abstract void updateLanguageCode(String languageCode);

    protected abstract String readLanguageCode();

    protected abstract void updateCurrencyCode(String currencyCode);

    protected abstract String readCurrencyCode();

    // ---- static facade ----

    /** The locale the app runs in; the formatter makes it the default locale. */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static void refresh() {
        formatter.refreshLocale();
    }

    public static List<String> getSupportedLanguageCodes() {
        return LANGUAGE_CODES;
    }

    /** A new list on each call, so callers may sort it. */
    public static List<String> getLanguageCodes() {
        return new ArrayList<String>(LANGUAGE_CODES);
    }

    public static Map<String, String> getDefaultCountriesByLanguage() {
        return DEFAULT_COUNTRIES;
    }

    /** ISO 3166 codes of every country, in upper case like the stored country. */
    public static List<String> getCountryCodes() {
        return new ArrayList<String>(Arrays.asList(Locale.getISOCountries()));
    }

    /** The currencies in use in the countries of getCountryCodes. */
    public static synchronized List<String> getSupportedCurrencyCodes() {
        if (currencyCodes == null) {
            final TreeSet<String> codes = new TreeSet<String>();
            for (final String country : Locale.getISOCountries()) {
                try {
                    final java.util.Currency currency = java.util.Currency.getInstance(new Locale("", country));
                    if (currency != null) {
                        codes.add(currency.getCurrencyCode());
                    }
                } catch (final IllegalArgumentException e) {
                    // no currency for this region
                }
            }
            currencyCodes = new ArrayList<String>(codes);
        }
        return currencyCodes;
    }

    /** A new list on each call, so callers may sort it. */
    public static List<String> getCurrencyCodes() {
        return new ArrayList<String>(getSupportedCurrencyCodes());
    }

    public static Collator getCollator() {
        return Collator.getInstance(getLocale());
    }

    public static String getCurrencyCode() {
        return formatter.readCurrencyCode();
    }

    public static void setCurrencyCode(final String currencyCode) {
        formatter.updateCurrencyCode(currencyCode);
    }

    public static String getLanguageCode() {
        return formatter.readLanguageCode();
    }

    public static void setLanguageCode(final String languageCode) {
        formatter.updateLanguageCode(languageCode);
    }

    /** The billing (home) country chosen in the settings. */
    public static String getCountryCode() {
        return formatter.readCountryCode();
    }

    public static void setBillingCountry(final String countryCode) {
        formatter.updateCountryCode(countryCode);
    }

    /** The market code of the billing country; the United Kingdom's market is UK. */
    public static String getMarket() {
        final String market = getCountryCode().toUpperCase(Locale.ENGLISH);
        return "GB".equals(market) ? "UK" : market;
    }

    /** The place of the billing country's market, used when no location is known; -1 if none. */
    public static long getDefaultPlaceId() {
        final Place place = Place.findByCode(getMarket());
        return place != null ? place.getOid() : -1;
    }

    /** The symbol of the current currency; the price-sort icons draw it as their text. */
    public static String getIconText(final Context context) {
        return Currency.forCode(getCurrencyCode(), context).getSymbol(getLocale());
    }

    /**
     * Price in the current currency and locale. compact leaves out digit grouping; wholeUnits
     * rounds up to a whole amount with no fraction digits.
     */
    public static String formatPrice(final float price, final boolean compact, final boolean wholeUnits,
            final Context context) {
        final DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(getLocale());
        try {
            format.setCurrency(java.util.Currency.getInstance(getCurrencyCode()));
        } catch (final IllegalArgumentException e) {
            // not an ISO code: the locale's fraction digits stay
        }
        final DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        symbols.setCurrencySymbol(getIconText(context));
        format.setDecimalFormatSymbols(symbols);
        format.setGroupingUsed(!compact);
        if (wholeUnits) {
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(0);
            format.setRoundingMode(RoundingMode.CEILING);
        }
        return format.format(price);
    }

    /** How long ago, in minutes, written out in full. */
    public static String formatElapsed(final int minutes) {
        return formatter.formatDuration(minutes);
    }

    public static String formatMinutes(final int minutes) {
        return formatter.formatShortDuration(minutes);
    }

    /** The arrival day marker for a journey ending the given number of days after it starts. */
    public static String formatTravelTime(final int days) {
        return formatter.getDayOffsetIndicator(days);
    }

    /** Ad query text: the search text followed by the place name. */
    public static String getAdTextFormat() {
        return "%1$s %2$s";
    }

    /** A title followed by a count in brackets. */
    public static String getCountTitleFormat() {
        return "%s (%d)";
    }

    static LocaleSettings getFormatter() {
        return formatter;
    }
}
