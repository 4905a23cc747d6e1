/*
 * Derives locale strings from the device's default Locale. getTitle returns a lowercase language
 * code and adds "-country" only when the country appears in a fixed list for that language.
 * getSubtitle returns the country code as Locale reports it, with GB mapped to UK.
 * SocialApiUrls.formatUrl takes a TitledItem like this one and places the subtitle before the
 * title in account paths.
 */
package net.brasaro.android.api.socialskyscanner;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.TitledItem;

public final class DefaultLocaleProvider implements TitledItem {

    @Override
    public final String getTitle() {
        Locale defaultLocale = Locale.getDefault();
        // Lowercased so it can be compared with the lowercase literals below.
        String defaultLanguageCode = defaultLocale.getLanguage().toLowerCase();

        if ("zh-hans".equals(defaultLanguageCode) || "zh-hant".equals(defaultLanguageCode)) {
            defaultLanguageCode = "zh";
        }

        // Lowercased to match the set entries. An empty country, as in a language-only locale,
        // never matches, so the title is just the language.
        String defaultCountryCode = defaultLocale.getCountry().toLowerCase();

        // Filled according to the language. Any language not listed below leaves the set empty, so
        // the title is the bare language code.
        Set<String> countryCodes = new HashSet<String>();

        // For example, en_US gives "en-us", while en_DE gives "en" because "de" is not in the
        // English list.
        if ("en".equals(defaultLanguageCode)) {
            countryCodes.add("au");
            countryCodes.add("bz");
            countryCodes.add("ca");
            countryCodes.add("cb");
            countryCodes.add("gb");
            countryCodes.add("in");
            countryCodes.add("ie");
            countryCodes.add("jm");
            countryCodes.add("nz");
            countryCodes.add("ph");
            countryCodes.add("za");
            countryCodes.add("tt");
            countryCodes.add("us");
        } else if ("bg".equals(defaultLanguageCode)) {
            countryCodes.add("bg");
        } else if ("ca".equals(defaultLanguageCode)) {
            countryCodes.add("ca");
        } else if ("de".equals(defaultLanguageCode)) {
            countryCodes.add("de");
            countryCodes.add("at");
            countryCodes.add("li");
            countryCodes.add("lu");
            countryCodes.add("ch");
        } else if ("es".equals(defaultLanguageCode)) {
            countryCodes.add("ar");
            countryCodes.add("bo");
            countryCodes.add("cl");
            countryCodes.add("co");
            countryCodes.add("cr");
            countryCodes.add("do");
            countryCodes.add("ec");
            countryCodes.add("sv");
            countryCodes.add("gt");
            countryCodes.add("hn");
            countryCodes.add("mx");
            countryCodes.add("ni");
            countryCodes.add("pa");
            countryCodes.add("py");
            countryCodes.add("pe");
            countryCodes.add("pr");
            countryCodes.add("es");
            countryCodes.add("uy");
            countryCodes.add("ve");
        } else if ("fi".equals(defaultLanguageCode)) {
            countryCodes.add("fi");
        } else if ("fr".equals(defaultLanguageCode)) {
            countryCodes.add("br");
            countryCodes.add("ca");
            countryCodes.add("fr");
            countryCodes.add("lu");
            countryCodes.add("ch");
        } else if ("hu".equals(defaultLanguageCode)) {
            countryCodes.add("hu");
        } else if ("hr".equals(defaultLanguageCode)) {
            countryCodes.add("hr");
        } else if ("it".equals(defaultLanguageCode)) {
            countryCodes.add("it");
            countryCodes.add("ch");
        } else if ("ms".equals(defaultLanguageCode)) {
            countryCodes.add("bn");
            countryCodes.add("my");
        } else if ("nl".equals(defaultLanguageCode)) {
            countryCodes.add("be");
            countryCodes.add("nl");
        } else if ("no".equals(defaultLanguageCode)) {
            countryCodes.add("no");
        } else if ("pl".equals(defaultLanguageCode)) {
            countryCodes.add("pl");
        } else if ("pt".equals(defaultLanguageCode)) {
            countryCodes.add("pt");
            countryCodes.add("br");
        } else if ("ro".equals(defaultLanguageCode)) {
            countryCodes.add("ro");
            // Some country codes appear under more than one language, so which suffix is allowed
            // depends only on the language branch taken.
            countryCodes.add("mo");
        } else if ("ru".equals(defaultLanguageCode)) {
            countryCodes.add("ru");
            countryCodes.add("mo");
        } else if ("sv".equals(defaultLanguageCode)) {
            countryCodes.add("fi");
            countryCodes.add("se");
        } else if ("sk".equals(defaultLanguageCode)) {
            countryCodes.add("sk");
        } else if ("th".equals(defaultLanguageCode)) {
            countryCodes.add("th");
        } else if ("tr".equals(defaultLanguageCode)) {
            countryCodes.add("tr");
        } else if ("vi".equals(defaultLanguageCode)) {
            countryCodes.add("vn");
        } else if ("zh".equals(defaultLanguageCode)) {
            countryCodes.add("cn");
            countryCodes.add("hk");
            countryCodes.add("mo");
            countryCodes.add("sg");
            countryCodes.add("tw");
        }

        // Traced examples: fr_CA gives "fr-ca", de_AT gives "de-at", pt_PT gives "pt-pt", and
        // ja_JP gives "ja" because Japanese has no list.
        String locale = defaultLanguageCode + (countryCodes.contains(defaultCountryCode) ? "-" + defaultCountryCode : "");
        return locale;
    }

    @Override
    public final String getSubtitle() {
        // Unlike the title, this keeps the case Locale returns. It is empty when the locale has no
        // country.
        String countryCode = Locale.getDefault().getCountry();
        // For example, en_GB yields the title "en-gb" and the subtitle "UK".
        if ("GB".equals(countryCode)) {
            countryCode = "UK";
        }
        return countryCode;
    }

}
