/*
 * Handles taps on favourite search cells for the widget configuration screen: it fills the
 * activity with the cell's Search and records the selection through SearchEvents, while delete
 * taps do nothing.
 */
package net.brasaro.android.activity.widget;

import net.brasaro.android.analytics.SearchEvents;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.ui.SearchParametersCell;

/**
 * A simple listener, which populates the configuration activity if a favourite is selected
 */
final class WidgetSearchSelectListener implements SearchParametersCell.OnCellActionListener {
    private WidgetConfigurationActivity activity;

    WidgetSearchSelectListener (WidgetConfigurationActivity activity) {
        this.activity = activity;
    }

    public final void onDeleteClick(SearchParametersCell cell) {
        // NOOP
    }

    public final void onCellClick(SearchParametersCell cell) {

        // The tag must be a Search or the cast throws; the same Search then goes to analytics.
        Search s = (Search) cell.getTag();
        activity.populateSearchParameters(s);
        SearchEvents.trackFavouriteSelected(s, activity.userContext);
    }
}
