/*
 * Decides how each day cell of a month grid looks: enabled from today on, selected, activated
 * (previewed) and earmarked. It holds the committed selection and the preview set by the activity,
 * plus the other leg's date given at construction. Whole-window highlights are clipped so that
 * departure cells never pass the return date and return cells never precede the departure. Three
 * calendars are kept as fields and overwritten per call instead of allocating one per cell.
 */
package net.brasaro.android.activity.calendar;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solvito.android.ui.calendar.CalendarCellHelper;

import java.util.Calendar;
import java.util.Date;

import net.brasaro.android.R;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner.FlexibleWindow;

import unnamed.CalendarFactory;
import unnamed.DisplayUtils;
import unnamed.SkyDateUtils;

public final class CalendarMonthGridAdapter extends CalendarCellHelper {
    private FlexibleDateSkyscanner selectedDate;
    private boolean selectedFlexible;
    private FlexibleDateSkyscanner previewDate;
    private boolean previewFlexible;

    private final Calendar today;
    private final Calendar scratchCalendar;
    private final Calendar rangeCalendar;

    private View.OnTouchListener touchListener;

    private int mode;
    private FlexibleDateSkyscanner otherDate;
    private boolean otherFlexible;
    private int cellHeight = -1;

    CalendarMonthGridAdapter(int mode, FlexibleDateSkyscanner selectedDate, FlexibleDateSkyscanner otherDate) {
        this.mode = mode;             // 0 when selecting departure, 1 when selecting return

        setSelectedDate(selectedDate);
        // otherDate may be null, which turns off clipping and earmarks; otherFlexible then stays
        // false.
        this.otherDate = otherDate;
        if (otherDate != null) {
            otherFlexible = otherDate.isFlexible();
        }

        // Copies only the current year, month and day; other fields keep whatever
        // CalendarFactory.createCalendar set, as they do in scratchCalendar.
        Calendar todaySource = Calendar.getInstance();
        today = CalendarFactory.createCalendar();
        today.set(Calendar.YEAR, todaySource.get(Calendar.YEAR));
        today.set(Calendar.MONTH, todaySource.get(Calendar.MONTH));
        today.set(Calendar.DAY_OF_MONTH, todaySource.get(Calendar.DAY_OF_MONTH));

        // Reused by isDateEnabled and bindCell, each of which sets year, month and day before
        // reading it, so those calls must not overlap.
        scratchCalendar = CalendarFactory.createCalendar();

        rangeCalendar = CalendarFactory.createCalendar();
    }

    public final FlexibleDateSkyscanner getSelectedDate() {
        return selectedDate;
    }

    /**
     * A null date leaves selectedFlexible at its previous value.
     */
    public final void setSelectedDate(FlexibleDateSkyscanner selectedDate) {
        this.selectedDate = selectedDate;
        if (selectedDate != null) {
            this.selectedFlexible = selectedDate.isFlexible();
        }
    }

    public final boolean isSelectedFlexible() {
        return selectedFlexible;
    }

    public final FlexibleDateSkyscanner getPreviewDate() {
        return previewDate;
    }

    /**
     * Same rule as setSelectedDate: clearing the preview with null leaves previewFlexible as it
     * was, so callers test getPreviewDate for null first, as the activity does.
     */
    public final void setPreviewDate(FlexibleDateSkyscanner previewDate) {
        this.previewDate = previewDate;
        if (previewDate != null) {
            this.previewFlexible = previewDate.isFlexible();
        }
    }

    public final boolean isPreviewFlexible() {
        return previewFlexible;
    }

    @Override
    public final void onHeaderCreated(LinearLayout header) {
        super.onHeaderCreated(header);

        header.setBackgroundResource(R.drawable.calendar_month_grid_view_header_background);
    }

    @Override
    public final void onGridCreated(GridView grid) {
        super.onGridCreated(grid);
        grid.setSelector(android.R.color.transparent);
    }

