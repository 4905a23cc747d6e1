/*
 * Handles taps on recent-search cells in the widget configuration screen. A tapped cell's Search
 * fills the activity's search fields and two analytics events are recorded; delete taps are
 * ignored.
 */
package net.brasaro.android.activity.widget;

import net.brasaro.android.analytics.AnalyticsLogger;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.ui.SearchParametersCell;

final class WidgetRecentSearchListener implements SearchParametersCell.OnCellActionListener {

    private WidgetConfigurationActivity activity;

    WidgetRecentSearchListener(WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    public final void onDeleteClick(SearchParametersCell cell) {
        // NOOP
    }

    public final void onCellClick(SearchParametersCell cell) {

        // The cell's tag must hold a Search; any other tag type throws ClassCastException here.
        Search s = (Search) cell.getTag();
        activity.populateSearchParameters(s);

        AnalyticsEvents.trackEvent("ReuseRecentSearch");
        AnalyticsLogger.logEvent(UserContext.getCategory(activity.userContext), "RecentSearch", "Locations");
    }
}
