/*
 * Lets the user pick a departure or return date from a scrolling list of month calendars, three
 * quick-pick buttons and a header button for each month. Touches and clicks on those controls
 * first set a preview date, then commit a selection through updateSelection. updateSelection
 * pushes the selection into the shared CalendarMonthGridAdapter, rebinds the visible months and
 * refreshes the button states. After a committed day or month, scrollToDate moves the list to that
 * month, and onScrollStateChanged hands the result back through returnResultAfterDelay once the
 * list is idle. The leg field picks departure (0) or return behaviour for labels, titles,
 * analytics names and initial scrolling.
 */
package net.brasaro.android.activity.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.solvito.android.ui.TextSizeSynchronizer;
import com.solvito.android.ui.calendar.CalendarMonthGridView.DateListener;
import com.solvito.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

import net.brasaro.android.R;
import net.brasaro.android.activity.BaseDatePickerActivity;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner.FlexibleWindow;
import net.brasaro.android.ui.CalendarDatePickerButton;
import net.brasaro.android.utility.UpperCaseUtils;

import unnamed.ActivityCallbacks;
import unnamed.CalendarFactory;
import unnamed.CustomViewActionBarHelper;
import unnamed.DisplayUtils;
import unnamed.ModalMenu;
import unnamed.ViewTouchUtils;

/**
 * Serves as touch listener for the quick-pick buttons, scroll listener for the month list and date
 * listener for the month grids, so all user input funnels into the preview and selection methods
 * below.
 */
public class CalendarDatePickerActivity extends BaseDatePickerActivity implements OnTouchListener, OnScrollListener, DateListener<CalendarMonthGridCellView> {
    private ListView listView;
    private CalendarMonthListAdapter monthAdapter;
    private CalendarMonthGridAdapter gridAdapter;

    private CalendarDatePickerButton firstDateButton;
    private CalendarDatePickerButton secondDateButton;
    private CalendarDatePickerButton anytimeButton;

