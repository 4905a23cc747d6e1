/*
 * Process-wide settings store backed by one private SharedPreferences file and reached through
 * getInstance, which builds the single instance on its first call with the context it is given.
 * Each setter writes its key and commits at once. Each getter reads with a default, so unset
 * values come back as those defaults. Several getters, including getTitle, getDatePicker,
 * getCurrencyCode and canDismiss, also write back a derived or cleared value. Language, country
 * and currency defaults come from getLocale, and unsupported codes are replaced using the
 * supported lists held by LocaleAwareFormatter.
 */
package net.brasaro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.solvito.android.icu.util.Currency;
import com.solvito.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import net.brasaro.android.activity.multiwindow.WindowDismissCallback;
import net.brasaro.android.ads.AdReadiness;
import net.brasaro.android.api.AppConfiguration;

import unnamed.PreferenceStore;
import unnamed.TitledItem;

public class AppSettings implements PreferenceStore, TitledItem, WindowDismissCallback, AdReadiness {
    private final static String LOG_TAG = Logger.buildTag("Farescout", AppSettings.class);
    /**
     * Single shared instance. It is null until the first getInstance call, and
     * getRefreshedInstance needs it to be set already.
     */
    private static AppSettings instance;
    /**
     * Static monitor around the read-then-write of the widget auto-refresh counter, so two threads
     * incrementing or consuming it cannot lose an update.
     */
    private static final Object lock = new Object();

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Labels indexed by the stored distance unit: index 0 is metric and 1 is imperial, in the
     * order reloadLabels adds them.
     */
    private final List<String> distanceUnitLabels;
    /**
     * Labels indexed by the stored date picker choice: 0 for the calendar picker, 1 for the
     * spinner.
     */
    private final List<String> datePickerLabels;

    /**
     * Synchronized so that concurrent first calls create only one instance. The context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public static synchronized AppSettings getInstance(final Context context) {
        if (AppSettings.instance == null) {
            AppSettings.instance = new AppSettings(context);
        }

        return AppSettings.instance;
    }

    /**
     * Rebuilds both label lists from the kept context so they follow a resource locale change.
     * getInstance must already have created the instance.
     */
    public static synchronized AppSettings getRefreshedInstance() {
        AppSettings.instance.reloadLabels();
        return AppSettings.instance;
    }

