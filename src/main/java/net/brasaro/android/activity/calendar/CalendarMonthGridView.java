/*
 * Shows one month grid with a custom header that holds a month label and a month button, and
 * reports taps on that button to the date listener as a whole-month pick. The list adapter calls
 * setMonthFromDate on every bind. That call refreshes both header views and sets the button's
 * month window.
 */
package net.brasaro.android.activity.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solvito.android.dateFormatter.DateFormatType;

import java.util.Calendar;
import java.util.Date;

import net.brasaro.android.R;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner.FlexibleWindow;
import net.brasaro.android.ui.CalendarDatePickerButton;
import net.brasaro.android.utility.UpperCaseUtils;

import unnamed.CalendarFactory;
import unnamed.DateFormatUtils;

public class CalendarMonthGridView extends com.solvito.android.ui.calendar.CalendarMonthGridView<CalendarMonthGridCellView> implements View.OnClickListener {
    private TextView monthLabel;
    private CalendarDatePickerButton monthButton;

    public CalendarMonthGridView(Context context) {
        super(context);
    }

    @Override
    protected final Calendar createCalendar() {
        return CalendarFactory.createCalendar();
    }

    /**
     * The custom header is inflated without attaching it, then inserted at index 0 so it comes
     * before the children created by the base init.
     */
    @Override
    protected final void init() {
        super.init();

        // replace the header layout
        LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View header = inflater.inflate(R.layout.calendar_month_grid_view_header, this, false);
        addView(header, 0);
        monthLabel = (TextView) header.findViewById(R.id.calendar_month_grid_view_header_month);
        monthButton = (CalendarDatePickerButton) header.findViewById(R.id.calendar_month_grid_view_header_month_button);
        monthButton.setOnClickListener(this);
    }

    /**
     * Returns the header's month button, which the list adapter uses to attach its touch listener
     * and to set the button's activated and selected states.
     */
    public final CalendarDatePickerButton applyPadding() {
        return monthButton;
    }

    @Override
    public void setMonthFromDate(Date date) {
        super.setMonthFromDate(date);

        // The label gets the month-and-year format, and the button gets the upper-cased month
        // name.
        monthLabel.setText(DateFormatUtils.formatDate(DateFormatType.DateFormatTypeMMY, date));
        monthButton.setText(UpperCaseUtils.toUpperCaseLocale(DateFormatUtils.formatMonthName(date)));
        monthButton.setDate(new FlexibleDateSkyscanner(date, FlexibleWindow.WindowMonth));
    }

    @Override
    public void onClick(View view) {
        if (view == monthButton) {
            if (this.listener != null) {
                // month is the base view's month field; the activity's onDateSelected turns it
                // into a whole-month selection.
                this.listener.onDateSelected(month);
            }
        }
    }
}
