/*
 * Shows the departure and destination airports from the filter statistics as a checkable list with
 * section headers, and turns the checks into the filter's included and excluded airport sets. The
 * search, filter and stats come from the fragment arguments on first creation and from the saved
 * bundle afterwards, and all three must be present. AirportAdapter builds the rows in loadFilter
 * and maps the stored sets back onto checks, while getFilter reads the checks out again. The
 * adapter's notifySelectionChanged sends the rewritten filter to the hosting TabbedFilterActivity.
 * A new search result swaps the stats and rebuilds the rows while keeping the current selection.
 */
package net.brasaro.android.activity.filter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.brasaro.android.R;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.Place;
import net.brasaro.android.api.model.Search;
import net.brasaro.android.api.model.filterStats.FilterStats;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;

public class AirportFilterFragment extends FilterCheckableListFragment implements TabbedFilterActivity.SearchResultListener, TabbedFilterActivity.FilterHolder {
    private AirportAdapter airportAdapter;
    private Filter filter;
    private FilterStats filterStats;
    private Search search;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_SEARCH", search);
        // The filter is saved through getFilter so the current checks are written into it first.
        outState.putSerializable("EXTRA_FILTER", getFilter());
        outState.putSerializable("EXTRA_FILTER_STATS", filterStats);
    }

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments supply the state on first creation; after that, the bundle from
        // onSaveInstanceState supplies it under the same three keys.
        if (savedInstanceState == null) {
            search = (Search) arguments.getSerializable("EXTRA_SEARCH");
            filterStats = (FilterStats) arguments.getSerializable("EXTRA_FILTER_STATS");
            setFilter((Filter) arguments.getSerializable("EXTRA_FILTER"));
        } else {
            search = (Search) savedInstanceState.getSerializable("EXTRA_SEARCH");
            filterStats = (FilterStats) savedInstanceState.getSerializable("EXTRA_FILTER_STATS");
            setFilter((Filter) savedInstanceState.getSerializable("EXTRA_FILTER"));
        }

        // All three values are required because createView and loadFilter dereference the search
        // and the filter without null checks.
        if (!(search != null && filter != null && filterStats != null)) {
            throw new IllegalStateException("State was not passed successfully");
        }
    }

    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container) {
        View ll = super.createView(inflater, container);
        // The adapter is created only here, so a setFilter call during initialize just stores the
        // filter, and this constructor loads it.
        airportAdapter = new AirportAdapter(filter, filterStats);
        setListAdapter(airportAdapter);
        getListView().setSelector(R.drawable.list_selector_background);
        return ll;
    }

    @Override
    public final void setFilter(Filter filter) {
        if (filter == null) {
            throw new IllegalStateException("Filter should always be passed through state");
        }
        this.filter = filter;
        // Before the view exists there are no rows to update; once it does, the rows are rebuilt
        // from the current stats and the checks are reapplied.
        if (airportAdapter != null) {
            airportAdapter.loadFilter(filter, filterStats);
            updateButtons();
        }
    }

    @Override
    public final Filter getFilter() {
        if (airportAdapter != null) {
            AirportAdapter adapter = airportAdapter;
            Set<Place> included = null;
            // With every row checked, no airport restriction is written. Otherwise the included
            // set is the checked places plus the searched airports, which have no rows of their
            // own.
            if (!adapter.isAllSelected()) {
                included = new HashSet<Place>(adapter.getSelectedItems());
                // The searched airports themselves are never excluded
                included.addAll(adapter.ownAirports);
            }
            // else included is null

            if (included == null) {
                filter.setAirportsExcluded(null);
                filter.setAirportsIncluded(null);
            } else {
                // getSelectedPlaces returns the listed places that are not checked, so those
                // become the excluded set.
                filter.setAirportsExcluded(airportAdapter.getSelectedPlaces());
                filter.setAirportsIncluded(included);
            }
        }
        return filter;
    }

    @Override
    public final void setSearchResult(ItinerariesSearchResult searchResult) {
        // The current checks are read into the filter before setFilter rebuilds the rows from the
        // new stats, so the selection carries over to places that are still listed.
        filterStats = searchResult.getFilterStats();
        setFilter(getFilter());
    }

    /**
     * Holds one row per header or airport; list positions index straight into items.
     */
    final class AirportAdapter extends com.solvito.android.ui.checkablelist.CheckableListAdapter<Place> {

        private List<AirportListItem> items = new ArrayList<AirportListItem>();
        private Filter filter;
        private FilterStats filterStats;
        /**
         * Searched endpoints whose node type is 11; they get no row and are added back to the
         * included set by getFilter.
         */
        List<Place> ownAirports = new ArrayList<Place>();

        public AirportAdapter(Filter filter, FilterStats filterStats) {
            super();

            loadFilter(filter, filterStats);
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            AirportListItem item = items.get(position);
            if (item.isHeader())
                return item.headerText;
            else
                return item.place;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * After the base notification, and only while attached to an activity, sends the filter as
         * rewritten from the current checks to the tabs.
         */
        @Override
        public final void notifySelectionChanged() {
            super.notifySelectionChanged();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                TabbedFilterActivity dpafa = (TabbedFilterActivity) activity;
                dpafa.updateTabs(getFilter());
            }
        }

        /**
         * Two view types match the two row types, place 0 and header 1, which getItemViewType
         * returns directly. The list therefore only offers a recycled header view for a header row
         * and a recycled airport view for an airport row.
         */
        @Override
        public final int getViewTypeCount() {
            return 2;
        }

        @Override
        public final int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            AirportListItem item = items.get(position);
            if (item.isHeader()) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.airport_filter_header, null, true);
                }

                TextView text = (TextView) convertView.findViewById(R.id.airport_header_text);
                text.setText(item.headerText);
            } else {
                final int pos = position;
                AirportFilterItem afi;
                if (convertView == null) {
                    afi = new AirportFilterItem(getActivity());
                    convertView = afi;
                } else {
                    afi = (AirportFilterItem) convertView;
                    // The old listener is removed before binding, so setting the recycled row's
                    // check state does not report a change for the position it showed before.
                    afi.setOnCheckChangedListener(null);
                }

                bindCheckState(pos, convertView);

                // Records the check for this position, persists the checked state and refreshes
                // the buttons.
                afi.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setSelected(pos, isChecked);
                        saveCheckedState();
                        updateButtons();
                    }
                });

                // The display name is bold, then a non-breaking space and the trimmed code suffix,
                // all parsed as HTML.
                afi.setText(Html.fromHtml("<b>" + item.place.getDisplayName() + "</b>" + "&nbsp;" + item.place.getCodeSuffix().trim()));
            }
            return convertView;
        }

        @Override
        public final boolean isSelectable(int position) {
            return !items.get(position).isHeader();
        }

        /**
         * Rebuilds rows and checks from a filter and its stats, with departures first and then
         * destinations. Each section gets a header just before its first place that is not a
         * searched endpoint, so a section holding only endpoints has no header. With null stats
         * the previous rows stay.
         */
        protected final void loadFilter(Filter filter, FilterStats filterStats) {
            this.filter = filter;
            this.filterStats = filterStats;

            if (search.getFrom().getNodeType() == 11) {
                ownAirports.add(search.getFrom());
            }
            if (search.getTo().getNodeType() == 11) {
                ownAirports.add(search.getTo());
            }

            if (filterStats != null) {
                items = new ArrayList<AirportListItem>();
                if (filterStats.getDepartureAirports().size() > 0) {
                    boolean first = true;
                    for (Place place : filterStats.getDepartureAirports()) {

                        if (!ownAirports.contains(place)) {
                            if (first) {
                                items.add(AirportListItem.createHeader(AirportListItem.TYPE_OUTBOUND, getResources().getString(R.string.airports_refine_filter_departure)));
                                first = false;
                            }

                            items.add(AirportListItem.createPlace(AirportListItem.TYPE_OUTBOUND, place));
                        }
                    }
                }

                if (filterStats.getDestinationAirports().size() > 0) {
                    boolean first = true;
                    for (Place place : filterStats.getDestinationAirports()) {
                        if (!ownAirports.contains(place)) {
                            if (first) {
                                items.add(AirportListItem.createHeader(AirportListItem.TYPE_INBOUND, getResources().getString(R.string.airports_refine_filter_destination)));
                                first = false;
                            }

                            items.add(AirportListItem.createPlace(AirportListItem.TYPE_INBOUND, place));
                        }
                    }
                }
            }

            // A null airport set is read as empty. Own airports are removed
            // from the included set before it is compared with the excluded set.
            final Set<Place> included = filter.getAirportsIncluded() != null ? filter.getAirportsIncluded() : new HashSet<Place>();
            final Set<Place> excluded = filter.getAirportsExcluded() != null ? filter.getAirportsExcluded() : new HashSet<Place>();

            // Remove own airports from the filter
            for (Place place : ownAirports) {
                included.remove(place);
            }

            // Applies whichever set is smaller. For example, with both sets null, 0 >= 0 checks
            // every listed place. With included {A} after endpoints are removed and excluded {B,
            // C}, 1 >= 2 fails and only A is checked.
            if (included.size() >= excluded.size()) {
                final Set<Place> enabledPlaces = collectPlaces();
                enabledPlaces.removeAll(excluded);
                selectItems(enabledPlaces);
            } else {
                selectItems(included);
            }
        }

        /**
         * Gathers the place of every airport row into a new set, skipping headers.
         */
        private Set<Place> collectPlaces() {
            final HashSet<Place> enabledPlaces = new HashSet<Place>();

            for (AirportListItem item : items) {
                if (item.isHeader()) continue;
                enabledPlaces.add(item.place);
            }

            return enabledPlaces;
        }

        /**
         * Returns the places of airport rows that are not checked: all place rows minus
         * getSelectedItems.
         */
        protected final Set<Place> getSelectedPlaces() {
            Set<Place> includedPlaces = new HashSet<Place>();

            for (AirportListItem item : items) {
                if (item.type == AirportListItem.TYPE_PLACE) {
                    includedPlaces.add(item.place);
                }
            }

            includedPlaces.removeAll(getSelectedItems());
            return includedPlaces;
        }
    }

    /**
     * One list row, either a header with text or a place. type chooses between place (0) and
     * header (1), and section holds outbound (2) or inbound (3), apart from the row types.
     */
    private static final class AirportListItem {

        private static final int TYPE_OUTBOUND = 2;
        private static final int TYPE_INBOUND = 3;
        private static final int TYPE_PLACE = 0;
        private static final int TYPE_HEADER = 1;

        Place place;
        String headerText;
        int type = TYPE_PLACE;
        private int section = TYPE_OUTBOUND;

        private AirportListItem(int type, int section, String headerText, Place place) {
            this.type = type;
            this.section = section;
            this.headerText = headerText;
            this.place = place;
        }

        static AirportListItem createHeader(int section, String headerText) {
            return new AirportListItem(TYPE_HEADER, section, headerText, null);
        }

        static AirportListItem createPlace(int section, Place place) {
            return new AirportListItem(TYPE_PLACE, section, null, place);
        }

        final boolean isHeader() {
            return type == TYPE_HEADER;
        }
    }

    @Override
    public final void checkAll() {
        // Logs an analytics event, then delegates the select-all.
        AnalyticsEvents.trackEvent("RefineAirportSelectAll");
        super.checkAll();
    }

    @Override
    public final void clearChecks() {
        // Logs an analytics event, then delegates the clear.
        AnalyticsEvents.trackEvent("RefineAirportClearAll");
        super.clearChecks();
    }
}
