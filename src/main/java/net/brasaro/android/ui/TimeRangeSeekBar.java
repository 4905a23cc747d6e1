/*
 * Hour-range filter from 0 to 24, built around a RangeSeekBar that replaces a placeholder view in
 * the inflated layout. Every change, whether from dragging or from the setters, goes through
 * updateLabels. It sends the listener the selected range as two formatted times joined by a dash.
 * It also rewrites the five hour tick labels and the AM/PM overlay for the 12- or 24-hour setting.
 * isFiltered reports whether the range differs from the full day.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvito.android.ui.TruncatableTextView;
import com.solvito.android.ui.views.RangeSeekBar;
import com.solvito.android.ui.views.ThumbImages;

import java.util.Calendar;

import net.brasaro.android.AppSettings;
import net.brasaro.android.R;

import unnamed.CalendarFactory;
import unnamed.DateFormatUtils;
import unnamed.DateFormatter;

public class TimeRangeSeekBar extends FrameLayout {

    private RangeSeekBar<Integer> rangeSeekBar;
    private OnRangeChangeListener listener;

    public TimeRangeSeekBar(Context context) {
        this(context, null);
    }

    public TimeRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimeRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public interface OnRangeChangeListener {
        void onRangeChanged(String selectedRangeString, TimeRangeSeekBar seekBar);
    }

    /**
     * Pushes the current range to the new listener at once, so it does not have to wait for the
     * first drag.
     */
    public void setListener(OnRangeChangeListener listener) {
        this.listener = listener;
        if (rangeSeekBar != null) {
            updateLabels(rangeSeekBar.getSelectedMinValue(), rangeSeekBar.getSelectedMaxValue());
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_skyscanner_time_seekbar, this, true);
        ThumbImages mediaImageProvider = new ThumbImages(getContext());
        // Integer steps from 0 to 24, with notifications while a thumb is dragged; values arrive
        // as Object and are cast back to Integer.
        rangeSeekBar = new RangeSeekBar<>(0, 24, getContext()).setUpSteps().enableNotifyWhileDragging().setThumbImages(mediaImageProvider).setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public final void onRangeSeekBarValuesChanged(Object minValue, Object maxValue) {
                updateLabels((Integer) minValue, (Integer) maxValue);
            }
        });

        // The seek bar takes the placeholder's index in the same parent, so it keeps the position
        // defined in the layout; its padding comes from a dimension resource.
        View placeHolder = findViewById(R.id.range_seek_bar_placeholder);
        ViewGroup parent = (ViewGroup)placeHolder.getParent();
        int index = parent.indexOfChild(placeHolder);
        parent.removeView(placeHolder);
        int padding = (int)getResources().getDimension(R.dimen.filter_time_range_slider_padding);
        rangeSeekBar.setPadding(padding, padding, padding, padding);
        parent.addView(rangeSeekBar, index);
    }

    private void updateLabels(Integer minValue, Integer maxValue) {
        // The clock setting is compared with 12; any other value produces 24-hour labels.
        boolean is12HourTimeFormat = AppSettings.get24HourClockSetting(getContext()) == 12;
        Calendar calendar = CalendarFactory.newCalendar();
        // The range string is built only when a listener is set; the tick and AM/PM labels below
        // are updated either way.
        if (listener != null) {
            StringBuilder selectedString = new StringBuilder();

            // Minutes are zeroed so the start lands on the hour; for example, a minimum of 6
            // becomes 6 o'clock today before DateFormatter formats it.
            calendar.setTime(CalendarFactory.currentDate());
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, minValue);
            selectedString.append(DateFormatter.formatTime(calendar.getTime(), getContext()));
            // The &nbsp; separators keep the range on one line when the string is shown as HTML.
            selectedString.append("&nbsp;-&nbsp;");

            // 24 is not a valid hour of the day, so it maps to the last hour and minute of the
            // day, matching the 24 tick label; other maxima keep minute 0.
            if (maxValue == 24) {
                // Set end time to end of current day
                calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, calendar.getActualMaximum(Calendar.MINUTE));
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, maxValue);
            }
            selectedString.append(DateFormatter.formatTime(calendar.getTime(), getContext()));
            listener.onRangeChanged(selectedString.toString(), this);
        }

        ((TextView)findViewById(R.id.time_division_0)).setText(formatHour(0, is12HourTimeFormat));
        ((TextView)findViewById(R.id.time_division_6)).setText(formatHour(6, is12HourTimeFormat));
        ((TextView)findViewById(R.id.time_division_12)).setText(formatHour(12, is12HourTimeFormat));
        ((TextView)findViewById(R.id.time_division_18)).setText(formatHour(18, is12HourTimeFormat));
        ((TextView)findViewById(R.id.time_division_24)).setText(formatHour(24, is12HourTimeFormat));

        // The AM and PM markers come from formatting the earliest and the latest hour of the day
        // with the pattern's am/pm field, wrapped in literal r tags.
        if (is12HourTimeFormat) {
            findViewById(R.id.view_time_am_pm_overlay).setVisibility(View.VISIBLE);
            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
            ((TruncatableTextView)findViewById(R.id.view_time_am_label)).setTruncatableText(
                    DateFormatUtils.formatPattern("'<r>'aa'</r>'", calendar.getTime()));

            calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMaximum(Calendar.HOUR_OF_DAY));
            ((TruncatableTextView)findViewById(R.id.view_time_pm_label)).setTruncatableText(
                    DateFormatUtils.formatPattern("'<r>'aa'</r>'", calendar.getTime()));
        } else {
            findViewById(R.id.view_time_am_pm_overlay).setVisibility(View.GONE);
        }
    }

    /**
     * Tick label text with no date. 24 shows as 23:59 or 11:59. Otherwise 12-hour mode subtracts
     * 12 from hours 13 to 23 and turns 0 into 12, while 24-hour mode zero-pads single digits. For
     * example, 18 gives 6:00 or 18:00, 0 gives 12:00 or 00:00, and 12 stays 12:00.
     */
    private static String formatHour(int hour, boolean is12HourTimeFormat) {
        String formattedHour = "";
        if (hour == 24) {
            formattedHour = is12HourTimeFormat ? "11:59" : "23:59";
        } else {
            int displayHour = hour;
            if (is12HourTimeFormat && hour > 12) {
                displayHour -= 12;
            }

            if (is12HourTimeFormat && displayHour == 0) {
                displayHour = 12;
            }

            if (!is12HourTimeFormat && displayHour <= 9) {
                formattedHour += "0";
            }
            formattedHour += displayHour + ":00";
        }
        return formattedHour;
    }

    /**
     * Moves the thumb, then refreshes the labels and notifies the listener with the new minimum
     * and the current maximum.
     */
    public void setSelectedMinimum(int minimum) {
        rangeSeekBar.setSelectedMinValue(minimum);
        updateLabels(minimum, rangeSeekBar.getSelectedMaxValue());
    }

    public final int getSelectedMinimum() {
        return rangeSeekBar.getSelectedMinValue();
    }

    public void setSelectedMaximum(int maximum) {
        rangeSeekBar.setSelectedMaxValue(maximum);
        updateLabels(rangeSeekBar.getSelectedMinValue(), maximum);
    }

    public final int getSelectedMaximum() {
        return rangeSeekBar.getSelectedMaxValue();
    }

    /**
     * True unless the range spans the whole day, 0 to 24.
     */
    public final boolean isFiltered() {
        boolean minimumAtStart = rangeSeekBar.getSelectedMinValue() == 0;
        boolean maximumAtEnd = rangeSeekBar.getSelectedMaxValue() == 24;
        return !(minimumAtStart && maximumAtEnd);
    }

}
