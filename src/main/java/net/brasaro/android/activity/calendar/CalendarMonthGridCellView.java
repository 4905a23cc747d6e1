/*
 * Draws one calendar day on top of the base cell view, adding a lazily created today overlay and
 * an earmark image, and backs the activated state on platforms older than Honeycomb. The adapter's
 * bindCell drives it through setSelectedDate, setCurrentDate, setDisplayEarmark and setActivated.
 * The activity's touch handling reads the day back through toFlexibleDate.
 */
package net.brasaro.android.activity.calendar;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Calendar;

import net.brasaro.android.R;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

import unnamed.CalendarFactory;

public class CalendarMonthGridCellView extends com.solvito.android.ui.calendar.CalendarMonthGridCellView {
    private ImageView todayView;
    private ImageView earmarkView;

    public CalendarMonthGridCellView(Context context) {
        super(context);
    }

    @Override
    protected final void init() {
        super.init();
        dayTextView.setTextAppearance(getContext(), R.style.TextStyle_Secondary);
    }

    @Override
    public void setSelectedDate(boolean isSelectedDate) {
        super.setSelectedDate(isSelectedDate);

        // The overlay exists only once the cell has been marked as today; before that there is
        // nothing to recolour.
        if (todayView != null) {
            updateTodayBackground(isSelectedDate);
        }
    }

    /**
     * Called both on selection changes and when the overlay is created, so the overlay background
     * always matches the current selection.
     */
    private void updateTodayBackground(boolean selected) {
        todayView.setBackgroundResource(selected ? android.R.color.transparent : R.color.calendar_month_grid_cell_view_background_today);
    }

    // --
    // Calendar cell view selection states
    // --

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        // activated only changes on pre-Honeycomb devices. There, one extra slot is requested and
        // state_activated is merged in, so drawables can react to it. On newer versions this falls
        // through to the base states.
        if (activated) {
            // calculate the states
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            if (activated) {
                mergeDrawableStates(drawableState, CalendarMonthGridCellView.activatedStateSet);
            }
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }

        return drawableState;
    }

    @Override
    public void setCurrentDate(boolean isCurrentDate) {
        super.setCurrentDate(isCurrentDate);

        if (isCurrentDate) {
            // Created on first use and inserted at index 0, ahead of the existing children; cells
            // that are never today never create it.
            if (todayView == null) {
                todayView = new ImageView(getContext());
                todayView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                todayView.setVisibility(INVISIBLE);
                todayView.setScaleType(ImageView.ScaleType.FIT_XY);
                todayView.setImageResource(R.drawable.calendar_month_grid_cell_view_today);
                // Reads the base view's selectedDate, so a cell that is already selected starts
                // with the transparent background.
                updateTodayBackground(selectedDate);
                addView(todayView, 0);
            }

            todayView.setVisibility(VISIBLE);
        } else if (todayView != null) {
            todayView.setVisibility(INVISIBLE);
        }
    }

    public void setDisplayEarmark(boolean display, boolean forDepart) {
        if (display) {
            // The corner and drawable are fixed when the earmark is first created, and a later
            // call with a different forDepart only toggles visibility. true gives a top-left
            // earmark, false a bottom-right one with the return drawable.
            if (earmarkView == null) {
                earmarkView = new ImageView(getContext());

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = (forDepart ? Gravity.TOP | Gravity.LEFT : Gravity.BOTTOM | Gravity.RIGHT);
                earmarkView.setLayoutParams(lp);

                earmarkView.setVisibility(INVISIBLE);

                earmarkView.setImageResource(forDepart ?
                        R.drawable.calendar_month_grid_cell_view_earmark :
                        R.drawable.calendar_month_grid_cell_view_earmark_return);
                addView(earmarkView, 1);
            }

            earmarkView.setVisibility(VISIBLE);
        } else if (earmarkView != null) {
            earmarkView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Only written below Honeycomb; on newer platforms it stays false and the platform tracks
     * activation.
     */
    private boolean activated;
    private final static int[] activatedStateSet = {R.attr.state_activated};

    @Override
    public void setActivated(boolean activated) {
        // Before Honeycomb, the drawable state is refreshed only on a real change of the local
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.setActivated(activated);
        } else if (this.activated != activated) {
            this.activated = activated;
            refreshDrawableState();
        }
    }

    /**
     * Uses the cell's year, month and day fields with the time of day set to 00:00:00, giving a
     * single-day date.
     */
    public final FlexibleDateSkyscanner toFlexibleDate() {
        Calendar cal = CalendarFactory.createCalendar();
        cal.set(year, month, day, 0, 0, 0);
        return new FlexibleDateSkyscanner(cal.getTime());
    }
}
