/*
 * Builds page view paths of the form "/<view>/<from code>/<to code>/" from a search and hands them
 * to PageTracker. The month view also sends a "ChartView" event first, and the day view picks its
 * path prefix by cabin class.
 */
package net.brasaro.android.analytics;

import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;

import unnamed.PageTracker;

public final class PageViewEvents {

    public static void trackBrowseView(Search search) {

        String url = String.format("/browse-view/%s/%s/",
                getPlaceCode(search.getFrom()),
                getPlaceCode(search.getTo())
        );
        PageTracker.getInstance().trackPageView(url);
    }

    public static void trackMonthView(Search search) {
        AnalyticsEvents.trackEvent("ChartView");

        String url = String.format("/month-view/%s/%s/",
                getPlaceCode(search.getFrom()),
                getPlaceCode(search.getTo())
        );
        PageTracker.getInstance().trackPageView(url);
    }


    public static void trackDayView(Search search) {

        String from = getPlaceCode(search.getFrom());
        String to = getPlaceCode(search.getTo());

        String urlFormat = "/day-view/%s/%s/";

        Search.CabinClass cabinClass = search.getCabinClass();
        // PremiumEconomy, Business and First get the "-p", "-b" and "-1" prefixes; any other class
        // uses the plain "/day-view/" path.
        switch (cabinClass) {
            default:
                urlFormat = "/day-view/%s/%s/";
                break;
            case PremiumEconomy:
                urlFormat = "/day-view-p/%s/%s/";
                break;
            case Business:
                urlFormat = "/day-view-b/%s/%s/";
                break;
            case First:
                urlFormat = "/day-view-1/%s/%s/";
                break;
        }

        String url = String.format(urlFormat, from, to);
        PageTracker.getInstance().trackPageView(url);
    }

    /**
     * A missing place or code becomes an empty segment, so a search with origin code "X" and no
     * destination yields "/browse-view/X//".
     */
    private static String getPlaceCode(Place place) {
        if (place == null) {
            return "";
        }
        String code = place.getCode();
        return code == null ? "" : code;
    }
}
