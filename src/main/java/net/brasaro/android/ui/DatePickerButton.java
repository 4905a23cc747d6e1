/*
 * A clickable button that shows a FlexibleDateSkyscanner as a bold date line and an optional
 * secondary label, both hidden until a non-null date is set. Every setter stores its value and
 * re-renders through updateText, so setters can be called in any order. Which text appears depends
 * on whether the date is a month, on displayDuration with durationOffset and displayDate, or
 * otherwise on how the date compares with today.
 */
package net.brasaro.android.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.android.ui.AutoResizeTextView;
import com.solvito.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

import net.brasaro.android.R;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;

import unnamed.CalendarFactory;
import unnamed.DateFormatUtils;
import unnamed.SkyDateUtils;

public class DatePickerButton extends LinearLayout {
    private TextView dateText;
    private TextView labelText;

    private FlexibleDateSkyscanner date = null;
    private int durationOffset = 0;

    private boolean displayDuration = true;
    private boolean displayDate = true;
    private boolean displayingThisMonth = false;

    /**
     * Shared by all instances and loaded once, from the resources of the first context that builds
     * the button.
     */
    private static ColorStateList TEXT_COLOR = null;
    private static ColorStateList LABEL_COLOR = null;

    public DatePickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        //set colours
        if (TEXT_COLOR == null || LABEL_COLOR == null) {
            TEXT_COLOR = context.getResources().getColorStateList(R.color.cell_button_text);
            LABEL_COLOR = context.getResources().getColorStateList(R.color.cell_button_label);
        }

        setClickable(true);
        setFocusable(true);

        LayoutParams layoutParams;

        //create date text
        dateText = new AutoResizeTextView(context);
        // The child takes the button's pressed and focused state, so the ColorStateList colours
        // follow touches on the whole button.
        dateText.setDuplicateParentStateEnabled(true);
        dateText.setTextSize(17);
        dateText.setTypeface(dateText.getTypeface(), Typeface.BOLD);
        dateText.setIncludeFontPadding(false);
        dateText.setTextColor(TEXT_COLOR);
        dateText.setVisibility(View.GONE);

        // The orientation is read after super has applied the XML attributes. Horizontal splits
        // the width 60/40 between the date and the label by weight, with the label right-aligned;
        // vertical stacks them at content size.
        if (this.getOrientation() == HORIZONTAL) {
            layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.6f);
        } else {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // Layout margins are in pixels, so this gap is 5 px whatever the screen density.
        layoutParams.rightMargin = 5;
        addView(dateText, layoutParams);

        //create label text
        labelText = new AutoResizeTextView(context);
        labelText.setDuplicateParentStateEnabled(true);
        labelText.setTextSize(17);
        labelText.setTextColor(LABEL_COLOR);
        labelText.setVisibility(View.GONE);

        if (this.getOrientation() == HORIZONTAL) {
            layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.4f);
            labelText.setGravity(Gravity.RIGHT);
        } else {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        addView(labelText, layoutParams);

    }

    public DatePickerButton(Context context) {
        this(context, null);
    }

    private void updateText() {
        // With a null date nothing changes, and the views keep whatever they showed last.
        if (date != null) {
            String dateString = "";
            String label = "";
            dateText.setVisibility(View.VISIBLE);
            // A month date shows "this month" or "next month", depending on displayingThisMonth,
            // with the date's own toString as the label.
            if (date.isMonth()) {
                dateString = (displayingThisMonth) ?
                        getResources().getString(R.string.dateselector_thismonth) :
                        getResources().getString(R.string.dateselector_nextmonth);
                label = date.toString();
            } else {

                if (displayDuration) {

                    // Only offsets 0, 1, 2, 3, 7 and 14 have strings; for example, 5 shows the
                    // literal "Unknown Duration".
                    switch (durationOffset) {
                        case 0:
                            dateString = getResources().getString(R.string.dateselector_sameday);
                            break;
                        case 1:
                            dateString = getResources().getString(R.string.dateselector_oneday);
                            break;
                        case 2:
                            dateString = getResources().getString(R.string.dateselector_twodays);
                            break;
                        case 3:
                            dateString = getResources().getString(R.string.dateselector_threedays);
                            break;
                        case 7:
                            dateString = getResources().getString(R.string.dateselector_oneweek);
                            break;
                        case 14:
                            dateString = getResources().getString(R.string.dateselector_twoweeks);
                            break;
                        default:
                            dateString = "Unknown Duration";
                            break;
                    }

                    // displayDate matters only on this branch; with it false, the label is empty
                    // and hidden below.
                    if (displayDate) {
                        label = DateFormatUtils.formatLabel(date.getDate());
                    } else {
                        label = "";
                    }
                } else {
                    if (date == null) {
                        date = new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowDay);
                    }

                    // A date one day after the current date shows the tomorrow string; a later
                    // date falls through to the formatted title.
                    Date d = CalendarFactory.currentDate();

                    if (SkyDateUtils.isSameDay(date.getDate(), d)) {
                        dateString = getResources().getString(R.string.dateselector_today);
                    } else {

                        Date tomorrow = DateUtils.addToCalendar(CalendarFactory.newCalendar(), d, Calendar.DATE, 1);

                        if (SkyDateUtils.isSameDay(date.getDate(), tomorrow)) {
                            dateString = getResources().getString(R.string.dateselector_tomorrow);
                        } else {
                            dateString = DateFormatUtils.formatTitle(date.getDate());
                        }
                    }

                    label = DateFormatUtils.formatLabel(date.getDate());
                }
            }

            dateText.setText(dateString);

            // An empty label hides the label view, so it takes no space.
            if (!label.equals("")) {
                this.labelText.setVisibility(View.VISIBLE);
                this.labelText.setText(label);
            } else {
                this.labelText.setVisibility(View.GONE);
            }
        }
    }

    public void setDate(FlexibleDateSkyscanner date) {
        this.date = date;
        updateText();
    }

    public void setDurationOffset(int durationOffset) {
        this.durationOffset = durationOffset;
        updateText();
    }

    /**
     * This defaults to true, so a new button given a day date shows the same-day duration text
     * (offset 0) until this is set to false.
     */
    public void setDisplayDuration(boolean freeDays) {
        this.displayDuration = freeDays;
        updateText();
    }

    public void setDisplayDate(boolean fullDate) {
        this.displayDate = fullDate;
        updateText();
    }

    public void setDisplayingThisMonth(boolean displayAsThisMonth) {
        this.displayingThisMonth = displayAsThisMonth;
        updateText();
    }


}
