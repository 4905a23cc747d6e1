/*
 * Four int fields hold the depart and return ranges, using the 0 to 24 scale that the any-time
 * buttons reset to. setFilter derives them from the Filter, and createView and setupSection apply
 * them to the seek bars. Each bar's listener copies its range back, updates the labels and
 * buttons, and sends getFilter() to TabbedFilterActivity. getFilter writes the seek bar state into
 * the Filter, so it needs createView to have run. initialize must come first, because it supplies
 * the filter and hasReturn.
 */
package net.brasaro.android.activity.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvito.android.ui.AutoResizeTextView;
import com.solvito.android.ui.TextSizeSynchronizer;
import com.solvito.android.ui.TruncatableTextView;
import com.solvito.android.ui.activity.SolvitoFragment;

import net.brasaro.android.R;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.ui.TimeRangeSeekBar;

/**
 * Time of Day Filter screen.  This fragment manages the UI elements which select time-of-day filters for a flight,
 * and sends the updated Filter object to the parent TabbedFilterActivity as soon as a range changes.  It shows two
 * time of day filters, one for departure and one for return, if the search has a return leg, or just one for
 * departure otherwise.
 */
public class TimeOfDayFilterFragment extends SolvitoFragment implements TabbedFilterActivity.FilterHolder {

    // whether the search has a return leg
    private boolean hasReturn;
    private Filter filter;
    // progress values for the min/max sliders
    private int departMin = -10;
    private int departMax = -10;
    private int returnMin = -10;
    private int returnMax = -10;

    /**
     * The return section's view fields stay null on a one-way search.
     */
    private ViewGroup departureLayout;
    private ViewGroup returnLayout;

    private TimeRangeSeekBar departureSeekBar;
    private TimeRangeSeekBar returnSeekBar;

    private TruncatableTextView departureTimeText;
    private TruncatableTextView returnTimeText;

