/*
 * Builds named analytics events and hands them to PageTracker. Each trackEvent overload calls
 * track, which wraps the name and parameter map in a private AnalyticsEvent; that event adds
 * language, country, currency and orientation before it is tracked. The string constants are event
 * names, and searchParams turns a Search into the parameter map for search events.
 */
package net.brasaro.android.api;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.api.model.Search;

import unnamed.AnalyticsBase;
import unnamed.PageTracker;
import unnamed.ResourceInfo;

public final class AnalyticsEvents extends AnalyticsBase {
    // Sort order events
    public static final String[] SORT_ORDER_EVENTS = {
            "SearchSortButtonOrderPrice",
            "SearchSortButtonOrderDepartTakeOff",
            "SearchSortButtonOrderDepartLanding",
            "SearchSortButtonOrderReturnTakeOff",
            "SearchSortButtonOrderReturnLanding",
            "SearchSortButtonOrderAirline",
            "SearchSortButtonOrderDuration"
    };

    public static String REFINE_MOBILE_SITES_ONLY = "RefineMobileSitesOnly";

    // Widget events
    public static String WIDGET_CREATED = "WidgetCreated";
    public static String WIDGET_EDITED = "WidgetEdited";
    public static String WIDGET_DELETED = "WidgetDeleted";
    public static String WIDGET_FAILED_TO_CREATE = "WidgetFailedToCreate";

    public static String WIDGET_SEARCH_PRESSED = "WidgetSearchPressed";
    public static String WIDGET_RESULT_PRESSED = "WidgetResultPressed";
    public static String WIDGET_EDIT_PRESSED = "WidgetEditPressed";
    public static String WIDGET_HIDE_RESULT_PRESSED = "WidgetHideResultPressed";
    public static String WIDGET_RESET_HIDDEN_RESULTS_PRESSED = "WidgetResetHiddenResultsPressed";

    public static String WIDGET_REFRESHED = "WidgetRefreshed";
    public static String WIDGET_ALL_REFRESHED = "WidgetAllRefreshed";
    /**
     * Alias of WIDGET_ALL_REFRESHED, so both names send the same "WidgetAllRefreshed" event.
     */
    public static String WIDGET_REFRESHED_ALL = WIDGET_ALL_REFRESHED;
    public static String WIDGET_LOCATION_CHANGED = "WidgetLocationChanged";
    public static String WIDGET_EXPIRED_DATE_REPLACED = "WidgetExpiredDateReplaced";

    public static String WIDGET_DISPLAYED_RESULTS = "WidgetDisplayedResults";
    public static String WIDGET_DISPLAYED_FALLBACK_RESULTS = "WidgetDisplayedFallbackResults";
    public static String WIDGET_DISPLAYED_NO_RESULTS = "WidgetDisplayedNoResults";
    public static String WIDGET_DISPLAYED_NO_CONNECTION = "WidgetDisplayedNoConnection";

    /**
     * Tracks an event without extra parameters.
     *
     * @param eventType
     */
    public static void trackEvent(String eventType) {
        // A null map is replaced by an empty one inside AnalyticsEvent, so the event still carries
        // the four standard parameters.
        track(eventType, null);
    }

    public static void trackEvent(String eventType, Map<String, String> parameters) {
        track(eventType, parameters);
    }

    /**
     * Each event is handed to the PageTracker singleton straight away; this class keeps no queue
     * of its own.
     */
    public static void track(String eventType, Map<String, String> parameters) {
        AnalyticsEvent resource = new AnalyticsEvent(eventType, parameters);
        PageTracker.getInstance().track(resource);
    }

    /**
     * Example: a round trip from code "LHR" to "JFK" gives From=LHR, To=JFK and Route=LHR-JFK.
     * Depart and Return come from the dates' toString, and DirectOnly is "true" or "false". Return
     * is left out for one-way searches.
     */
    public static Map<String, String> searchParams(Search search) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("From", search.getFrom().getCode());
        params.put("To", search.getTo().getCode());
        params.put("Route", search.getFrom().getCode() + "-" + search.getTo().getCode());
        params.put("Depart", search.getDepartureDate().toString());
        if (search.isRoundTrip())
            params.put("Return", search.getReturnDate().toString());
        params.put("DirectOnly", search.isDirectFlightsOnly() ? "true" : "false");

        return params;
    }

    /**
     * When a map is passed in, the four standard keys are written into that same map. The caller's
     * map is therefore changed, and any Language, Country, Currency or Orientation entry it
     * already held is overwritten.
     */
    private final static class AnalyticsEvent extends ResourceInfo {
        AnalyticsEvent(String eventType, Map<String, String> parameters) {
            this.type = eventType;
            this.parameters = parameters == null ? new HashMap<String, String>() : parameters;

            this.parameters.put("Language", AppSettings.getLocale());
            this.parameters.put("Country", AppSettings.getCountry());
            this.parameters.put("Currency", AppSettings.getCurrency());
            this.parameters.put("Orientation", isLandscape ? "Landscape" : "Portrait");
        }
    }
}
