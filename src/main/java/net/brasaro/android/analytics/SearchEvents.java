/*
 * Records search screen and widget actions. Most methods log through AnalyticsLogger under the
 * category of the given UserContext, and several also send a named AnalyticsEvents event, some
 * with a parameter map. Widget methods start from AnalyticsEvents.searchParams(search) and log
 * under "Widget". Date picks are labelled by how the chosen flexible date relates to today, and
 * hidden results by the kind of place in the search.
 */
package net.brasaro.android.analytics;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.activity.BaseDatePickerActivity;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.filters.AbstractResultItemFilter;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

import unnamed.CalendarFactory;
import unnamed.SkyDateUtils;

public final class SearchEvents {

    public static void trackDirectOnlyToggle(
            boolean directOnly,
            UserContext userContext) {
        // The parameter map reports "ON"/"OFF", while the logged label uses "Checked"/"Unchecked"
        // for the same toggle.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("DirectFlightsOnly", directOnly ? "ON" : "OFF");
        AnalyticsEvents.track("SearchScreenDirectOnlyFlightsToggled", params);

        AnalyticsLogger.logEvent(
                UserContext.getCategory(userContext),
                "Direct",
                (directOnly ? "Checked" : "Unchecked"));
    }

    public static void trackSwitchDestinations(UserContext userContext) {
        AnalyticsEvents.trackEvent("SwitchDestinations");
        AnalyticsLogger.logEvent(
                UserContext.getCategory(userContext),
                "OrigDestSwitch",
                "Click");
    }

    public static void trackOnewayToggle(boolean oneWay, UserContext userContext) {
        // The same "ToggleReturn" event is sent for both directions; only the logged label says
        // "On" or "Off".
        AnalyticsEvents.trackEvent("ToggleReturn");

        AnalyticsLogger.logEvent(
                UserContext.getCategory(userContext),
                "Oneway",
                oneWay ? "On" : "Off");
    }


    public static void trackDatePick(
            FlexibleDateSkyscanner date,
            BaseDatePickerActivity.CalendarDateSelectorType type,
            UserContext userContext) {
        String gaEventId;
        String gaSubCatLabel;

        // WheelDepart and CalendarDepart count as the outbound date; every other selector type is
        // logged as "DatePick_To". Both branches label the date the same way.
        switch (type) {
            case WheelDepart:
            case CalendarDepart:
                gaEventId = "DatePick_From";
                gaSubCatLabel = getFlexibleDateLabel(date);
                break;
            default:
                gaEventId = "DatePick_To";
                gaSubCatLabel = getFlexibleDateLabel(date);
                break;
        }


        AnalyticsLogger.logEvent(
                UserContext.getCategory(userContext),
                gaEventId,
                gaSubCatLabel);
    }

    private static String getFlexibleDateLabel(FlexibleDateSkyscanner flexibleDate) {

        String gaEventLabel;

        // Window checks come first, so an anytime or whole-month window is labelled "Any" or
        // "Month" without looking at today's date.
        if (flexibleDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime) {
            gaEventLabel = "Any";
        }
        else if (flexibleDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowMonth) {
            gaEventLabel = "Month";
        }
        else {
            Date today = CalendarFactory.now();
            // Tomorrow is today plus one calendar day. A date containing today is "Today" even if
            // it also contains tomorrow, and anything else is "SingleDate".
            Date tomorrow = SkyDateUtils.addToCalendar(CalendarFactory.getCalendar(), today, Calendar.DAY_OF_MONTH, 1);

            if (flexibleDate.containsDate(today)) {
                gaEventLabel = "Today";
            }
            else if (flexibleDate.containsDate(tomorrow)) {
                gaEventLabel = "Tomorrow";
            }
            else {
                gaEventLabel = "SingleDate";
            }
        }

        return gaEventLabel;
    }

    public static void trackFavouriteSelected(Search search, UserContext userContext) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The favourite is described by the search's toString output.
        params.put("Favourite", search.toString());
        AnalyticsEvents.track("SearchScreenFavouriteSelected", params);

        AnalyticsLogger.logEvent(
                UserContext.getCategory(userContext),
                "Favourite",
                "Click");
    }

    public static void trackHiddenResult(AbstractResultItemFilter filter, Search search) {
        Map<String, String> properties = AnalyticsEvents.searchParams(search);
        properties.put("HiddenResult", filter.toString());
        // This event is sent even when no label applies below and nothing is logged.
        AnalyticsEvents.track(AnalyticsEvents.WIDGET_HIDE_RESULT_PRESSED, properties);

        String gaEventLabel = null;

        // Both places are read without a null check, so the search must have an origin and a
        // destination.
        boolean isCountryFilterApplicable = isCountry(search.getFrom()) || isCountry(search.getTo());
        boolean isAirportFilterApplicable = isAirport(search.getFrom()) || isAirport(search.getTo());
        boolean isCalendarFilterApplicable = search.isFlexible();
        boolean isAirlineFilterApplicable = isAirline(search.getFrom()) || isAirline(search.getTo());

        // The first match wins: a country at either end beats an airport, then a flexible search,
        // then an airline. A country-to-airport search therefore logs "Country".
        if (isCountryFilterApplicable) {
            gaEventLabel = "Country";
        }
        else if (isAirportFilterApplicable) {
            gaEventLabel = "Airport";
        }
        else if (isCalendarFilterApplicable) {
            gaEventLabel = "Calendar";
        }
        else if (isAirlineFilterApplicable) {
            gaEventLabel = "Airline";
        }

        if (gaEventLabel != null) {
            AnalyticsLogger.logEvent(
                    "Widget",
                    "PreviewEdit-Remove",
                    gaEventLabel);
        }
    }

    private static boolean isAirport(Place place) {
        return place.getNodeType() == 15;
    }

    private static boolean isAirline(Place place) {
        return place.getNodeType() == 12 || place.getNodeType() == 11;
    }

    private static boolean isCountry(Place place) {
        return place.getNodeType() == 17;
    }

    public static void trackWidgetEdited(Search search) {
        Map<String, String> params = AnalyticsEvents.searchParams(search);
        AnalyticsEvents.track(AnalyticsEvents.WIDGET_EDITED, params);
        // Edited and created widgets log the same "Widget"/"Create" event; only the
        // AnalyticsEvents names differ.
        logWidgetCreate(search);
    }

    public static void trackWidgetCreated(Search search) {
        Map<String, String> params = AnalyticsEvents.searchParams(search);
        AnalyticsEvents.track(AnalyticsEvents.WIDGET_CREATED, params);
        logWidgetCreate(search);
    }

    private static void logWidgetCreate(Search search) {
        // Example: places with codes "A" and "B" give the label "A_B"; a null code prints as
        // "null".
        AnalyticsLogger.logEvent(
                "Widget",
                "Create",
                search.getFrom().getCode() + "_" + search.getTo().getCode());
    }

    public static void trackCabinClass(Search.CabinClass cabinClass, UserContext userContext) {
        AnalyticsLogger.logEvent(
                UserContext.getCategory(userContext),
                "CabinClass",
                cabinClass.googleAnalyticsEventLabel);
    }
}