    private Button combinedAnyTimeButton;
    private Button departureAnyTimeButton;
    private Button returnAnyTimeButton;

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);

        // These are the keys initialize reads on restore. The return values are read back only
        // when hasReturn is true.
        b.putInt("EXTRA_TOD_DEPART_MIN", departMin);
        b.putInt("EXTRA_TOD_DEPART_MAX", departMax);
        b.putInt("EXTRA_TOD_RETURN_MIN", returnMin);
        b.putInt("EXTRA_TOD_RETURN_MAX", returnMax);
        b.putBoolean("EXTRA_RETURN", hasReturn);
        b.putSerializable("EXTRA_FILTER", filter);
    }

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            final Bundle intentBundle = getArguments();
            // Defaults to one-way when the argument is absent.
            hasReturn = intentBundle.getBoolean("EXTRA_RETURN", false);

            setFilter((Filter) intentBundle.getSerializable("EXTRA_FILTER"));
        } else {
            departMin = savedInstanceState.getInt("EXTRA_TOD_DEPART_MIN");
            departMax = savedInstanceState.getInt("EXTRA_TOD_DEPART_MAX");
            hasReturn = savedInstanceState.getBoolean("EXTRA_RETURN", false);
            if (hasReturn) {
                returnMin = savedInstanceState.getInt("EXTRA_TOD_RETURN_MIN");
                returnMax = savedInstanceState.getInt("EXTRA_TOD_RETURN_MAX");
            }

            setFilter((Filter) savedInstanceState.getSerializable("EXTRA_FILTER"));
        }
    }

    public final void updateAnyTimeButton() {
        // The combined button is enabled when either bar is filtered. On a one-way search only the
        // departure bar counts.
        boolean enabled = departureSeekBar.isFiltered();
        if (returnSeekBar != null) {
            enabled = enabled || returnSeekBar.isFiltered();
        }
        combinedAnyTimeButton.setEnabled(enabled);
    }

    @Override
    protected final View createView(final LayoutInflater inflater, final ViewGroup container) {
        TimeRangeSeekBar.OnRangeChangeListener durationListener;
        final View returnTimeLayout;
        final View returnTimeFooter;
        final View combinedAnyTimeFooter;
        final View departureAnyTimeFooter;
        final TimeOfDayFilterFragment self = this;

        final View rootView = inflater.inflate(R.layout.activity_time_of_day_filter_selector, container, false);

        combinedAnyTimeFooter = rootView.findViewById(R.id.filter_layout_combined_footer);
        // Each footer holds a button with the same id, so each lookup is scoped to its own footer
        // view.
        combinedAnyTimeButton = (Button) combinedAnyTimeFooter.findViewById(R.id.filter_any_time_button);

        departureLayout = (ViewGroup) rootView.findViewById(R.id.filter_layout_departure);
        departureSeekBar = (TimeRangeSeekBar) departureLayout.findViewById(R.id.filter_time_range);
        departureTimeText = (TruncatableTextView) departureLayout.findViewById(R.id.view_time_output_text);

        departureAnyTimeFooter = rootView.findViewById(R.id.filter_layout_departure_footer);
        departureAnyTimeButton = (Button) departureAnyTimeFooter.findViewById(R.id.filter_any_time_button);

        AutoResizeTextView outboundView;
        AutoResizeTextView returnView = null;

        // Applies the range that setFilter derived in initialize.
        outboundView = setupSection(departureLayout,
                                    departureSeekBar,
                                    departureAnyTimeButton,
                                    getString(R.string.timesrefine_outbound_android),
                                    departMin,
                                    departMax);

        durationListener = new TimeRangeSeekBar.OnRangeChangeListener() {
            @Override
            public void onRangeChanged(String text, TimeRangeSeekBar source) {
                // first get the values and update our records
                departMin = source.getSelectedMinimum();
                departMax = source.getSelectedMaximum();

                // now safely set our sub views
                departureTimeText.setTruncatableText(text);
                // The departure footer's button follows only this bar, while the combined button
                // follows both bars.
                departureAnyTimeButton.setEnabled(departureSeekBar.isFiltered());
                updateAnyTimeButton();

                final TabbedFilterActivity tabbedFilterActivity = (TabbedFilterActivity) getActivity();
                // Each range change sends the rebuilt filter to the activity's tabs at once.
                tabbedFilterActivity.updateTabs(self.getFilter());
            }
        };
        departureSeekBar.setListener(durationListener);

        if (hasReturn) {
            returnLayout = (ViewGroup) rootView.findViewById(R.id.filter_layout_return);
            returnSeekBar = (TimeRangeSeekBar) returnLayout.findViewById(R.id.filter_time_range);
            returnTimeText = (TruncatableTextView) returnLayout.findViewById(R.id.view_time_output_text);
            returnTimeFooter = rootView.findViewById(R.id.filter_layout_return_footer);
            returnAnyTimeButton = (Button) returnTimeFooter.findViewById(R.id.filter_any_time_button);

            returnView = setupSection(returnLayout,
                    returnSeekBar,
                    returnAnyTimeButton,
                    getString(R.string.timesrefine_return_android),
                    returnMin,
                    returnMax);

            durationListener = new TimeRangeSeekBar.OnRangeChangeListener() {
                @Override
                public void onRangeChanged(String text, TimeRangeSeekBar source) {
                    // first get the values and update our records
                    returnMin = source.getSelectedMinimum();
                    returnMax = source.getSelectedMaximum();

                    // now safely set our sub views
                    returnTimeText.setTruncatableText(text);
                    returnAnyTimeButton.setEnabled(returnSeekBar.isFiltered());
                    updateAnyTimeButton();

                    final TabbedFilterActivity tabbedFilterActivity = (TabbedFilterActivity) getActivity();
                    tabbedFilterActivity.updateTabs(self.getFilter());
                }
            };
            returnSeekBar.setListener(durationListener);
        } else {
            // INVISIBLE keeps the space of the return parts in the layout, while GONE removes the
            // return footer entirely.
            final View dividerView = rootView.findViewById(R.id.filter_duration_layout_divider);
            if (dividerView != null) {
                dividerView.setVisibility(View.INVISIBLE);
            }

            final View reuturnLabelContainer = rootView.findViewById(R.id.filter_duration_return_container);
            if (reuturnLabelContainer != null) {
                reuturnLabelContainer.setVisibility(View.INVISIBLE);
            }

            returnTimeLayout = rootView.findViewById(R.id.filter_layout_return);
            returnTimeLayout.setVisibility(View.INVISIBLE);

            returnTimeFooter = rootView.findViewById(R.id.filter_layout_return_footer);
            returnTimeFooter.setVisibility(View.GONE);

            // On a one-way search the departure footer's own button replaces the combined footer.
            combinedAnyTimeFooter.setVisibility(View.GONE);
            departureAnyTimeFooter.setVisibility(View.VISIBLE);
        }

        if (combinedAnyTimeButton != null) {
            combinedAnyTimeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View pV) {
                    // Resets both bars to the full 0 to 24 range.
                    departureSeekBar.setSelectedMinimum(0);
                    departureSeekBar.setSelectedMaximum(24);
                    if (returnSeekBar != null) {
                        returnSeekBar.setSelectedMinimum(0);
                        returnSeekBar.setSelectedMaximum(24);
                    }
                    AnalyticsEvents.trackEvent("RefineTimeOfDaySelectAll");
                }
            });
        }

        if (outboundView != null && returnView != null) {
            // Keeps the two headers at the same text size when both sections exist.
            TextSizeSynchronizer.of(outboundView, returnView);
        }

        return rootView;
    }

    private AutoResizeTextView setupSection(ViewGroup section, final TimeRangeSeekBar timeRange,
                                            Button anyTimeButton, String headerText, int newMin, int newMax) {
        final TimeRangeSeekBar seekBar = timeRange;
        final Button anyTimeButtonFinal = anyTimeButton;

        AutoResizeTextView header = (AutoResizeTextView) section.findViewById(R.id.filter_header);
        header.setText(headerText);

        // setOnClickListener replaces any earlier listener, so repeated calls from setFilter do
        // not stack handlers.
        if (anyTimeButton != null) {
            anyTimeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    seekBar.setSelectedMinimum(0);
                    seekBar.setSelectedMaximum(24);

                    AnalyticsEvents.trackEvent("RefineTimeOfDaySelectAll");
                }
            });
        }

        // now apply the ranges
        seekBar.setSelectedMinimum(newMin);
        seekBar.setSelectedMaximum(newMax);

        // This only disables the button for an unfiltered range. Enabling it is left to the range
        // listeners.
        if (!seekBar.isFiltered() && anyTimeButton != null) {
            anyTimeButtonFinal.setEnabled(false);
        }

        return header;
    }

    /*
     * Applies a new filter to this page and resets the slider ranges from it, updating the sections if they have
     * already been created.
     */
    @Override
    public final void setFilter(Filter newFilter) {
        if (newFilter == null) {
            throw new IllegalStateException("Filter should always be passed through state");
        }

        // we're OK, so we can set the state
        filter = newFilter;

        // now reset our values
        departMin = newFilter.hasDepartTimeFilter() ? newFilter.getTimeOfDayDepartMin() : 0;
        departMax = newFilter.hasDepartTimeFilter() ? newFilter.getTimeOfDayDepartMax() : 24;
        returnMin = newFilter.hasReturnTimeFilter() ? newFilter.getTimeOfDayReturnMin() : 0;
        returnMax = newFilter.hasReturnTimeFilter() ? newFilter.getTimeOfDayReturnMax() : 24;

        // Before createView has built the views, only the fields are updated, and createView
        // applies them later.
        if (departureLayout != null && departureSeekBar != null && departureAnyTimeButton != null) {
            setupSection(departureLayout,
                         departureSeekBar,
                         departureAnyTimeButton,
                         getString(R.string.timesrefine_outbound),
                         departMin,
                         departMax);

            if (hasReturn && returnLayout != null && returnSeekBar != null && returnAnyTimeButton != null) {
                setupSection(returnLayout,
                        returnSeekBar,
                        returnAnyTimeButton,
                        getString(R.string.timesrefine_return),
                        returnMin,
                        returnMax);
            }
        }
    }

    @Override
    public final Filter getFilter() {
        // set all of the departure / return stuff
        filter.setTimeOfDayDepartMin(departureSeekBar.isFiltered() ? departureSeekBar.getSelectedMinimum() : 0);
        filter.setTimeOfDayDepartMax(departureSeekBar.isFiltered() ? departureSeekBar.getSelectedMaximum() : 0);

        // if there's a return, get that section
        if (hasReturn && returnSeekBar != null) {
            filter.setTimeOfDayReturnMin(returnSeekBar.isFiltered() ? returnSeekBar.getSelectedMinimum() : 0);
            filter.setTimeOfDayReturnMax(returnSeekBar.isFiltered() ? returnSeekBar.getSelectedMaximum() : 0);
        } else {
            // A one-way search always clears the return range to 0 and 0.
            filter.setTimeOfDayReturnMin(0);
            filter.setTimeOfDayReturnMax(0);
        }

        return filter;
    }

}