    /**
     * Set by scrollToDate and cleared by the next idle scroll state, so only a scroll this
     * activity started can trigger the delayed return.
     */
    private boolean pendingScroll;
    private boolean animateScroll;  // once the scroll settles, return the result after a delay if this is true

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getStateListener().onComplete(new ActivityCallbacks(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void loadActivityViews() {
        super.loadActivityViews();

        // inflate the calendar layout
        setContentView(R.layout.activity_date_picker_calendar);

        // create and assign the list adapter
        gridAdapter = new CalendarMonthGridAdapter(leg, initialDate, referenceDate);
        // Both adapters share gridAdapter, so selection and preview changes made on it show in
        // every month row once monthAdapter is notified.
        monthAdapter = new CalendarMonthListAdapter(gridAdapter);

        // Clicks on a month header button reach onDateSelected through this listener.
        monthAdapter.setListener(this);

        // set up the list
        listView = (ListView) findViewById(android.R.id.list);
        listView.setItemsCanFocus(false);
        listView.setAdapter(monthAdapter);
        listView.setOnScrollListener(this);

        ViewGroup menuView = null;
        // On tablets the three buttons live in an inflated menu view that later becomes the action
        // bar's custom view; on phones they are part of the content layout. menuView stays null on
        // phones, which picks ModalMenu further down.
        if (DisplayUtils.isTablet(this)) {
            menuView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.calendar_picker_activity_menu_view, null);
            firstDateButton = (CalendarDatePickerButton) menuView.findViewById(R.id.menu_view_date_picker_button_1);
            secondDateButton = (CalendarDatePickerButton) menuView.findViewById(R.id.menu_view_date_picker_button_2);
            anytimeButton = (CalendarDatePickerButton) menuView.findViewById(R.id.menu_view_date_picker_button_3);
        } else {
            firstDateButton = (CalendarDatePickerButton) findViewById(R.id.date_picker_button_1);
            secondDateButton = (CalendarDatePickerButton) findViewById(R.id.date_picker_button_2);
            anytimeButton = (CalendarDatePickerButton) findViewById(R.id.date_picker_button_3);
        }

        // get buttons for quick selections
        FlexibleDateSkyscanner firstDate = referenceDate;
        // Departure offers today and tomorrow. Return offers the departure day (referenceDate, or
        // today when there is none) and the day after it.
        if (leg == 0 || firstDate == null) {
            // Departure always starts from today; a return leg with no reference date also falls
            // back to today.
            firstDate = new FlexibleDateSkyscanner(CalendarFactory.getToday());
        }
        // The second quick pick is one day after the first, e.g. a reference date of 10 March
        // gives buttons for 10 and 11 March.
        FlexibleDateSkyscanner secondDate = new FlexibleDateSkyscanner(DateUtils.addToCalendar(null, firstDate.getDate(), Calendar.DAY_OF_MONTH, 1));

        firstDateButton.setOnTouchListener(this);
        firstDateButton.setDate(firstDate);
        if (leg == 0) {
            firstDateButton.setText(R.string.dateselector_today);
        } else {
            // On the return leg the same-day choice is disabled when the reference date is
            // flexible.
            firstDateButton.setEnabled(!hasFlexibleReference);
            firstDateButton.setText(R.string.dateselector_sameday);
        }

        secondDateButton.setOnTouchListener(this);
        secondDateButton.setDate(secondDate);
        if (leg == 0) {
            secondDateButton.setText(R.string.dateselector_tomorrow);
        } else {
            // The plus-one-day choice is also disabled when that day falls after maxDate.
            secondDateButton.setEnabled(!hasFlexibleReference && !secondDate.isAfterDate(maxDate));
            secondDateButton.setText(R.string.dateselector_plus1day);
        }

        anytimeButton.setOnTouchListener(this);
        // The anytime button carries no day, only the anytime window.
        anytimeButton.setDate(new FlexibleDateSkyscanner(FlexibleWindow.WindowAnytime));

        UpperCaseUtils.uppercaseText(firstDateButton);
        UpperCaseUtils.uppercaseText(secondDateButton);
        UpperCaseUtils.uppercaseText(anytimeButton);

        TextSizeSynchronizer.of(firstDateButton, secondDateButton, anytimeButton);

        // set up the action bar
        int titleResId = R.string.dateselector_title_depart;
        if (leg != 0) {
            titleResId = R.string.dateselector_title_return;
        }

        OnClickListener backListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };

        if (menuView == null) {
            getStateListener().onComplete(new ModalMenu(this, getSupportActionBar(), titleResId, backListener, null));
        } else {
            getStateListener().onComplete(new CustomViewActionBarHelper(this, getSupportActionBar(), titleResId, backListener, null).setCustomView(menuView));
        }

        // set the button static states
        refreshButtons();

        // scroll to correct place
        boolean selectedAnytime = (initialDate.getWindow() == FlexibleWindow.WindowAnytime);
        // Departure scrolls to its current selection unless that selection is anytime. On the
        // return leg, an anytime selection scrolls to the departure's month when the departure is
        // not anytime, and a dated selection scrolls to itself. When both are anytime, or for any
        // other leg value, the list is not scrolled.
        if (leg == 0 && !selectedAnytime) {
            scrollToDate(initialDate, false);
        } else if (leg == 1) {
            boolean referenceAnytime =
                referenceDate != null &&
                    referenceDate.getWindow() == FlexibleWindow.WindowAnytime;

            if (selectedAnytime && !referenceAnytime) {
                if (referenceDate != null) {
                    scrollToDate(referenceDate, false);
                }
            } else if (!selectedAnytime) {
                scrollToDate(initialDate, false);
            }
        }
    }

