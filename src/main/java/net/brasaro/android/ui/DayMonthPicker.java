/*
 * Builds a two-wheel date chooser. One wheel lists the current month and the 12 after it,
 * optionally preceded by an Any row. The other lists the days of the chosen month, also optionally
 * preceded by Any. Wheel listeners and the four arrow buttons follow one sequence: set
 * DayAdapter's month and Any-only state, clamp the day index to the new count, then call
 * updateDisplay. updateDisplay rebuilds the date field from the wheels and enables the arrows.
 * setDate maps a Date back onto the wheels, and SavedState carries the date and both Any flags
 * through save and restore.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.WheelView;

import net.brasaro.android.R;

import unnamed.CalendarFactory;
import unnamed.DateFormatUtils;
import unnamed.TextWheelAdapter;

public class DayMonthPicker extends LinearLayout {

    WheelView dayWheel;
    WheelView monthYearWheel;
    /**
     * When true, index 0 of the day wheel is an Any row and real days start at index 1; DayAdapter
     * reads it on every call.
     */
    boolean canDayBeFlexible = true;
    /**
     * Same rule for the month wheel: with it set, index 0 is Any and index n means n-1 months
     * after the current one.
     */
    private boolean canMonthBeFlexible = true;
    /**
     * Text for the Any rows, read by each adapter's getItemView whenever a row is built.
     */
    private String anyDayText = "Any";
    private String anyMonthText = "Any";

    private View dayUpArrow;
    private View dayDownArrow;

    private View monthYearUpArrow;
    private View monthYearDownArrow;

    /**
     * Both adapters are inner classes that read this picker's flags, wheels and Any texts through
     * their picker field.
     */
    DayAdapter dayAdapter;
    MonthYearAdapter monthYearAdapter;

    public DayMonthPicker(Context context) {
        super(context);
        initViews(context);
    }

    public DayMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The month wheel and its adapter are set up before the day adapter, because the day adapter's
     * starting month and Any-only state are read from the month wheel.
     */
    private void initViews(Context context) {
        // Inflating with a null parent ignores the layout root's own size attributes, so the
        // explicit MATCH_PARENT by WRAP_CONTENT params decide its size.
        View pickerView = LayoutInflater.from(context).inflate(R.layout.day_month_picker_new, null, false);
        addView(pickerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Only the day changed, so the month state in DayAdapter is left alone and just the date
        // and arrows are rebuilt.
        final kankan.wheel.widget.a onDayChanged = new kankan.wheel.widget.a() {
            @Override
            public void a(WheelView wheelView) {
                updateDisplay();
            }
        };

        // A new month can change both the number of days and whether real days are listed at all,
        // so DayAdapter is updated before the day index is checked.
        final kankan.wheel.widget.a onMonthChanged = new kankan.wheel.widget.a() {
            @Override
            public void a(WheelView wheelView) {
                //allow day adapters to refresh
                dayWheel.a(true);
                monthYearWheel.a(true);

                int selectedMonth = monthYearAdapter.getMonth(monthYearWheel);
                // Example: with canDayBeFlexible true and the month wheel on Any, getMonth returns
                // -1, so the day list shrinks to the single Any row.
                if (canDayBeFlexible && selectedMonth == -1) {
                    //any month, any day is available
                    dayAdapter.setShowAnyOnly(true);
                } else {
                    dayAdapter.setShowAnyOnly(false);
                }
                dayAdapter.setYearMonth(monthYearAdapter.getMonth(monthYearWheel), monthYearAdapter.getYear(monthYearWheel));

                // Month changed, so the list of days may have changed too. Now that the adapter has been updated
                // with the
                // new number of available days for the month, we need to work out if the currently selected day
                // falls
                // within the range for the new month.
                int highestDay = dayAdapter.getItemCount() - 1;
                // Example with flexible days: going from a 31-day month to a 30-day one gives 31
                // items (Any plus 30), so highestDay is 30. A day index of 31 is clamped to 30,
                // the 30th. With only the Any row, any index clamps to 0.
                int currentDay = dayWheel.d();
                if (currentDay > highestDay) {
                    dayWheel.setCurrentItem(highestDay);
                }
                updateDisplay();
            }
        };

        // today's actual month length is passed as DayAdapter's maximum value; DayAdapter
        // overrides getItemCount to work the count out from its own calendar.
        Calendar today = CalendarFactory.create();
        dayWheel = (WheelView) findViewById(R.id.day_wheel);
        // Both wheels start at index 0, which is the Any row whenever the matching flexible flag
        // is set.
        dayWheel.setCurrentItem(0);
        dayWheel.a(onDayChanged);
        dayWheel.setCyclic(false);

        // 14 means Any plus 13 months. 13 means the current month and the 12 after it, with no Any
        // row.
        int monthItemCount = canMonthBeFlexible ? 14 : 13; //14 if there's "any" at the start
        monthYearAdapter = new MonthYearAdapter(context, monthItemCount);
        monthYearAdapter.setItemResource(R.layout.date_picker_month_year_item_new);
        monthYearWheel = (WheelView) findViewById(R.id.month_year_wheel);
        monthYearWheel.setViewAdapter(monthYearAdapter);
        monthYearWheel.setCurrentItem(0);
        monthYearWheel.setVisibleItems(3);
        monthYearWheel.a(onMonthChanged);
        monthYearWheel.setCyclic(false);

        dayAdapter = new DayAdapter(context, today.getActualMaximum(Calendar.DATE));
        dayAdapter.setItemResource(R.layout.date_picker_day_item_new);
        dayWheel.setViewAdapter(dayAdapter);
        monthYearWheel.setVisibleItems(3);

        // Syncs DayAdapter with the month wheel's starting row. With a flexible month that row is
        // Any, getMonth gives -1, and only the Any day is shown.
        dayAdapter.setYearMonth(monthYearAdapter.getMonth(monthYearWheel), monthYearAdapter.getYear(monthYearWheel));
        dayAdapter.setShowAnyOnly(monthYearAdapter.getMonth(monthYearWheel) == -1);

        // One transparent drawable resource is given to every decoration slot of both wheels.
        int background = R.drawable.transparent_background;
        dayWheel.setBackgroundDrawable(background);
        dayWheel.setCenterDrawable(background);
        dayWheel.setTopShadow(background);
        dayWheel.setBottomShadow(background);
        dayWheel.setSeparatorDrawable(background);

        monthYearWheel.setBackgroundDrawable(background);
        monthYearWheel.setCenterDrawable(background);
        monthYearWheel.setTopShadow(background);
        monthYearWheel.setBottomShadow(background);
        monthYearWheel.setSeparatorDrawable(background);

        dayUpArrow = findViewById(R.id.day_picker_arrow_up);
        dayDownArrow = findViewById(R.id.day_picker_arrow_down);
        monthYearUpArrow = findViewById(R.id.month_year_picker_arrow_up);
        monthYearDownArrow = findViewById(R.id.month_year_picker_arrow_down);

        //initialise and wire up form controls
        dayUpArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves back one item only when not already on the first. updateDisplay then
                // refreshes the date and greys the arrow once the top is reached.
                int day = dayWheel.d();
                if (day > 0) {
                    dayWheel.setCurrentItem(day - 1);
                    updateDisplay();
                }
            }
        });

        dayDownArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last index is getItemCount() - 1, which counts the Any row. Example:
                // flexible days in a 28-day February give 29 items, so the limit is index 28.
                final int currentItem = dayWheel.d();
                if (currentItem < dayAdapter.getItemCount() - 1) {
                    dayWheel.setCurrentItem(currentItem + 1);
                    updateDisplay();
                }
            }
        });

        monthYearUpArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats onMonthChanged's steps after moving back one month. The three copies of
                // this sequence must be kept in step.
                int monthYear = monthYearWheel.d();
                if (monthYear > 0) {
                    monthYearWheel.setCurrentItem(monthYear - 1);
                    // same as on month changed...
                    dayWheel.a(true);
                    monthYearWheel.a(true);

                    int selectedMonth = monthYearAdapter.getMonth(monthYearWheel);
                    if (canDayBeFlexible && selectedMonth == -1) {
                        //any month, any day is available
                        dayAdapter.setShowAnyOnly(true);
                    } else {
                        dayAdapter.setShowAnyOnly(false);
                    }
                    dayAdapter.setYearMonth(monthYearAdapter.getMonth(monthYearWheel), monthYearAdapter.getYear(monthYearWheel));

                    // Month changed, so the list of days may have changed too. Now that the adapter has been updated
                    // with the
                    // new number of available days for the month, we need to work out if the currently selected day
                    // falls
                    // within the range for the new month.
                    int highestDay = dayAdapter.getItemCount() - 1;
                    int currentDay = dayWheel.d();
                    if (currentDay > highestDay) {
                        dayWheel.setCurrentItem(highestDay);
                    }
                    updateDisplay();
                }
            }
        });

        monthYearDownArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int monthYear = monthYearWheel.d();
                // The limit is index 13 with an Any row or 12 without, which is the last listed
                // month in both cases.
                if (monthYear < monthYearAdapter.getItemCount() - 1) {
                    monthYearWheel.setCurrentItem(monthYear + 1);
                    // same as on month changed...
                    dayWheel.a(true);
                    monthYearWheel.a(true);

                    int selectedMonth = monthYearAdapter.getMonth(monthYearWheel);
                    if (canDayBeFlexible && selectedMonth == -1) {
                        //any month, any day is available
                        dayAdapter.setShowAnyOnly(true);
                    } else {
                        dayAdapter.setShowAnyOnly(false);
                    }
                    dayAdapter.setYearMonth(monthYearAdapter.getMonth(monthYearWheel), monthYearAdapter.getYear(monthYearWheel));

                    // Month changed, so the list of days may have changed too. Now that the adapter has been updated
                    // with the
                    // new number of available days for the month, we need to work out if the currently selected day
                    // falls
                    // within the range for the new month.
                    int highestDay = dayAdapter.getItemCount() - 1;
                    int currentDay = dayWheel.d();
                    if (currentDay > highestDay) {
                        dayWheel.setCurrentItem(highestDay);
                    }
                    updateDisplay();
                }
            }
        });
    }

    /**
     * Assigned only by setDate() and updateDisplay(). onSaveInstanceState() runs updateDisplay()
     * first while it is still null.
     */
    private Date date;

    private boolean unusedFlag = false;

    /**
     * Returns the stored field as is, with no rebuild from the wheels. It is null while still
     * unassigned.
     */
    public final Date getDate() {
        return this.date;
    }

    /**
     * Maps a Date onto the wheels and stores the Date exactly as passed, without calling
     * updateDisplay. setAnyMonth and setAnyDay act only when the matching flexible flag is set.
     */
    public void setDate(Date date, boolean setAnyDay, boolean setAnyMonth) {
        this.date = date;
        Calendar current = CalendarFactory.create();
        Calendar originalDate = CalendarFactory.create();
        originalDate.setTime(date);
        if (setAnyMonth && canMonthBeFlexible) {
            monthYearWheel.setCurrentItem(0);
        } else {
            // Counts months from now to the target, plus one for the Any row. Example with a
            // flexible month: today in November, target February of next year gives 1*12 + (1-10)
            // + 1 = 4, the rows being Any, Nov, Dec, Jan, Feb. The offset is not range-checked, so
            // the date must fall within the 13 listed months.
            int monthOffset = (originalDate.get(Calendar.YEAR) - current.get(Calendar.YEAR)) * 12 + (originalDate.get(Calendar.MONTH) - current.get(Calendar.MONTH)) + (canMonthBeFlexible ? 1 : 0);
            monthYearWheel.setCurrentItem(monthOffset);
        }

        // Takes the month from the target date even when Any month was chosen, so the day count
        // still follows that date.
        dayAdapter.setYearMonth(originalDate.get(Calendar.MONTH), originalDate.get(Calendar.YEAR));
        // Runs after the month wheel is set, so getMonth already reflects an Any month choice.
        dayAdapter.setShowAnyOnly(canDayBeFlexible && monthYearAdapter.getMonth(monthYearWheel) == -1);
        if (setAnyDay && canDayBeFlexible) {
            dayWheel.setCurrentItem(0);
        } else {
            // With an Any row at 0, the index equals the day of month. Example: the 15th goes to
            // index 15, or to 14 without Any.
            dayWheel.setCurrentItem(originalDate.get(Calendar.DAY_OF_MONTH) + (canDayBeFlexible ? 0 : -1));
        }
    }

    /**
     * getDay, getItemCount and getItemView read this flag on every call, so the meaning of each
     * day index changes as soon as it is set.
     */
    public void setCanDayBeFlexible(boolean canBeFlexible) {
        this.canDayBeFlexible = canBeFlexible;
    }

    public final boolean isAnyDaySelected() {
        // -1 comes from getDay only with flexible days and the wheel on index 0.
        return dayAdapter.getDay(dayWheel) == -1;
    }

    public void setCanMonthBeFlexible(boolean canBeFlexible) {
        // getMonth, getYear and getItemCount read this flag on each call, so month indexes shift
        // as soon as it changes.
        this.canMonthBeFlexible = canBeFlexible;
    }

    public final boolean isAnyMonthSelected() {
        // -1 comes from getMonth only with a flexible month and the wheel on index 0.
        return monthYearAdapter.getMonth(monthYearWheel) == -1;
    }

    public void setAnyDayText(String anyDayText) {
        // Takes effect the next time getItemView builds the Any day row.
        this.anyDayText = anyDayText;
    }

    public void setAnyMonthText(String anyMonthText) {
        this.anyMonthText = anyMonthText;
    }

    /**
     * An Any month or year falls back to the current one, and an Any day falls back to the 1st, so
     * date is never null once this has run.
     */
    public final void updateDisplay() {
        // The day and month might have been changed.
        // The day in the list might not be in the new month.

        // allow day adapter to refresh.
        dayWheel.a(true);

        // Month and year are both -1 on the Any month row, so each falls back independently below.
        int selectedMonth = monthYearAdapter.getMonth(monthYearWheel);
        int selectedYear = monthYearAdapter.getYear(monthYearWheel);
        int selectedDay = dayAdapter.getDay(dayWheel);

        Calendar newDate = CalendarFactory.create();
        // Set to first day of month initially, resetting the day may cause an overflow error,
        // e.g. 31st November, rolling to 1st January which is a changed month.

        newDate.set(Calendar.DAY_OF_MONTH, 1);

        // Current values.
        Calendar now = CalendarFactory.create();
        if (selectedMonth != -1) {
            newDate.set(Calendar.MONTH, selectedMonth);
        } else {
            newDate.set(Calendar.MONTH, now.get(Calendar.MONTH));
        }

        if (selectedYear != -1) {
            newDate.set(Calendar.YEAR, selectedYear);
        } else {
            newDate.set(Calendar.YEAR, now.get(Calendar.YEAR));
        }

        // Example: the wheel on a 28-day February gives 28 here.
        int maxDayInNewDate = newDate.getActualMaximum(Calendar.DATE);

        // Check for selected day being out of month bounds
        // (e.g. 30th February)
        int newDay;
        // Example: day 31 chosen while the new month has 30 gives 30. An Any day of -1 is never
        // above the maximum, so it passes through unchanged.
        if (selectedDay > maxDayInNewDate) {
            newDay = maxDayInNewDate;
        } else {
            newDay = selectedDay;
        }

        // An Any day is stored as the 1st of the month.
        if (newDay != -1) {
            newDate.set(Calendar.DATE, newDay);
        } else {
            newDate.set(Calendar.DATE, 1);
        }

        this.date = newDate.getTime();

        // Each arrow is disabled at its end of the list. Its state is read after the callers'
        // clamping, so it matches the final position.
        dayUpArrow.setEnabled(dayWheel.d() != 0);
        dayDownArrow.setEnabled(dayWheel.d() != dayAdapter.getItemCount() - 1);
        monthYearUpArrow.setEnabled(monthYearWheel.d() != 0);
        monthYearDownArrow.setEnabled(monthYearWheel.d() != monthYearAdapter.getItemCount() - 1);
    }

    /**
     * Day list for one month held in its own calendar: an optional Any row at index 0, then one
     * row per day. With showAnyOnly only the Any row remains, or no rows at all when days are not
     * flexible.
     */
    final class DayAdapter extends TextWheelAdapter {
        private DayMonthPicker picker;
        private boolean showAnyOnly = false;
        /**
         * Holds the month whose length and weekday names are listed. getItemView also moves its
         * day field while drawing rows.
         */
        private Calendar calendar = CalendarFactory.create();

        public DayAdapter(Context context, int maxValue) {
            super(context, 1, maxValue);
            picker = DayMonthPicker.this;
        }

        /**
         * Example: with flexible days, value 5 gives day 5 and value 0 gives -1. Without Any,
         * value 0 gives day 1.
         */
        public int getDay(WheelView wheelView) {
            if (picker.canDayBeFlexible && wheelView.d() == 0) {
                return -1; // first day in picker 'Any'
            }
            return wheelView.d() + 1 - (picker.canDayBeFlexible ? 1 : 0);
        }

        /**
         * Day is reset to 1 first, because getItemView leaves a day such as the 31st behind.
         * Otherwise that day could roll a shorter new month over into the next.
         */
        public void setYearMonth(int month, int year) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
        }

        public void setShowAnyOnly(boolean anyOnly) {
            showAnyOnly = anyOnly;
        }

        @Override
        public int getItemCount() {
            // Example: flexible days in April give 1 + 30 = 31 rows. With showAnyOnly the count is
            // 1.
            int itemCount = 0;
            if (picker.canDayBeFlexible) {
                itemCount++;
            }
            if (!showAnyOnly) {
                itemCount += calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            return itemCount;
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            // Each row's layout holds two text views, and only one is visible per row. The row
            // whose index equals dayWheel.d() is drawn black and the rest light grey.
            View currentView = super.getItemView(index, convertView, parent);
            TextView itemText = (TextView) currentView.findViewById(R.id.date_picker_day_text);
            TextView anyText = (TextView) currentView.findViewById(R.id.any_text);

            if (picker.canDayBeFlexible && index == 0) {
                itemText.setVisibility(View.GONE);
                anyText.setVisibility(View.VISIBLE);
                anyText.setText(anyDayText);
                int color = index == this.picker.dayWheel.d() ? android.R.color.black : R.color.palette_text_light_grey;
                anyText.setTextColor(this.picker.monthYearWheel.getResources().getColor(color));
            } else {
                // Example: with flexible days, index 5 shows day 5; without Any, index 5 shows day
                // 6.
                int day = index + 1 - (picker.canDayBeFlexible ? 1 : 0);
                // Setting the day on the shared calendar lets the weekday name be formatted for
                // that date in the adapter's month.
                calendar.set(Calendar.DAY_OF_MONTH, day);

                String dayDate = DateFormatUtils.formatDayName(calendar.getTime());
                // Pads single digits, so day 7 is shown as 07.
                String pickerItem = day < 10 ? "0" : "";
                pickerItem += Integer.toString(day);
                itemText.setVisibility(View.VISIBLE);
                itemText.setText(dayDate + " " + pickerItem);
                itemText.setText(dayDate + " " + pickerItem);

                anyText.setVisibility(View.GONE);
                int color = index == this.picker.dayWheel.d() ? android.R.color.black : R.color.palette_text_light_grey;
                itemText.setTextColor(this.picker.monthYearWheel.getResources().getColor(color));
            }

            return currentView;
        }
    }

    /**
     * Lists months relative to today. Each lookup builds a fresh calendar and adds the row's month
     * offset, which is the index minus one when an Any row exists.
     */
    final class MonthYearAdapter extends TextWheelAdapter {
        private DayMonthPicker picker;
        private Calendar calendar = CalendarFactory.create();

        public MonthYearAdapter(Context context, int maxValue) {
            super(context, 0, maxValue);
            picker = DayMonthPicker.this;
        }

        /**
         * Example with a flexible month: index 3 means two months ahead. From November that is
         * January, returned as Calendar.MONTH 0, and getYear gives next year.
         */
        public int getMonth(WheelView wheelView) {
            int month;
            if (picker.canMonthBeFlexible && wheelView.d() == 0) {
                month = -1; // first month in picker 'Any'
            } else {
                int monthOffset = wheelView.d() + (picker.canMonthBeFlexible ? -1 : 0);
                calendar = CalendarFactory.create();
                calendar.add(Calendar.MONTH, monthOffset);
                
                month = calendar.get(Calendar.MONTH);
            }

            return month;
        }

        /**
         * Same offset rule as getMonth, so a month and year read together always describe the same
         * row. -1 is returned only for the Any row.
         */
        public int getYear(WheelView wheelView) {
            int year;
            if (picker.canMonthBeFlexible && wheelView.d() == 0) {
                year = -1;
            } else {
                int monthOffset = wheelView.d() + (picker.canMonthBeFlexible ? -1 : 0);
                calendar = CalendarFactory.create();
                calendar.add(Calendar.MONTH, monthOffset);

                year = calendar.get(Calendar.YEAR);
            }

            return year;
        }

        @Override
        public int getItemCount() {
            // Computed from the flag on each call: 14 with an Any row, otherwise 13.
            return picker.canMonthBeFlexible ? 14 : 13;
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {

            // Real rows show the formatted month name and the year, built from the same offset
            // rule used by getMonth and getYear.
            View currentView = super.getItemView(index, convertView, parent);
            TextView monthText = (TextView) currentView.findViewById(R.id.month_year_text);
            TextView anyText = (TextView) currentView.findViewById(R.id.any_text);

            if (picker.canMonthBeFlexible && index == 0) {
                monthText.setVisibility(View.GONE);
                anyText.setVisibility(View.VISIBLE);
                anyText.setText(anyMonthText);
                int color = index == this.picker.monthYearWheel.d() ? android.R.color.black : R.color.palette_text_light_grey;
                anyText.setTextColor(this.picker.monthYearWheel.getResources().getColor(color));
            } else {

                int monthOffset = index + (picker.canMonthBeFlexible ? -1 : 0);
                calendar = CalendarFactory.create();
                calendar.add(Calendar.MONTH, monthOffset);

                monthText.setVisibility(View.VISIBLE);
                String monthAndYear = DateFormatUtils.formatMonthName(calendar.getTime()) + " " + String.format("%d", calendar.get(Calendar.YEAR));
                monthText.setText(monthAndYear);
                anyText.setVisibility(View.GONE);
                int color = index == this.picker.monthYearWheel.d() ? android.R.color.black : R.color.palette_text_light_grey;
                monthText.setTextColor(this.picker.monthYearWheel.getResources().getColor(color));
            }
            return currentView;
        }
    }

    /**
     * writeToParcel and the Parcel constructor must use the same order: time as a long, then the
     * Any day and Any month flags as ints 1 or 0.
     */
    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new DayMonthPickerSavedStateCreator();

        long time;
        boolean anyDaySelected;
        boolean anyMonthSelected;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);

            time = in.readLong();
            // Any positive int reads as true.
            anyDaySelected = in.readInt() > 0;
            anyMonthSelected = in.readInt() > 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeLong(time);
            dest.writeInt(anyDaySelected ? 1 : 0);
            dest.writeInt(anyMonthSelected ? 1 : 0);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Both Any flags are saved next to the time, so restore can put the wheels back on their
        // Any rows rather than on the date's month and day.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);

        // Before any wheel move or setDate(), date is built from the wheels.
        if (this.date == null) {
            updateDisplay();
        }
        savedState.time = this.date.getTime();
        savedState.anyDaySelected = dayAdapter.getDay(dayWheel) == -1;
        savedState.anyMonthSelected = monthYearAdapter.getMonth(monthYearWheel) == -1;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state written by onSaveInstanceState above. The superclass state is
        // unwrapped first, then setDate maps the saved time back onto the wheels.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.setDate(new Date(savedState.time), savedState.anyDaySelected, savedState.anyMonthSelected);
    }
}
