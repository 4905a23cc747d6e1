/*
 * Feeds the month list with thirteen rows, from the current month through the same month a year
 * later. Each row is rendered as a CalendarMonthGridView sharing one CalendarMonthGridAdapter. The
 * adapter also maps a date to its row for scrolling. It sets each header month button's activated
 * and selected states from the shared adapter's preview and selection.
 */
package net.brasaro.android.activity.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.solvito.android.ui.calendar.CalendarMonthGridView.DateListener;

import java.util.Calendar;

import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner.FlexibleWindow;

import unnamed.CalendarFactory;

public final class CalendarMonthListAdapter extends BaseAdapter {
    private CalendarMonthGridAdapter gridAdapter;
    private DateListener<CalendarMonthGridCellView> listener;
    private View.OnTouchListener touchListener;

    private FlexibleDateSkyscanner[] months;

    CalendarMonthListAdapter(CalendarMonthGridAdapter gridAdapter) {
        this.gridAdapter = gridAdapter;

        // build an array of month dates
        months = new FlexibleDateSkyscanner[13];  // this month plus the next 12
        // Starts from the calendar's current time and adds one month per step, e.g. built in May,
        // the rows run from May to May of the next year.
        Calendar cal = CalendarFactory.createCalendar();
        for (int m = 0; m < months.length; m ++) {
            months[m] = new FlexibleDateSkyscanner(cal.getTime(), FlexibleWindow.WindowMonth);
            cal.add(Calendar.MONTH, 1);
        }
    }

    public final void setListener(DateListener<CalendarMonthGridCellView> listener) {
        this.listener = listener;
    }

    /**
     * Returns the first month whose window contains the date, or -1 when none of the thirteen
     * months does.
     */
    public final int indexOfDate(FlexibleDateSkyscanner dateItem) {
        for (int i = 0; i < months.length; i ++) {
            if (months[i].contains(dateItem)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Rows are never enabled as list items, so the list itself selects no row; touches go to the
     * cells and header button inside each row.
     */
    @Override
    public final boolean isEnabled(int position) {
        return false;
    }

    @Override
    public final int getCount() {
        return months.length;
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the helper, listener and touch listener set when they were created,
        // so only the state below is refreshed on each bind.
        CalendarMonthGridView view = (CalendarMonthGridView) convertView;
        if (view == null) {
            view = new CalendarMonthGridView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            view.setHelper(gridAdapter);
            view.setListener(listener);
            view.applyPadding().setOnTouchListener(touchListener);
        }

        FlexibleDateSkyscanner preview = gridAdapter.getPreviewDate();
        // Only a month-window preview activates a header button; day previews leave every header
        // inactive.
        if (preview != null && preview.getWindow() == FlexibleWindow.WindowMonth) {
            boolean active = preview.contains(months[position]);
            view.applyPadding().setActivated(active);
        } else {
            view.applyPadding().setActivated(false);
        }

        FlexibleDateSkyscanner selectedDate = gridAdapter.getSelectedDate();
        // selectedDate is used without a null check, so the grid adapter must hold a selection
        // before the list binds.
        if (selectedDate.getWindow() == FlexibleWindow.WindowMonth) {
            boolean selected = selectedDate.contains(months[position]);
            view.applyPadding().setSelectedDate(selected);
        } else {
            view.applyPadding().setSelectedDate(false);
        }

        // Runs after the states above, so the grid and the header text reflect this row's month.
        view.setMonthFromDate(months[position].getDate());

        return view;
    }
}