    /**
     * Commits item as the current selection. It overwrites the inherited initialDate field, so
     * later refreshButtons and scrollToDate calls read the new value. It also rebinds the month
     * rows so cells and header buttons redraw.
     */
    private void updateSelection(FlexibleDateSkyscanner item) {
        this.initialDate = item;

        gridAdapter.setSelectedDate(item);
        monthAdapter.notifyDataSetChanged();
        refreshButtons();
    }
    
    /**
     * Sets the transient highlight shown while a finger is down, and null clears it. Unlike
     * updateSelection, it leaves initialDate untouched.
     */
    private void previewDate(FlexibleDateSkyscanner item) {
        gridAdapter.setPreviewDate(item);
        monthAdapter.notifyDataSetChanged();
        refreshButtons();
    }

    /**
     * Works in two passes: the activated state mirrors the preview and the selected state mirrors
     * initialDate. A day button lights when its day overlaps the date, and the anytime button only
     * for the anytime window. A flexible window such as a whole month lights none of the three.
     */
    private void refreshButtons() {
        FlexibleDateSkyscanner firstDate = null;
        FlexibleDateSkyscanner secondDate = null;
        if (firstDateButton != null) {
            firstDate = firstDateButton.getDate();
            secondDate = secondDateButton.getDate();
        }

        // set the button activated states
        FlexibleDateSkyscanner preview = gridAdapter.getPreviewDate();
        // An anytime preview lights only the anytime button, and a fixed-day preview lights
        // whichever day button it overlaps. No preview, or a flexible one, clears all three.
        if (preview != null && preview.getWindow() == FlexibleWindow.WindowAnytime) {
            if (firstDateButton != null) {
                firstDateButton.setActivated(false);
                secondDateButton.setActivated(false);
            }
            anytimeButton.setActivated(true);
        } else if (preview != null && !gridAdapter.isPreviewFlexible()) {
            if (firstDateButton != null) {
                firstDateButton.setActivated(preview.overlaps(firstDate));
                secondDateButton.setActivated(preview.overlaps(secondDate));
            }
            anytimeButton.setActivated(false);
        } else {
            if (firstDateButton != null) {
                firstDateButton.setActivated(false);
                secondDateButton.setActivated(false);
            }
            anytimeButton.setActivated(false);
        }

        // set the button selected states
        if (initialDate.getWindow() == FlexibleWindow.WindowAnytime) {
            if (firstDateButton != null) {
                firstDateButton.setSelectedDate(false);
                secondDateButton.setSelectedDate(false);
            }
            anytimeButton.setSelectedDate(true);
        } else if (!gridAdapter.isSelectedFlexible()) {
            if (firstDateButton != null) {
                firstDateButton.setSelectedDate(initialDate.overlaps(firstDate));
                secondDateButton.setSelectedDate(initialDate.overlaps(secondDate));
            }
            anytimeButton.setSelectedDate(false);
        } else {
            if (firstDateButton != null) {
                firstDateButton.setSelectedDate(false);
                secondDateButton.setSelectedDate(false);
            }
            anytimeButton.setSelectedDate(false);
        }
    }

