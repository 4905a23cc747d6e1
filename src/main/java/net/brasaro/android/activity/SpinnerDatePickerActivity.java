/*
 * Date picker screen that returns a flexible date chosen from a day/month spinner or from three
 * quick-pick buttons. For the outbound leg (leg 0) the buttons offer today, tomorrow and anytime.
 * For a return leg they offer the reference date, the day after and anytime. Done turns the
 * spinner's any-day and any-month flags into a window, then returns the date when it is in range
 * or shows an out-of-range dialog; a quick pick returns at once. On tablets the buttons and
 * done/cancel sit in a custom action-bar view, and on phones the buttons are in the layout with a
 * modal menu for done/cancel.
 */
package net.brasaro.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvito.android.ui.TextSizeSynchronizer;
import com.solvito.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

import net.brasaro.android.R;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.destinations.FlexibleDateSkyscanner;
import net.brasaro.android.ui.CalendarDatePickerButton;
import net.brasaro.android.ui.DayMonthPicker;
import net.brasaro.android.utility.UpperCaseUtils;

import unnamed.ActivityCallbacks;
import unnamed.CalendarFactory;
import unnamed.CustomViewActionBarHelper;
import unnamed.DisplayUtils;
import unnamed.ModalMenu;

public class SpinnerDatePickerActivity extends BaseDatePickerActivity implements View.OnClickListener {
    DayMonthPicker dayMonthPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate registers the base class's presenters.
        getStateListener().onComplete(new ActivityCallbacks(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void loadActivityViews() {
        super.loadActivityViews();

        setContentView(R.layout.activity_date_picker_spinner_new);

        dayMonthPicker = (DayMonthPicker) findViewById(R.id.date_picker_spinner_picker);

        dayMonthPicker.setAnyDayText(getString(R.string.dateselector_anyday));
        dayMonthPicker.setAnyMonthText(getString(R.string.dateselector_anymonth));
        // A month window pre-selects any day and an anytime window pre-selects any month; a day
        // window leaves both clear.
        boolean isAnyDaySelected = (initialDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowMonth);

        boolean isAnyMonthSelected = (initialDate.getWindow() == FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);

        dayMonthPicker.setDate(initialDate.getDate(), isAnyDaySelected, isAnyMonthSelected);

        CalendarDatePickerButton b1 = null;
        CalendarDatePickerButton b2 = null;
        CalendarDatePickerButton b3 = null;

        ViewGroup containerLayout = null;

        // Tablets inflate the buttons into a detached container later placed in the action bar;
        // phones find them in the content view.
        if (DisplayUtils.isTablet(this)) {

            containerLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.spinner_picker_activity_menu_view, null);
            b1 = (CalendarDatePickerButton) containerLayout.findViewById(R.id.menu_view_date_picker_button_1);
            b2 = (CalendarDatePickerButton) containerLayout.findViewById(R.id.menu_view_date_picker_button_2);
            b3 = (CalendarDatePickerButton) containerLayout.findViewById(R.id.menu_view_date_picker_button_3);

        } else {
            b1 = (CalendarDatePickerButton) findViewById(R.id.date_picker_button_1);
            b2 = (CalendarDatePickerButton) findViewById(R.id.date_picker_button_2);
            b3 = (CalendarDatePickerButton) findViewById(R.id.date_picker_button_3);
        }
        // Default date is today for outbound leg, and for a return leg with no reference date
        FlexibleDateSkyscanner upperDate;
        // Otherwise the reference itself becomes the first button's date, so a return leg
        // referencing day D offers D and D+1.
        if (leg == 0 || referenceDate == null) {
            upperDate = new FlexibleDateSkyscanner(CalendarFactory.getToday());
        } else {
            upperDate = referenceDate;
        }

        FlexibleDateSkyscanner baseDate = upperDate;

        // One calendar day after the base date, as a new flexible date.
        FlexibleDateSkyscanner secondDate = new FlexibleDateSkyscanner(DateUtils.addToCalendar(null, baseDate.getDate(), Calendar.DATE, 1));
        b1.setOnClickListener(this);
        b1.setDate(baseDate);
        if (leg == 0) {
            b1.setText(R.string.dateselector_today);
        } else {
            // On a return leg, a flexible reference disables the same-day button, and the
            // plus-one-day button is also disabled when that day falls after maxDate.
            b1.setEnabled(!hasFlexibleReference);
            b1.setText(R.string.dateselector_sameday);
        }

        b2.setOnClickListener(this);
        b2.setDate(secondDate);
        if (leg == 0) {
            b2.setText(R.string.dateselector_tomorrow);
        } else {
            b2.setEnabled(!hasFlexibleReference && !secondDate.isAfterDate(maxDate));
            b2.setText(R.string.dateselector_plus1day);
        }

        b3.setOnClickListener(this);
        // The third button always carries an anytime date, whatever the leg.
        b3.setDate(new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime));

        UpperCaseUtils.uppercaseText(b1);
        UpperCaseUtils.uppercaseText(b2);
        UpperCaseUtils.uppercaseText(b3);
        TextSizeSynchronizer.of(b1, b2, b3);

        int title;
        if (leg == 0) {
            title = R.string.dateselector_title_depart;
        } else {
            title = R.string.dateselector_title_return;
        }

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed, so presenters still get to handle it.
                onBackPressed();
            }
        };

        View.OnClickListener doneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leg == 0) {
                    AnalyticsEvents.trackEvent("DepartDatePickerDone");
                } else {
                    AnalyticsEvents.trackEvent("ReturnDatePickerDone");
                }

                // Any "any month" selection gives an anytime window and "any day" alone gives a
                // month window. Every other combination stays a day window.
                Date selectedDate = dayMonthPicker.getDate();
                FlexibleDateSkyscanner.FlexibleWindow window = FlexibleDateSkyscanner.FlexibleWindow.WindowDay;
                if (dayMonthPicker.isAnyDaySelected() && dayMonthPicker.isAnyMonthSelected()) {
                    window = FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime;
                } else if (dayMonthPicker.isAnyDaySelected()) {
                    window = FlexibleDateSkyscanner.FlexibleWindow.WindowMonth;
                } else if (dayMonthPicker.isAnyMonthSelected()) {
                    window = FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime;
                }
                // initialDate is replaced before the range check, and the out-of-range dialog
                // reads it to choose its message.
                initialDate = new FlexibleDateSkyscanner(selectedDate, window);
                if (isWithinRange()) {
                    returnResultAfterDelay(0);
                }
                else {
                    // Dialog id 2342 is built in onCreateDialog.
                    showDialog(2342);
                }
            }
        };

        // containerLayout is non-null only on tablets, which decides where the menu lives.
        if (containerLayout == null) {
            // smartphone, so use modal menu
            getStateListener().onComplete(new ModalMenu(this, this.getSupportActionBar(), title, cancelListener, doneListener));
        } else {
            // tablet
            CustomViewActionBarHelper helper = new CustomViewActionBarHelper(this, this.getSupportActionBar(), title, cancelListener, doneListener);


            // The helper's result from setCustomView is what gets registered as the presenter.
            getStateListener().onComplete(helper.setCustomView(containerLayout));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2342:
                int errorText;
                // A date before minDate gets the before-current message; any other date that
                // failed the range check gets the past-thirteen-months one, each worded for the
                // depart or return leg.
                if (initialDate.getDate().before(minDate)) {
                    if (leg == 0) {
                        errorText = R.string.dateselector_depart_datebeforecurrent_message;
                    } else {
                        errorText = R.string.dateselector_return_datebeforecurrent_message;
                    }
                } else {
                    if (leg == 0){
                        errorText = R.string.dateselector_depart_datepastthirteenmonths_message;
                    }else{
                        errorText = R.string.dateselector_return_datepastthirteenmonths_message;
                    }
                }
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.dateselector_dateoutofrange_title)
                        .setMessage(errorText)
                        .setPositiveButton(R.string.dateselector_dateoutofrange_ok, null)
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Quick-pick handler shared by the three buttons; it tracks the tap per leg and returns the
     * button's date at once.
     */
    @Override
    public void onClick(View v) {

        if (leg == 0) {
            AnalyticsEvents.trackEvent("DepartDateQuickPick");
        } else {
            AnalyticsEvents.trackEvent("ReturnDateQuickPick");
        }
        final CalendarDatePickerButton calendarDatePickerButton = (CalendarDatePickerButton) v;
        // Matching ANYTIME picks out the anytime button, whose result is a new anytime date rather
        // than the button's own object.
        if (calendarDatePickerButton.getDate().equals(FlexibleDateSkyscanner.ANYTIME)) {
            initialDate = new FlexibleDateSkyscanner(FlexibleDateSkyscanner.FlexibleWindow.WindowAnytime);
            returnResultAfterDelay(0);
        } else {
            initialDate = calendarDatePickerButton.getDate();
            returnResultAfterDelay(0);
        }
    }
}
