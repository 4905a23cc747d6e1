package net.brasaro.android.activity.widget;

import net.brasaro.android.activity.SpinnerDatePickerActivity;

/**
 * The day/month spinner date picker as the widget configuration screen starts it: the app's
 * picker, registered as its own component for the widget flow.
 */
public class WidgetSpinnerDatePickerActivity extends SpinnerDatePickerActivity {
}