    @Override
    public final boolean isDateEnabled(int day, int month, int year) {
        // A day is enabled when it is today or any later instant, so every past day is greyed out.
        scratchCalendar.set(Calendar.YEAR, year);
        scratchCalendar.set(Calendar.MONTH, month);
        scratchCalendar.set(Calendar.DAY_OF_MONTH, day);

        return SkyDateUtils.isSameDay(scratchCalendar.getTime(), today.getTime(), rangeCalendar) ||
                scratchCalendar.getTime().getTime() > today.getTime().getTime();
    }

    @Override
    public final com.solvito.android.ui.calendar.CalendarMonthGridCellView createCell(Context context) {
        CalendarMonthGridCellView cell = new CalendarMonthGridCellView(context);

        // The 40 dp height is converted on the first cell and reused for all later cells.
        if (cellHeight == -1) {
            cellHeight = DisplayUtils.dpToPx(40, context);
        }

        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
        cell.setBackgroundResource(R.drawable.calendar_month_grid_cell_view_background);
        cell.setOnTouchListener(touchListener);

        return cell;
    }

    @Override
    public final void bindCell(com.solvito.android.ui.calendar.CalendarMonthGridCellView view, int day, int month, int year, boolean isWeekendDate) {
        CalendarMonthGridCellView cell = (CalendarMonthGridCellView) view;
        cell.setDateComponents(day, month, year);
        cell.setWeekendDate(isWeekendDate);
        boolean forDepart = mode == 0;

        // A day of zero or less marks a padding slot outside the month, which is shown empty and
        // inert.
        if (day <= 0) {
            // Cell is empty
            cell.setEnabled(false);
            cell.setCurrentDate(false);
            cell.setSelectedDate(false);
            cell.setDisplayEarmark(false, !forDepart);
            cell.setActivated(false);
        } else {
            scratchCalendar.set(Calendar.YEAR, year);
            scratchCalendar.set(Calendar.MONTH, month);
            scratchCalendar.set(Calendar.DAY_OF_MONTH, day);

            boolean isToday = SkyDateUtils.isSameDay(scratchCalendar.getTime(),
                    today.getTime(), rangeCalendar);
            boolean enabled = isToday ||
                    scratchCalendar.getTime().getTime() > today.getTime().getTime();
            cell.setEnabled(enabled);

            boolean selected = false;
            boolean earmark = false;
            boolean activated = false;
            // Past days are never selected, earmarked or activated.
            if (enabled) {
                Date date = scratchCalendar.getTime();
                if (selectedDate != null) {
                    selected = selectedDate.matchesDate(date);

                    // Clipping applies only to flexible selections. For departure a cell stays
                    // selected if it is on or before the return date, and for return if it is on
                    // or after the departure. Example: a departure month of March with a return on
                    // 20 March highlights 1 to 20 March, counting from today.
                    if (selected && selectedFlexible && otherDate != null &&
                            otherDate.getWindow() != FlexibleWindow.WindowAnytime) {

                        // when cell is selected and the other date isn't anytime, make sure the cell is on the correct side of it
                        if (forDepart) {
                            selected = otherDate.matchesDate(date) || otherDate.isNotBeforeDate(date);
                        } else {
                            selected = otherDate.matchesDate(date) || otherDate.isNotAfterDate(date);
                        }
                    }

                    // When the other leg is a fixed date that does not overlap the selection, that
                    // other day's cell gets an earmark.
                    if (otherDate != null && !otherFlexible && !selectedDate.overlaps(otherDate)) {
                        earmark = otherDate.containsDate(date);
                    }
                }

                if (previewDate != null) {
                    activated = previewDate.matchesDate(date);
                }

                // The preview is clipped the same way, but even a single-day preview is clipped
                // here. So a departure day previewed after the return date is not activated.
                if (activated && otherDate != null &&
                        otherDate.getWindow() != FlexibleWindow.WindowAnytime) {

                    // when cell is activated and the other date isn't anytime, make sure the cell is on the correct side of it
                    if (forDepart) {
                        activated = otherDate.matchesDate(date) || otherDate.isNotBeforeDate(date);
                    } else {
                        activated = otherDate.matchesDate(date) || otherDate.isNotAfterDate(date);
                    }
                }
            }

            cell.setSelectedDate(selected);
            cell.setCurrentDate(isToday);
            cell.setDisplayEarmark(earmark, !forDepart);
            cell.setActivated(activated);
        }
    }
}
