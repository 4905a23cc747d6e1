package net.brasaro.android.activity.widget;

import net.brasaro.android.activity.calendar.CalendarDatePickerActivity;

/**
 * The calendar date picker as the widget configuration screen starts it (when the calendar picker
 * is the chosen setting): the app's picker, registered as its own component for the widget flow.
 */
public class WidgetCalendarDatePickerActivity extends CalendarDatePickerActivity {
}
