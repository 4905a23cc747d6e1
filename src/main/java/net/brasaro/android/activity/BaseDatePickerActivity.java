package net.brasaro.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.Calendar;
import java.util.Date;

import net.brasaro.android.analytics.SearchEvents;
import net.brasaro.android.analytics.UserContext;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner.FlexibleWindow;

import unnamed.CalendarFactory;

/**
 * Shared part of the date pickers. It reads the leg (0 outbound, 1 return), the date to start
 * from and the other leg's date from the intent, works out the bookable range (from today, or from
 * a fixed outbound date when picking the return, to the end of the twelfth month after this one)
 * and returns the chosen date as EXTRA_CHOSEN_DATE.
 */
public abstract class BaseDatePickerActivity extends SkyscannerFragmentActivity {

    /** Which picker chose a date, for analytics. */
    public enum CalendarDateSelectorType {
        WheelDepart, WheelReturn, CalendarDepart, CalendarReturn
    }

    protected int leg;
    /** The date shown as chosen; subclasses replace it as the user picks. */
    protected FlexibleDateSkyscanner initialDate;
    /** The other leg's date; may be null for a one-way outbound pick. */
    protected FlexibleDateSkyscanner referenceDate;
    protected Date minDate;
    protected Date maxDate;
    protected boolean hasFlexibleReference;
    protected UserContext userContext;

    private final Handler handler = new Handler();

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        Intent intent = getIntent();
        leg = intent.getIntExtra("EXTRA_DATE_PICKER_LEG", 0);
        initialDate = (FlexibleDateSkyscanner) intent.getSerializableExtra("EXTRA_INITIAL_DATE");
        referenceDate = (FlexibleDateSkyscanner) intent.getSerializableExtra("EXTRA_REFERENCE_DATE");
        userContext = (UserContext) intent.getSerializableExtra("EXTRA_USER_CONTEXT");
        if (initialDate == null) {
            initialDate = new FlexibleDateSkyscanner(FlexibleWindow.WindowAnytime);
        }
        hasFlexibleReference = referenceDate != null && referenceDate.isFlexible();

        Calendar start = CalendarFactory.getStartCalendar();
        minDate = start.getTime();
        // A return cannot be before a fixed outbound day.
        if (leg == 1 && referenceDate != null && !referenceDate.isFlexible()) {
            Calendar referenceStart = CalendarFactory.getStartCalendar();
            referenceStart.setTime(referenceDate.getDate());
            referenceStart.set(Calendar.HOUR_OF_DAY, 0);
            referenceStart.set(Calendar.MINUTE, 0);
            referenceStart.set(Calendar.SECOND, 0);
            referenceStart.set(Calendar.MILLISECOND, 0);
            if (referenceStart.getTime().after(minDate)) {
                minDate = referenceStart.getTime();
            }
        }

        // This month and the next twelve, up to the last moment of that last month.
        Calendar end = CalendarFactory.getStartCalendar();
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MONTH, 13);
        end.add(Calendar.MILLISECOND, -1);
        maxDate = end.getTime();
    }

    /**
     * Anytime is always in range; a day or month is in range when some of it falls between minDate
     * and maxDate.
     */
    protected boolean isWithinRange() {
        if (initialDate.getWindow() == FlexibleWindow.WindowAnytime) {
            return true;
        }
        Date start = initialDate.getWindowStart().getDate();
        Date end = initialDate.getWindowEnd().getDate();
        // A day is compared by its whole day, so any time on minDate's day counts.
        Calendar endOfDay = CalendarFactory.createCalendar();
        endOfDay.setTime(end);
        endOfDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfDay.set(Calendar.MINUTE, 59);
        endOfDay.set(Calendar.SECOND, 59);
        return !endOfDay.getTime().before(minDate) && !start.after(maxDate);
    }

    /**
     * Returns initialDate to the caller after the given delay (so a selection can be seen) and
     * finishes.
     */
    protected void returnResultAfterDelay(int delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                boolean wheel = BaseDatePickerActivity.this instanceof SpinnerDatePickerActivity;
                CalendarDateSelectorType type;
                if (leg == 0) {
                    type = wheel ? CalendarDateSelectorType.WheelDepart : CalendarDateSelectorType.CalendarDepart;
                } else {
                    type = wheel ? CalendarDateSelectorType.WheelReturn : CalendarDateSelectorType.CalendarReturn;
                }
                if (userContext != null) {
                    SearchEvents.trackDatePick(initialDate, type, userContext);
                }

                Intent data = new Intent();
                data.putExtra("EXTRA_CHOSEN_DATE", initialDate);
                setResult(RESULT_OK, data);
                finish();
            }
        }, delayMs);
    }
}
