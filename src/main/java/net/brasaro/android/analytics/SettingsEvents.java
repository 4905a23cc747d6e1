/*
 * Logs settings changes and cancellations under category "Settings", with a subtitle derived from
 * the setting type. A change also sends a named AnalyticsEvents event for the five types that have
 * one, and labels the log with the caller's type and value joined by "_".
 */
package net.brasaro.android.analytics;

import net.brasaro.android.activity.SettingsActivity;
import net.brasaro.android.api.AnalyticsEvents;

public final class SettingsEvents {

    public static void trackSettingChanged(
            SettingsActivity.SettingType settingType,
            String type,
            String value)
    {
        String eventId = null;
        // History, DistanceUnit and any other unlisted type leave eventId null, so they skip
        // AnalyticsEvents and are only logged.
        switch (settingType) {
            case Currency:
                eventId = "SettingsCurrencyDone";
                break;
            case DatePicker_Calendar:
                eventId = "SettingsDatePickerCalendar";
                break;
            case DatePicker_Spinner:
                eventId = "SettingsDatePickerSpinner";
                break;
            case Language:
                eventId = "SettingsLanguageDone";
                break;
            case BillingCountry:
                eventId = "SettingsBillingCountryDone";
                break;
        }

        if (eventId != null) {
            AnalyticsEvents.trackEvent(eventId);
        }

        // Example: type "code" with value "EUR" gives the label "code_EUR".
        AnalyticsLogger.logEvent(
                "Settings",
                getSettingCategory(settingType),
                type + "_" + value);
    }

    public static void trackSettingCancel(SettingsActivity.SettingType settingType) {
        AnalyticsLogger.logEvent(
                "Settings",
                getSettingCategory(settingType),
                "Cancel");
    }

    private static String getSettingCategory(SettingsActivity.SettingType settingType) {
        String category;
        // Both date picker variants share "DatePicker", DistanceUnit reports as "Location" and
        // History as "ClearHistory". Currency and any type not listed fall to "Currency".
        switch (settingType) {
            case DatePicker_Calendar:
            case DatePicker_Spinner:
                category = "DatePicker";
                break;
            case Language:
                category = "Language";
                break;
            case BillingCountry:
                category = "BillingCountry";
                break;
            case History:
                category = "ClearHistory";
                break;
            case DistanceUnit:
                category = "Location";
                break;

            default:
                category = "Currency";
        }
        return category;
    }

}
