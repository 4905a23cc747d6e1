package net.brasaro.android.activity.widget;

import net.brasaro.android.activity.DestinationSearchActivity;

/**
 * The place picker as the widget configuration screen starts it: the app's destination search,
 * registered as its own component for the widget flow. The origin pick offers location tracking
 * (EXTRA_SHOW_LOCATION_TRACKING) and answers with EXTRA_APP_WIDGET_LOCATION_TRACKING.
 */
public class WidgetDestinationSearchActivity extends DestinationSearchActivity {
}
