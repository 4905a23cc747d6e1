/*
 * Lets the user cap itinerary duration with a picker bounded by the minimum and maximum from the
 * filter statistics, where -1 means no limit. The filter, stats and multi-leg flag come from the
 * arguments first and from the saved bundle later. setFilter clamps the stored duration into the
 * stats range and reads back what the picker accepted. Picker changes arrive through setDuration,
 * and both paths refresh the any-time button, the description and the activity's tabs.
 */
package net.brasaro.android.activity.filter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvito.android.ui.activity.SolvitoFragment;

import net.brasaro.android.R;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.filterStats.FilterStats;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;
import net.brasaro.android.ui.DurationPickerNew;

public class DurationFilterFragment extends SolvitoFragment implements TabbedFilterActivity.SearchResultListener, TabbedFilterActivity.FilterHolder, DurationPickerNew.OnDurationChangeListener {
    private DurationPickerNew durationPicker;
    private TextView descriptionText;
    private Button anyTimeButton;
    private Filter filter;
    private FilterStats filterStats;
    private boolean hasMultipleLegs;
    static String extraHasMultipleLegs = "EXTRA_HAS_MULTIPLE_LEGS";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getFilter copies the picker's duration into the filter before it is saved.
        outState.putSerializable("EXTRA_FILTER", getFilter());
        outState.putSerializable("EXTRA_FILTER_STATS", filterStats);
        outState.putBoolean(extraHasMultipleLegs, hasMultipleLegs);
    }

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        Bundle arguments = getArguments();
        // On recreation the saved bundle is read only when arguments are also present.
        if (savedInstanceState == null) {
            // Stats are read before setFilter so its clamp can use them.
            filterStats = (FilterStats) arguments.getSerializable("EXTRA_FILTER_STATS");
            hasMultipleLegs = arguments.getBoolean(extraHasMultipleLegs);
            setFilter((Filter) arguments.getSerializable("EXTRA_FILTER"));
        } else if (arguments != null) {
            filterStats = (FilterStats) savedInstanceState.getSerializable("EXTRA_FILTER_STATS");
            hasMultipleLegs = savedInstanceState.getBoolean(extraHasMultipleLegs);
            setFilter((Filter) savedInstanceState.getSerializable("EXTRA_FILTER"));
        }
    }

    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container) {
        View duration = inflater.inflate(R.layout.duration_filter_selector, container, false);
        durationPicker = (DurationPickerNew) duration.findViewById(R.id.duration_filter_durationpicker);
        // Relies on initialize having set both filterStats and filter.
        durationPicker.setMinDuration(filterStats.getMinDuration());
        durationPicker.setMaxDuration(filterStats.getMaxDuration());
        durationPicker.setDuration(filter.getDuration());
        durationPicker.setOnDurationChangeListener(this);
        descriptionText = (TextView) duration.findViewById(R.id.duration_main_text);
        anyTimeButton = (Button) duration.findViewById(R.id.filter_any_time_button);
        anyTimeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sets both the picker and the filter to -1, which clears the limit and, through
                // updateViews, disables this button.
                durationPicker.setDuration(-1);
                setDuration(-1);
                AnalyticsEvents.trackEvent("RefineDurationSelectAll");
            }
        });
        updateViews();
        return duration;
    }

    private void updateViews() {
        if (anyTimeButton != null) {
            // The button is enabled only while a limit is set.
            anyTimeButton.setEnabled(filter.getDuration() != -1);
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((TabbedFilterActivity) activity).updateTabs(filter);
        }

        if (descriptionText != null) {
            final int duration_single_description = R.string.duration_single_description;
            final int duration_description = R.string.duration_description;
            // hasMultipleLegs picks duration_description; otherwise duration_single_description is
            // shown.
            final int resourceId = hasMultipleLegs ? duration_description : duration_single_description;
            descriptionText.setText(resourceId);
        }
    }

    @Override
    public final void setFilter(Filter filter) {
        if (filter == null) {
            throw new IllegalStateException("Filter should always be passed through state");
        }

        this.filter = filter;
        int duration = filter.getDuration();
        // A set limit is clamped into the stats range, and -1 passes through unchanged. For
        // example, with min 120, max 600 and a stored 700, the result is 600.
        if (filterStats != null && duration != -1) {
            duration = Math.min(Math.max(duration, filterStats.getMinDuration()), filterStats.getMaxDuration());
        }
        if (durationPicker != null) {
            durationPicker.setDuration(duration);
            // The picker's value is read back, so the filter holds whatever the picker accepted.
            duration = durationPicker.getDuration();
        }

        filter.setDuration(duration);
        updateViews();
    }

    @Override
    public final Filter getFilter() {
        if (durationPicker != null) {
            if (durationPicker.getDuration() == -1) {
                filter.setDuration(-1);
            } else {
                filter.setDuration(durationPicker.getDuration());
            }
        }

        return filter;
    }

    /**
     * Picker callback: the new duration goes straight into the filter.
     */
    @Override
    public final void setDuration(int duration) {
        filter.setDuration(duration);
        updateViews();
    }

    @Override
    public final void setSearchResult(ItinerariesSearchResult searchResult) {
        filterStats = searchResult.getFilterStats();
        // The new bounds go onto the picker first, so setFilter(getFilter()) clamps the current
        // value against the new stats.
        if (durationPicker != null) {
            durationPicker.setMinDuration(filterStats.getMinDuration());
            durationPicker.setMaxDuration(filterStats.getMaxDuration());
        }

        setFilter(getFilter());
    }
}
