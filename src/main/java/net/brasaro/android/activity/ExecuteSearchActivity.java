/*
 * Routes a search to its results screen without showing any UI. onCreate logs a widget analytics
 * event when the launch came from the widget, then picks the target activity from the search's
 * current stage. It records the search, a parent search-form intent and the target intent in the
 * MultiWindowStack, starts the target and finishes.
 */
package net.brasaro.android.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import net.brasaro.android.AppSettings;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.Search;

import unnamed.ActivityTrackingTask;
import unnamed.MultiWindowStack;

/**
 * The {@code ExecuteSearchActivity} is not visible activity. It creates the appropriate search dependent activity
 * and then finishes
 */
public class ExecuteSearchActivity extends SkyscannerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getStateListener().onComplete(new ActivityTrackingTask(this));
        super.onCreate(savedInstanceState);
        Intent launchIntent = getIntent();

        Search search = (Search) launchIntent.getSerializableExtra("EXTRA_SEARCH_PARAMETERS");

        // The widget auto-refresh count is consumed on every launch, even when no widget event is
        // sent, and attached to whichever widget event is tracked.
        int widgetAutoRefreshCount = AppSettings.getRefreshedInstance().consumeWidgetAutoRefreshCount();
        if (getIntent().hasExtra("EXTRA_TRIGGERED_FROM_WIDGET_SEARCH")) {
            Map<String, String> eventParams = AnalyticsEvents.searchParams(search);
            eventParams.put("autoRefreshCount", String.valueOf(widgetAutoRefreshCount));
            AnalyticsEvents.track(AnalyticsEvents.WIDGET_SEARCH_PRESSED, eventParams);
        } else
        if(getIntent().hasExtra("EXTRA_TRIGGERED_FROM_WIDGET_RESULT")) {
            // Defaults to 0, but this branch is reached only when the extra is present.
            int resultIndex = getIntent().getIntExtra("EXTRA_TRIGGERED_FROM_WIDGET_RESULT", 0);
            Map<String, String> eventParams = AnalyticsEvents.searchParams(search);
            eventParams.put("ResultId", Integer.toString(resultIndex));
            eventParams.put("autoRefreshCount", String.valueOf(widgetAutoRefreshCount));
            AnalyticsEvents.track(AnalyticsEvents.WIDGET_RESULT_PRESSED, eventParams);
        }

        Intent intent;

        // Origin and destination browse stages go to DestinationBrowseActivity, the calendar stage
        // to CalendarBrowseActivity, and any other stage to ItineraryResultsActivity.
        switch (search.getCurrentStage()) {
            case BrowseDestinationCountry:
            case BrowseDestinationAirport:
            case BrowseOriginAirport:
                intent = new Intent(ExecuteSearchActivity.this, DestinationBrowseActivity.class);
                intent.putExtra("EXTRA_SEARCH_PARAMETERS", search);
                break;
            case BrowseCalendar:
                intent = new Intent(ExecuteSearchActivity.this, CalendarBrowseActivity.class);
                intent.putExtra("EXTRA_SEARCH_PARAMETERS", search);
                break;
            default:
                intent = new Intent(ExecuteSearchActivity.this, ItineraryResultsActivity.class);
                intent.putExtra("EXTRA_SEARCH_PARAMETERS", search);
                break;
        }
        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the started
        // activity, so a caller waiting for a result receives it from there.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

        // A RealSearchActivity intent with CLEAR_TOP is added to the stack before the target's
        // intent.
        Intent parent = new Intent(ExecuteSearchActivity.this, RealSearchActivity.class);
        parent.putExtra("EXTRA_SEARCH_PARAMETERS", search);
        parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        MultiWindowStack stack = MultiWindowStack.getInstance();
        stack.pushSearch(search);
        stack.addIntent(parent);
        stack.addIntent(intent);

        startActivity(intent);
        finish();
    }
}
