/*
 * Records day view sort and filter choices. A sort click maps the selected column number and the
 * click source to a named AnalyticsEvents event, plus a "DayView" log with a subtitle and a
 * direction label. A filter change logs either "Clear" or a pipe-joined list of the applied filter
 * kinds.
 */
package net.brasaro.android.analytics;

import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.Filter;

import com.solvito.util.StringUtils;

public final class DayViewEventsRegister {

    /**
     * Distinguishes a tap on the column header ("Sort_Bar", "SearchColumn..." events) from the
     * sort menu ("Sort_Button", "SearchSortButton..." events).
     */
    public enum SortClickSource {
        Header,
        Menu
    }

    public static void trackSortClick(
            SortClickSource source,
            int selectedColumn) {

        String eventId;

        // Columns 1 to 6 have their own events; any other number, such as 0, counts as price.
        // Column 6 ignores the source and always reports the sort button event, though the
        // subtitle below still follows the source.
        switch (selectedColumn) {
            case 1:
                eventId = source == SortClickSource.Header
                        ? "SearchColumnOrderDepartTakeOff"
                        : "SearchSortButtonOrderDepartTakeOff";
                break;
            case 2:
                eventId = source == SortClickSource.Header
                        ? "SearchColumnOrderDepartLanding"
                        : "SearchSortButtonOrderDepartLanding";
                break;
            case 3:
                eventId = source == SortClickSource.Header
                        ? "SearchColumnOrderReturnTakeOff"
                        : "SearchSortButtonOrderReturnTakeOff";
                break;
            case 4:
                eventId = source == SortClickSource.Header
                        ? "SearchColumnOrderReturnLanding"
                        : "SearchSortButtonOrderReturnLanding";
                break;
            case 5:
                eventId = source == SortClickSource.Header
                        ? "SearchColumnOrderAirline"
                        : "SearchSortButtonOrderAirline";
                break;
            case 6:
                eventId = "SearchSortButtonOrderDuration";
                break;
            default:
                eventId = source == SortClickSource.Header
                        ? "SearchColumnOrderPrice"
                        : "SearchSortButtonOrderPrice";
                break;
        }

        String subtitle = source == SortClickSource.Header ? "Sort_Bar" : "Sort_Button";

        String label = "";

        // Uses the same column numbering as above. Example: column 2 from the menu sends
        // "SearchSortButtonOrderDepartLanding" and logs subtitle "Sort_Button" with label
        // "Depart_Desc".
        switch (selectedColumn) {
            case 1:
                label = "Depart_Asc";
                break;
            case 2:
                label = "Depart_Desc";
                break;
            case 3:
                label = "Return_Asc";
                break;
            case 4:
                label = "Return_Desc";
                break;
            case 5:
                label = "Airline_Asc";
                break;
            case 6:
                label = "Duration_Asc";
                break;
            default:
                label = "Price_Asc";
        }

        AnalyticsEvents.trackEvent(eventId);
        AnalyticsLogger.logEvent("DayView",
                subtitle,
                label);
    }

    public static void trackFilter(Filter filter) {
        if (filter == null) {
            return;
        }

        // No filter at all is reported as a single "Clear" event.
        if (!filter.hasAnyFilter()) {
            AnalyticsLogger.logEvent(
                    "DayView",
                    "Filter",
                    "Clear");
            return;
        }
        
        // Parts are appended in a fixed order, so stops and airline filters give "Stops|Airline"
        // whatever order the user set them in. If hasAnyFilter is true but none of these six
        // checks hold, the label stays empty.
        String label = "";
        label = appendFilterPart(label, "Mobile", filter.isMobileOnly());
        label = appendFilterPart(label, "Stops", filter.hasStops());
        label = appendFilterPart(label, "Duration", filter.hasDurationFilter());
        label = appendFilterPart(label, "Time", filter.hasDepartTimeFilter() || filter.hasReturnTimeFilter());
        label = appendFilterPart(label, "Airline", filter.hasCarrierFilter());
        label = appendFilterPart(label, "Airport", filter.hasExcludedAirports());


        AnalyticsLogger.logEvent(
                "DayView",
                "Filter",
                label);

    }

    /**
     * Adds filterType only when isApplied, prefixing a "|" unless the label is still blank.
     */
    private static String appendFilterPart(String label, String filterType, boolean isApplied){
        if (isApplied) {
            if (StringUtils.isBlank(label)) {
                label += filterType;
            }
            else {
                label +=  "|" + filterType;
            }
        }
        return label;
    }

}
