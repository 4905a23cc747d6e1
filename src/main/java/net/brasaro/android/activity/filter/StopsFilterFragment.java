/*
 * Offers three stop-count rows (direct, one stop, more stops) as a checkable list and stores the
 * checks in the filter as a bitmask, one bit per row, where 7 means all. The adapter is created
 * with the fragment, so setFilter can apply a mask during initialize before any view exists. After
 * each filter change, prices per row are recomputed from the latest search result under the filter
 * and shown on the rows. Adapter notifications send the filter rebuilt from the checks to the
 * hosting activity's tabs.
 */
package net.brasaro.android.activity.filter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.solvito.android.ui.checkablelist.CheckableListAdapter;

import net.brasaro.android.R;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;
import net.brasaro.android.api.searchresults.filters.FilteredStopsPrices;

public class StopsFilterFragment extends FilterCheckableListFragment implements TabbedFilterActivity.SearchResultListener, TabbedFilterActivity.FilterHolder {
    private final StopsAdapter stopsAdapter = new StopsAdapter();
    private Filter filter;
    private ItinerariesSearchResult searchResult;
    /**
     * Prices per row, computed from the search result under the current filter.
     */
    private FilteredStopsPrices filteredStopsPrices = new FilteredStopsPrices();

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        Bundle arguments = getArguments();
        // Prices start empty on first creation and are restored on recreation. searchResult is set
        // before setFilter so the refresh it triggers has data.
        if (savedInstanceState == null) {
            filteredStopsPrices = new FilteredStopsPrices();
            searchResult = (ItinerariesSearchResult) arguments.getSerializable("EXTRA_SEARCH_RESULT");
            setFilter((Filter) arguments.getSerializable("EXTRA_FILTER"));
        } else {
            filteredStopsPrices = (FilteredStopsPrices) savedInstanceState.getSerializable("EXTRA_FILTERED_PRICES");
            searchResult = (ItinerariesSearchResult) savedInstanceState.getSerializable("EXTRA_SEARCH_RESULT");
            setFilter((Filter) savedInstanceState.getSerializable("EXTRA_FILTER"));
        }
    }

    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container) {
        View ll = super.createView(inflater, container);
        setListAdapter(stopsAdapter);
        getListView().setSelector(R.drawable.list_selector_background);
        return ll;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_FILTERED_PRICES", filteredStopsPrices);
        outState.putSerializable("EXTRA_SEARCH_RESULT", searchResult);
        outState.putSerializable("EXTRA_FILTER", filter);
    }

    @Override
    public final void setFilter(Filter filter) {
        if (filter == null) {
            throw new IllegalStateException("filter must be passed through state");
        }
        this.filter = filter;
        // 7 has all three bits set and checks every row; any other value is applied bit by bit, so
        // 0 clears every row.
        if (filter.getStops() == 7) {
            stopsAdapter.selectAll();
        } else {
            stopsAdapter.applyMask(filter.getStops());
        }
        // The notification's getFilter call writes the mask back from the checks and passes the
        // filter to the tabs.
        stopsAdapter.notifySelectionChanged();
        refreshStops();
    }

    @Override
    public final Filter getFilter() {
        // Writes the selection into the held filter as a bitmask, one bit per row (7 = all)
        int stops = 0;
        if (stopsAdapter.isAllSelected()) {
            filter.setStops(7);
        } else if (stopsAdapter.isSelectionEmpty()) {
            filter.setStops(0);
        } else {
            // Bit i is set for each checked row i; for example, rows 0 and 2 give 1 | 4 = 5.
            for (int i = 0; i < 3; i++) {
                if (stopsAdapter.isSelected(i)) {
                    stops |= 1 << i;
                }
            }
            filter.setStops(stops);
        }
        return filter;
    }

    @Override
    public final void setSearchResult(ItinerariesSearchResult searchResult) {
        this.searchResult = searchResult;
        // The filter is read from the checks and applied again, then prices are recomputed against
        // the new result.
        setFilter(getFilter());
        refreshStops();
    }

    private void refreshStops() {
        if (searchResult != null) {
            // The price source takes the result and then the filter, and the list is notified
            // through a posted task, so the redraw runs after the current call returns.
            filteredStopsPrices.setSearchResult(searchResult);
            filteredStopsPrices.applyFilter(filter);
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    stopsAdapter.notifySelectionChanged();
                }
            });
        }
    }

    /**
     * Three fixed rows; each position is both the row id and the bit index in the stops mask.
     */
    final class StopsAdapter extends CheckableListAdapter {

        @Override
        public final int getCount() {
            return 3;
        }

        @Override
        public final Object getItem(int position) {
            return getStopLabel(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            StopsFilterItem item;
            final int pos = position;
            if (convertView == null) {
                item = new StopsFilterItem(getActivity());
            } else {
                item = (StopsFilterItem) convertView;
            }

            // A new listener is set on each bind; it records the check for this row, persists the
            // checked state and refreshes the buttons.
            item.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    setSelected(pos, b);
                    saveCheckedState();
                    updateButtons();
                }
            });

            double price = filteredStopsPrices.getPrice(position);
            // A price of 0 counts as no price for that row and hides the price view.
            if (price == 0) {
                item.hidePrice();
            } else {
                item.setPrice(price);
            }
            item.setText(getStopLabel(position));
            bindCheckState(position, item);

            return item;
        }

        private String getStopLabel(int pos) {
            String stopLabel = null;
            // Position 0 is direct, 1 is one stop and 2 is more stops; any other position gives
            // null, but getCount keeps positions within 0 to 2.
            switch (pos) {
                case 0:
                    stopLabel = getResources().getString(R.string.stoprefines_direct);
                    break;
                case 1:
                    stopLabel = getResources().getString(R.string.stoprefines_oneStop);
                    break;
                case 2:
                    stopLabel = getResources().getString(R.string.searchresults_duration_many_stops);
                    break;
            }
            return stopLabel;
        }

        public final void applyMask(int stops) {
            for (int i = 0; i < 3; i++) {
                // Row i is checked when bit i is set; for example, stops 5 checks rows 0 and 2 and
                // clears row 1.
                setSelected(i, (1 << i & stops) > 0);
            }
        }

        @Override
        public final void notifySelectionChanged() {
            // After the base notification, and only while attached, sends the filter rebuilt from
            // the checks to the tabs.
            super.notifySelectionChanged();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                TabbedFilterActivity dpafa = (TabbedFilterActivity) activity;
                dpafa.updateTabs(getFilter());
            }
        }
    }

    @Override
    public final void checkAll() {
        // Logs an analytics event, then delegates the select-all.
        AnalyticsEvents.trackEvent("RefineStopsSelectAll");
        super.checkAll();
    }

    @Override
    public final void clearChecks() {
        // Logs an analytics event, then delegates the clear.
        AnalyticsEvents.trackEvent("RefineStopsClearAll");
        super.clearChecks();
    }
}