    private AppSettings(final Context context) {
        this.context = context;
        this.distanceUnitLabels = new ArrayList<String>();
        this.datePickerLabels = new ArrayList<String>();
        // reloadLabels only reads the context, so the labels can be built before preferences is
        // assigned.
        this.reloadLabels();

        this.preferences = context.getSharedPreferences("SkyscannerPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Each list is cleared before filling, so every reload leaves exactly two entries per list
     * instead of appending duplicates.
     */
    private void reloadLabels() {
        this.distanceUnitLabels.clear();
        this.distanceUnitLabels.add(this.context.getString(R.string.settings_label_metric));
        this.distanceUnitLabels.add(this.context.getString(R.string.settings_label_imperial));

        this.datePickerLabels.clear();
        this.datePickerLabels.add(this.context.getString(R.string.settings_datepicker_calendar));
        this.datePickerLabels.add(this.context.getString(R.string.settings_datepicker_spinner));

    }

    private boolean hasKey(final String key) {
        return this.preferences.contains(key);
    }

    private SharedPreferences.Editor editor() {
        return this.preferences.edit();
    }

    /**
     * Reads the system 12/24-hour setting. When that setting does not exist, the exception is
     * swallowed and 24 is returned.
     */
    public static int get24HourClockSetting(final Context context) {
        int clock = 24;

        try {
            clock = Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24);
        } catch (Settings.SettingNotFoundException e) {

        }

        return clock;
    }

    public final void setPersistFilters(final boolean persistFilters) {
        editor().putBoolean("KEY_PERSIST_FILTERS", persistFilters).commit();
    }

    public final boolean isPersistFilters() {
        return this.preferences.getBoolean("KEY_PERSIST_FILTERS", true);
    }

    @Override
    public final String getCountryCode() {
        // With nothing stored, the country of the adjusted locale from getLocale is used.
        final String defaultCountry = getLocale().getCountry();

        return this.preferences.getString("countryCode", defaultCountry);
    }

    public final void setCountryCode(final String countryCode) {
        editor().putString("countryCode", countryCode).commit();
    }

    public final boolean isFirstTabbedFilterView() {
        // Reads true until markTabbedFilterViewed writes false, so the first viewing can be
        // detected once.
        return this.preferences.getBoolean("KEY_INITIAL_VIEWING_OF_TABBED_FILTER_ACTIVITY", true);
    }

    public final void markTabbedFilterViewed() {
        editor().putBoolean("KEY_INITIAL_VIEWING_OF_TABBED_FILTER_ACTIVITY", false).commit();
    }

    /**
     * Tries the stored code first, else the currency of getLocale. A result outside the supported
     * list is dropped and removed from storage. Next comes the currency for the system language's
     * default country, and GBP is the last resort. An IllegalArgumentException from a lookup
     * counts as no result. Example: a stored code that is not supported, with a system language
     * that has no default-country entry, returns GBP and clears the stored key.
     */
    public final String getCurrencyCode() {
        String defaultCurrency = null;
        try {
            String stored = this.preferences.getString("currencyCode", null);
            if (stored == null) {
                stored = Currency.forLocale(getLocale(), this.context).getCode();
            }
            defaultCurrency = stored;

            // The check also applies to a code derived from the locale, so a locale currency
            // outside the supported list is discarded as well.
            if (!LocaleAwareFormatter.getSupportedCurrencyCodes().contains(stored)) {
                editor().remove("currencyCode").commit();
                defaultCurrency = null;
            }
        } catch (final IllegalArgumentException e) {
            // This means we can't work out which currency to use for the current locale
        }

        if (defaultCurrency == null) {
            final String lang = Locale.getDefault().getLanguage();
            final String defCountry = LocaleAwareFormatter.getDefaultCountriesByLanguage().get(lang);

            if (defCountry != null) {
                try {
                    // Builds a locale from the system language and that language's default country
                    // to find a currency.
                    defaultCurrency = Currency.forLocale(new Locale(lang, defCountry), this.context).getCode();
                } catch (final IllegalArgumentException e) {
                    // This means we can't work out which currency to use for the current locale
                }
            }

            if (defaultCurrency == null) {
                defaultCurrency = "GBP";
            }
        }

        return defaultCurrency;
    }

    public final void setCurrencyCode(final String currencyCode) {
        editor().putString("currencyCode", currencyCode).commit();
    }

    /**
     * Returns a language code: the stored value, or else the language of getLocale. "in" is
     * rewritten as "id" before the support check. An unsupported code falls back to the system
     * language and then to "en", and the fallback is saved so later calls return it directly.
     * Example: stored "xx" is unsupported and system "fr" is supported, so the method returns "fr"
     * and stores it.
     */
    @Override
    public final String getTitle() {
        final String defaultLanguage = getLocale().getLanguage();
        String languageCode = this.preferences.getString("languageCode", defaultLanguage);

        if (languageCode.equals("in")) {
            languageCode = "id";
        }

        if (!LocaleAwareFormatter.getSupportedLanguageCodes().contains(languageCode)) {
            languageCode = Locale.getDefault().getLanguage();
            if (!LocaleAwareFormatter.getSupportedLanguageCodes().contains(languageCode)) {
                languageCode = "en";
            }
            editor().putString("languageCode", languageCode).commit();
        }

        return languageCode;
    }

    // Chinese builds and Chinese locales always use zh-hans / zh-hant with their country
    public static Locale getLocale() {
        Locale locale;

        if (AppConfiguration.chineseBuild) {
            locale = new Locale("zh-hans", "cn");
        } else {
            final Locale systemDefaultLocale = Locale.getDefault();

            // Norwegian Bokmal reports language "nb"; use "no" instead
            if (systemDefaultLocale.getLanguage().equals("nb")) {
                locale = new Locale("no", systemDefaultLocale.getCountry());
            } else if (systemDefaultLocale.equals(Locale.TAIWAN)) {
                locale = new Locale("zh-hant", Locale.TAIWAN.getCountry());
            } else if (systemDefaultLocale.equals(Locale.CHINA)) {
                locale = new Locale("zh-hans", Locale.CHINA.getCountry());
            } else {
                // Any other locale, including Chinese locales for countries other than China and
                // Taiwan, passes through unchanged.
                locale = systemDefaultLocale;
            }
        }

        return locale;
    }

    public final void setLanguageCode(final String languageCode) {
        editor().putString("languageCode", languageCode).commit();
    }

    // The country part of the locale, paired with the language from getTitle
    @Override
    public final String getSubtitle() {
        return getCountryCode();
    }

    public final Context getContext() {
        return this.context;
    }

    public final List<String> getDistanceUnitLabels() {
        return this.distanceUnitLabels;
    }

    /**
     * Valid indices are 0 and 1 only; any other value makes the list throw
     * IndexOutOfBoundsException.
     */
    public final String getDistanceUnitLabel(final int index) {

        return this.distanceUnitLabels.get(index);
    }

    public final int getDistanceUnit() {

        // Defaults to 0, the metric entry of distanceUnitLabels.
        return this.preferences.getInt("distanceUnit", 0);
    }

    public final void setDistanceUnit(final int unitIndex) {
        editor().putInt("distanceUnit", unitIndex).commit();
    }

    public final List<String> getDatePickerLabels() {
        return this.datePickerLabels;
    }

    public final String getDatePickerLabel(final int index) {

        return this.datePickerLabels.get(index);
    }

    public final void setDatePicker(final int datePickerIndex) {
        editor().putInt("datePicker", datePickerIndex).commit();
    }

    public final int getDatePicker() {
        // -1 is the "never chosen" marker, since valid choices are 0 and 1.
        int pickerIndex = this.preferences.getInt("datePicker", -1);

        if (pickerIndex == -1) {
            // On the first read only, this picks 0 (calendar) when the locale's default Calendar
            // is Gregorian and 1 (spinner) otherwise. The choice is saved, so it stays fixed even
            // if the locale changes later.
            pickerIndex = Calendar.getInstance() instanceof GregorianCalendar ? 0 : 1;
            setDatePicker(pickerIndex);
        }

        return pickerIndex;
    }

    public final boolean isCalendarDatePicker() {
        return getDatePicker() == 0;
    }

    public final boolean isCurrentSearchExpired() {
        return this.preferences.getBoolean("currentSearchExpired", false);
    }

    public final void clearCurrentSearchExpired() {
        editor().putBoolean("currentSearchExpired", false).commit();
    }

    public final Locale getInitialSystemLocale() {
        // An empty string stands for "never saved" for both parts.
        final String language = this.preferences.getString("initialSystemLocaleLanguage", "");
        final String country = this.preferences.getString("initialSystemLocaleCountry", "");

        Locale locale;

        // No saved language means no initial locale was recorded, which is returned as null. A
        // saved language with an empty country gives a language-only locale.
        if (language.length() == 0) {
            locale = null;
        } else if (country.length() == 0) {
            locale = new Locale(language);
        } else {
            locale = new Locale(language, country);
        }

        return locale;
    }

    public final void saveInitialSystemLocale(final Locale locale) {
        // Besides recording the initial locale, this overwrites the current language, country and
        // currency. getCurrencyCode runs before this edit is committed, so it sees the old stored
        // currency or derives one from getLocale, not from the locale argument.
        editor().putString("initialSystemLocaleLanguage", locale.getLanguage())
                .putString("initialSystemLocaleCountry", locale.getCountry())
                .putString("languageCode", locale.getLanguage())
                .putString("countryCode", locale.getCountry())
                .putString("currencyCode", getCurrencyCode())
                .commit();
    }

    public final int getDebugBaseUrlIndex() {
        return this.preferences.getInt("debugBaseUrlIndex", 0);
    }

    public final void setDebugBaseUrlIndex(final int debugBaseUrlIndex) {
        // Choosing a predefined index turns the custom flag off, so getDebugBaseUrl follows
        // whichever setter ran last.
        editor().putInt("debugBaseUrlIndex", debugBaseUrlIndex).putBoolean(
                "KEY_DEBUG_BASE_URL_USING_CUSTOM", false).commit();
    }

    public final String getDebugBaseUrlCustom() {
        return this.preferences.getString("KEY_DEBUG_BASE_URL_CUSTOM", null);
    }

    public final void setDebugBaseUrlCustom(final String debugBaseUrlCustom) {
        // Storing a custom url turns the custom flag on, overriding the selected index until
        // setDebugBaseUrlIndex is called again.
        editor().putString("KEY_DEBUG_BASE_URL_CUSTOM", debugBaseUrlCustom).putBoolean(
                "KEY_DEBUG_BASE_URL_USING_CUSTOM", true).commit();
    }

    // Custom base url if one is set, otherwise the selected predefined one
    public final String getDebugBaseUrl() {
        if (this.preferences.getBoolean("KEY_DEBUG_BASE_URL_USING_CUSTOM", false)) {
            return getDebugBaseUrlCustom();
        } else {
            // The stored index must lie within AppConfiguration.baseUrls, or the array access
            // throws.
            return AppConfiguration.baseUrls[getDebugBaseUrlIndex()];
        }
    }

    public final boolean shouldShowWidgetNewFeature() {
        return this.preferences.getBoolean("showWidgetNewFeature", true);
    }

    public final void dismissWidgetNewFeature() {
        editor().putBoolean("showWidgetNewFeature", false).commit();
    }

    public final void incrementWidgetAutoRefreshCount() {
        synchronized (AppSettings.lock) {
            final int count = this.preferences.getInt("KEY_WIDGET_AUTO_REFRESH_COUNT", 0) + 1;
            editor().putInt("KEY_WIDGET_AUTO_REFRESH_COUNT", count).commit();
        }
    }

    public final int consumeWidgetAutoRefreshCount() {
        synchronized (AppSettings.lock) {
            final int count = this.preferences.getInt("KEY_WIDGET_AUTO_REFRESH_COUNT", 0);

            // A count of zero means nothing is pending, so the write is skipped. Otherwise the key
            // is removed, and it then reads back as 0.
            if (count != 0) {
                editor().remove("KEY_WIDGET_AUTO_REFRESH_COUNT").commit();
            }

            return count;
        }
    }

    public final void setMostRecentFilterTab(final String mostRecentFilterTab) {
        editor().putString("KEY_MOST_RECENT_FILTER_TAB", mostRecentFilterTab).commit();
    }

    public final String getMostRecentFilterTab() {
        return this.preferences.getString("KEY_MOST_RECENT_FILTER_TAB", "mobile");
    }

    /**
     * Runs its body once: after that KEY_APP_UPGRADE exists and later calls do nothing. True is
     * recorded when languageCode is already stored, because earlier settings imply an upgrade.
     * That key is written by setLanguageCode, saveInitialSystemLocale and getTitle's fallback.
     */
    public final void upgradeIfNeeded() {
        if (!hasKey("KEY_APP_UPGRADE")) {
            if (hasKey("languageCode")) {
                editor().putBoolean("KEY_APP_UPGRADE", true).commit();
            } else {
                editor().putBoolean("KEY_APP_UPGRADE", false).commit();
            }
        }
    }

    public final boolean isAppUpgrade() {
        // Reads true if upgradeIfNeeded has not yet recorded a value.
        return this.preferences.getBoolean("KEY_APP_UPGRADE", true);
    }

    public final void setServiceShutdownAt(final long when) {
        editor().putLong("KEY_SERVICE_SHUTDOWN_AT", when).commit();
    }

    public final boolean isServiceShutdownExpired() {
        // -1 means no shutdown time has been stored, which counts as expired.
        final long shutdownAt = this.preferences.getLong("KEY_SERVICE_SHUTDOWN_AT", -1);

        if (shutdownAt == -1) {
            // No shutdown fired yet
            return true;
        } else {
            final Date now = new Date();
            final long diff = now.getTime() - shutdownAt;

            // 30 mins in millis, or 2 mins in debug
            final long timeout = (AppConfiguration.debug ? 2 : 30) * 60 * 1000;

            // Example: outside debug the timeout is 1,800,000 ms, so a shutdown 31 minutes ago
            // gives a diff of 1,860,000 and returns true.
            return diff > timeout;
        }
    }

    /**
     * Urls are joined with ';' and the first one has no leading separator. Adding "a" then "b"
     * stores "a;b".
     */
    public final void addCustomAdsUrl(final String url) {
        final String str = this.preferences.getString("KEY_ADS_CONFIG_CUSTOM_URLS", "");
        final String separator = str.equals("") ? "" : ";";

        this.preferences.edit().putString("KEY_ADS_CONFIG_CUSTOM_URLS", str + separator + url).commit();
    }

    /**
     * Splits the stored string on ';'. An empty string gives an empty list, and a single url gives
     * a one-item list.
     */
    public final List<String> getCustomAdsUrls() {
        List<String> customAds = new ArrayList<String>();
        final String customAdsStr = this.preferences.getString("KEY_ADS_CONFIG_CUSTOM_URLS", "");

        if (!customAdsStr.equals("")) {
            customAds = new ArrayList<String>();
            if (customAdsStr.contains(";")) {
                customAds.addAll(Arrays.asList(customAdsStr.split(";")));
            } else {
                customAds.add(customAdsStr);
            }
        }

        return customAds;
    }

    /**
     * Reads the advert test flag, false unless toggleAdvertTestFlags has set it.
     */
    @Override
    public final boolean isReady() {
        return this.preferences.getBoolean("KEY_APPLY_ADVERT_TEST_FLAGS", false);
    }

    public final void toggleAdvertTestFlags() {
        this.editor().putBoolean("KEY_APPLY_ADVERT_TEST_FLAGS", !this.isReady()).commit();
    }

    @Override
    public final void setOrchestrationEndPoint(final String endPoint) {
        this.editor().putString("KEY_SOCIAL_URL_END_POINT_ORCHESTRATION", endPoint).commit();
    }

    @Override
    public final String getOrchestrationEndPoint(final String defaultEndPoint) {
        // A stored override wins; otherwise the caller's default is returned.
        return this.preferences.getString("KEY_SOCIAL_URL_END_POINT_ORCHESTRATION", defaultEndPoint);
    }

    @Override
    public final void setAccountEndPoint(final String endPoint) {
        this.editor().putString("KEY_SOCIAL_URL_END_POINT_ACCOUNT", endPoint).commit();
    }

    @Override
    public final String getAccountEndPoint(final String defaultEndPoint) {
        return this.preferences.getString("KEY_SOCIAL_URL_END_POINT_ACCOUNT", defaultEndPoint);
    }

    /**
     * Returns true only the first time, since it writes false before returning. Every later call
     * returns false.
     */
    @Override
    public final boolean canDismiss() {
        final boolean iamNew = this.preferences.getBoolean("KEY_I_AM_NEW_TO_MULTI_WINDOWS", true);
        if (iamNew) {
            this.preferences.edit().putBoolean("KEY_I_AM_NEW_TO_MULTI_WINDOWS", false).commit();
        }
        return iamNew;
    }
}