    /**
     * Jumps the list to the month row that holds date. With doAnimatedReturnAfterwards true, the
     * activity returns its result 300 ms after the list reports idle.
     */
    private void scrollToDate(FlexibleDateSkyscanner date, boolean doAnimatedReturnAfterwards) {
        animateScroll = doAnimatedReturnAfterwards;
        // Set before the index lookup. If date lies outside the listed months (indexOfDate gives
        // -1), both flags stay set, so the pending return still fires the next time a user scroll
        // goes idle.
        pendingScroll = true;

        // get the selected index
        int selectedIndex = monthAdapter.indexOfDate(date);

        // setSelection jumps without a scroll gesture, so onScrollStateChanged is called by hand
        // below to run the idle handling at once.
        if (selectedIndex >= 0) {
            // scroll to it
            this.listView.setSelection(selectedIndex);
            // hack to force scroll state
            onScrollStateChanged(this.listView, OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    /**
     * Sends the first event name on the departure leg and the second on any other leg.
     */
    private void trackEvent(String omittureDeparture, String omittureReturn) {
        if (leg == 0) {
            AnalyticsEvents.trackEvent(omittureDeparture);
        } else {
            AnalyticsEvents.trackEvent(omittureReturn);
        }
    }

    // --
    // Calendar cell selection listener
    // --

    @Override
    public final void onDateClicked(Date date) {
        trackEvent("DepartureDateCalendarDay", "ReturnDateCalendarDay");

        // Preview and selection are set to the same single day, so the tapped cell shows both
        // states while the list moves to its month and the delayed return runs.
        previewDate(new FlexibleDateSkyscanner(date));
        updateSelection(new FlexibleDateSkyscanner(date));
        scrollToDate(initialDate, true);
    }

    // --
    // Calendar month header selection listener
    // --

    @Override
    public final void onDateSelected(Date date) {
        trackEvent("DepartureDateCalendarMonth", "ReturnDateCalendarMonth");

        // The month header selects the whole month as a flexible window rather than one day.
        previewDate(new FlexibleDateSkyscanner(date, FlexibleWindow.WindowMonth));
        updateSelection(new FlexibleDateSkyscanner(date, FlexibleWindow.WindowMonth));
        scrollToDate(initialDate, true);
    }

    // --
    // Touch tracking
    //
    // We track touches in order to give immediate feedback for quick selection buttons
    // --

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only quick-pick buttons and grid cells are handled; any other view gets false and
        // processes the touch itself.
        if (v instanceof CalendarDatePickerButton || v instanceof CalendarMonthGridCellView) {
            FlexibleDateSkyscanner item;
            boolean fromGridCell = false;
            if (v instanceof CalendarDatePickerButton) {
                item = ((CalendarDatePickerButton) v).getDate();
            } else {
                // A grid cell turns its day fields into a single-day date at midnight.
                item = ((CalendarMonthGridCellView) v).toFlexibleDate();
                fromGridCell = true;
            }

            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                previewDate(item);
                // A fixed-day quick pick scrolls the list to its month right away as feedback.
                // Grid cells are already on screen, and flexible picks are skipped here.
                if (!item.isFlexible() && !fromGridCell) {
                    scrollToDate(item, false);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging off the view drops the preview and consumes the event, while moves
                // inside the view return false.
                if (!ViewTouchUtils.isEventWithinView(this, event, v)) {
                    previewDate(null);
                    break;
                }
                return false;

            case MotionEvent.ACTION_UP:
                // A release commits only when it lands inside the view, so dragging off cancels
                // the pick.
                if (ViewTouchUtils.isEventWithinView(this, event, v)) {
                    updateSelection(item);
                    if (item.getWindow() == FlexibleWindow.WindowAnytime) {
                        trackEvent("DepartureDateCalendarAny", "ReturnDateCalendarAny");
                        // Anytime has no month row to scroll to, so the result is returned
                        // directly after the same 300 ms delay.
                        returnResultAfterDelay(300);
                    } else {
                        // Only the two day buttons count as quick picks for analytics; grid cells
                        // and the month path are not tracked here.
                        if (v == firstDateButton || v == secondDateButton) {
                            trackEvent("DepartureDateCalendarQuickPick", "ReturnDateCalendarQuickPick");
                        }
                        scrollToDate(initialDate, true);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                previewDate(null);
                break;
            }

            // Returning true consumes every event of a handled view, so that view's own touch
            // handling does not run.
            return true;
        }

        return false;
    }

    // --
    // Scroll tracking
    // --

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Also called directly from scrollToDate. Both flags are cleared before returning, so a
        // later idle state cannot return a second time.
        if (pendingScroll && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            pendingScroll = false;
            if (animateScroll) {
                animateScroll = false;
                returnResultAfterDelay(300);
            }
        }
    }
}
