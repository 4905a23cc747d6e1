package net.brasaro.android.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.Collator;

/**
 * Static view of the user's locale settings as the search API and the result lists use them:
 * codes sent to the servers, shared labels, prices and distances, and the app's version data for
 * analytics. The locale parts read LocaleSettings.
 */
public final class AppSettings {

    private AppSettings() {
    }

    /** The language code; server requests and the place-name tables are keyed by it. */
    public static String getLocale() {
        return LocaleSettings.getLanguageCode();
    }

    /** The billing country code. */
    public static String getCountry() {
        return LocaleSettings.getCountryCode();
    }

    public static String getMarketCode() {
        return LocaleSettings.getMarket();
    }

    public static String getCurrency() {
        return LocaleSettings.getCurrencyCode();
    }

    public static String formatPrice(final float price, final boolean compact, final boolean wholeUnits,
            final Context context) {
        return LocaleSettings.formatPrice(price, compact, wholeUnits, context);
    }

    public static String getMultipleCarriersName() {
        return LocaleSettings.getFormatter().getMultipleAirlinesLabel();
    }

    /** Label for a city searched with all of its airports. */
    public static String getAllAirportsLabel() {
        return LocaleSettings.getFormatter().getAnyCityLabel();
    }

    /** Orders place names by the rules of the current locale. */
    public static Collator getNameComparator() {
        return LocaleSettings.getCollator();
    }

    /** A distance given in kilometres, shown in the unit the user chose, rounded to whole units. */
    public static String formatDistance(final double kilometres) {
        final boolean metric = LocaleSettings.getFormatter().isMetric();
        final double value = metric ? kilometres : kilometres / 1.609344;
        return String.format("%d %s", Math.round(value), LocaleSettings.getFormatter().getDistanceLabel(metric));
    }

    public static String getVersionName() {
        final PackageInfo info = packageInfo();
        return info != null ? info.versionName : "";
    }

    public static String getBuildNumber() {
        final PackageInfo info = packageInfo();
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    /** The package of the store that installed the app, or "" when it was not installed by one. */
    public static String getInstallSource() {
        final Context context = net.brasaro.android.AppSettings.getRefreshedInstance().getContext();
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null ? installer : "";
    }

    private static PackageInfo packageInfo() {
        final Context context = net.brasaro.android.AppSettings.getRefreshedInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
