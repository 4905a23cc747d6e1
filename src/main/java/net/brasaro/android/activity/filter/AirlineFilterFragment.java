/*
 * Shows the carriers found in the search result's filter stats as a checkable list. Each row
 * carries a name, a logo and a lowest price taken from FilteredCarrierPrices. The fragment turns
 * the checked rows into the Filter's carrier-exclusion fields each time getFilter is called.
 * initialize restores filter, searchResult and carrierPrices from the arguments or from saved
 * state, and createView then hands the filter and stats to CarrierAdapter. The adapter overrides
 * notifySelectionChanged so that each call sends getFilter() to the hosting TabbedFilterActivity
 * through updateTabs. That keeps the tabs in step with the current selection.
 */
package net.brasaro.android.activity.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.solvito.android.ui.checkablelist.CheckableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.brasaro.android.R;
import net.brasaro.android.api.model.Filter;
import net.brasaro.android.api.model.filterStats.CarrierStats;
import net.brasaro.android.api.model.filterStats.FilterStats;
import net.brasaro.android.api.model.routedate.Carrier;
import net.brasaro.android.api.searchresults.ItinerariesSearchResult;
import net.brasaro.android.api.searchresults.filters.FilteredCarrierPrices;

public class AirlineFilterFragment extends FilterCheckableListFragment implements
        TabbedFilterActivity.SearchResultListener, TabbedFilterActivity.FilterHolder {

    // custom adapter for displaying our carriers and their prices
    private final CarrierAdapter carrierAdapter = new CarrierAdapter();

    // filter object which we're managing
    private Filter filter;
    /**
     * Per-carrier prices shown in the rows. refreshList feeds it the current search result and
     * filter, and getView reads from it. A new instance is created when there is no saved state.
     */
    private FilteredCarrierPrices carrierPrices;
    /**
     * Source of the filter stats from which CarrierAdapter builds its carrier list.
     */
    private ItinerariesSearchResult searchResult;

    // base url for the carrier images
    private String carrierImageBaseUrl;

    /**
     * These are the same three keys that initialize reads back on restore. getFilter() is stored
     * rather than the field, so the current checkbox state is folded into the saved filter.
     */
    @Override
    public void onSaveInstanceState(final Bundle b) {
        super.onSaveInstanceState(b);
        b.putSerializable("EXTRA_FILTERED_PRICES", carrierPrices);
        b.putSerializable("EXTRA_SEARCH_RESULT", searchResult);
        b.putSerializable("EXTRA_FILTER", getFilter());
    }

    @Override
    protected final void initialize(final Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // The image base URL always comes from the arguments, even when the rest of the state is
        // restored.
        final Bundle bundle = getArguments();
        carrierImageBaseUrl = bundle.getString("EXTRA_CARRIER_IMAGE_BASE_URL");

        if (savedInstanceState == null) {
            // set our current state
            setFilter((Filter) bundle.getSerializable("EXTRA_FILTER"));
            carrierPrices = new FilteredCarrierPrices();
            searchResult = (ItinerariesSearchResult) bundle.getSerializable("EXTRA_SEARCH_RESULT");
        } else {
            setFilter((Filter) savedInstanceState.getSerializable("EXTRA_FILTER"));
            carrierPrices = (FilteredCarrierPrices) savedInstanceState.getSerializable("EXTRA_FILTERED_PRICES");
            searchResult = (ItinerariesSearchResult) savedInstanceState.getSerializable("EXTRA_SEARCH_RESULT");
        }

        // All three values are needed by createView, refreshList and getView, so a missing one
        // stops initialization here.
        if (filter == null || carrierPrices == null || searchResult == null) {
            final String filterString = "filter = " + filter;
            final String carrierPricesString = "carrierPrices = " + carrierPrices;
            final String searchResultString = "searchResult = " + searchResult;
            throw new IllegalStateException("some state was not passed through");
        }

        // Pushes the search result and filter into carrierPrices, and queues an adapter refresh.
        refreshList();
    }

    @Override
    protected final View createView(final LayoutInflater inflater, final ViewGroup container) {
        final View rootView = super.createView(inflater, container);

        // update the adapter so that we can work with a decent copy of the filter object
        carrierAdapter.updateFilter(filter, searchResult.getFilterStats());
        // The parent's setListAdapter casts to CheckableListAdapter and calls updateButtons. For
        // that reason the adapter is filled by updateFilter before it is set.
        setListAdapter(carrierAdapter);
        final ListView listView = getListView();
        listView.setSelector(R.drawable.list_selector_background);

        // Sends the filter built from the restored selection to the activity's tabs.
        carrierAdapter.notifySelectionChanged();

        return rootView;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.filtertab_list_fragment_airline;
    }

    /**************
     * Local data transformation and filtering support
     */

    @Override
    public final void setSearchResult(final ItinerariesSearchResult searchResultT) {
        searchResult = searchResultT;
        // getFilter first folds the current checkboxes into the filter. setFilter then rebuilds
        // the carrier list from the new result's stats, so the user's choices carry over to the
        // new result.
        setFilter(getFilter());
    }

    @Override
    public final void setFilter(final Filter filterT) {
        // sanity check
        if (filterT == null) {
            // A null filter is rejected outright, whether it comes from arguments, saved state or
            // a caller.
            throw new IllegalStateException("filter must be passed through state");
        }

        filter = filterT;
        if (carrierAdapter != null) {
            // Before a search result is known, only the field is stored. Otherwise the carrier
            // list is rebuilt and reselected, the tabs are told, the prices are refreshed and the
            // buttons are updated.
            if (searchResult != null) {
                carrierAdapter.updateFilter(filterT, searchResult.getFilterStats());
                carrierAdapter.notifySelectionChanged();
                refreshList();
                updateButtons();
            }
        }

    }

    @Override
    public final Filter getFilter() {
        // copy the selected carriers into the filter object
        if (carrierAdapter != null) {
            // Three cases follow: every row is checked, no row is checked, or only some rows are
            // checked. Only the carrier fields of the shared filter object are written.
            if (carrierAdapter.isAllSelected()) {
                // everything is selected: only clear an existing exclusion set when it overlaps the carriers
                filter.setAllCarriersExcluded(false);
                if (filter.getCarriersExcluded().size() > 0) {
                    // getSelectedCarriers returns every listed carrier, not just the checked ones.
                    // For example, with carriers {A,B,C} and an exclusion {B,X}, the second set
                    // becomes {A,C}, its size differs from 3, and the exclusion is cleared. With
                    // an exclusion of {X} alone, both sets have size 3 and the exclusion is kept.
                    Set<Carrier> currentlySelected = carrierAdapter.getSelectedCarriers();
                    Set<Carrier> currentlySelectedForSelectAll = carrierAdapter.getSelectedCarriers();

                    // remove the excluded carriers from the current carriers
                    currentlySelectedForSelectAll.removeAll(filter.getCarriersExcluded());

                    // if any excluded carrier is in the current list, drop the exclusion set
                    if (currentlySelected.size() != currentlySelectedForSelectAll.size()) {
                        filter.setCarriersExcluded(null);
                    }
                }
            } else {
                if (carrierAdapter.isSelectionEmpty()) {
                    // nothing is selected.
                    filter.setCarriersExcluded(carrierAdapter.getSelectedCarriers());
                    filter.setAllCarriersExcluded(true);
                } else {
                    // some things are selected.
                    if (!carrierAdapter.isAllSelected()) {
                        filter.setAllCarriersExcluded(false);
                        // After the removeAll below, selectedCarriers holds the listed carriers
                        // that are unchecked, and carriersNotSelected holds the checked ones.
                        Set<Carrier> selectedCarriers = carrierAdapter.getSelectedCarriers();
                        HashSet<Carrier> carriersNotSelected = new HashSet<Carrier>();
                        List<Carrier> selectedItems = carrierAdapter.getSelectedItems();
                        for (Carrier selectedItem : selectedItems) {
                            if (carrierAdapter.carriers.contains(selectedItem)) {
                                carriersNotSelected.add(selectedItem);
                            }
                        }

                        selectedCarriers.removeAll(carriersNotSelected);
                        Set<Carrier> excludedCarriers = new HashSet<Carrier>();
                        Set<Carrier> previouslyExcluded = filter.getCarriersExcluded();
                        if (previouslyExcluded != null) {
                            excludedCarriers.addAll(previouslyExcluded);
                        }

                        // Worked case: carriers {A,B,C}, A checked, previous exclusion {A,X}. The
                        // unchecked set is {B,C}. {A,X} is not contained in it, so A is removed
                        // from the previous set, leaving {X}. The result is the exclusion {B,C,X}.
                        // Carriers absent from this result stay excluded.
                        if (excludedCarriers.size() == 0) {
                            filter.setCarriersExcluded(selectedCarriers);
                        } else if (!selectedCarriers.containsAll(excludedCarriers)) {
                            // keep previously excluded carriers that are not selected now
                            excludedCarriers.removeAll(carriersNotSelected);
                            selectedCarriers.addAll(excludedCarriers);
                            filter.setCarriersExcluded(selectedCarriers);
                        } else if (selectedCarriers.size() > excludedCarriers.size()) {
                            filter.setCarriersExcluded(selectedCarriers);
                        }
                    }
                }
            }
        }

        // Returns the same filter object that was mutated above, not a copy.
        return filter;
    }

    private void refreshList() {
        carrierPrices.setSearchResult(searchResult);
        carrierPrices.setFilter(filter);

        // post the refresh to the fragment's handler
        this.getHandler().post(new Runnable() {
            @Override
            public void run() {
                carrierAdapter.notifySelectionChanged();
            }
        });
    }

    /**
     * Adapter listing the carriers found in the filter stats.
     */
    final class CarrierAdapter extends CheckableListAdapter<Carrier> {

        /**
         * Rebuilt by updateFilter, sorted, with one multi-carrier entry moved to the end. It is
         * package-visible because getFilter reads it directly.
         */
        final List<Carrier> carriers = new ArrayList<Carrier>();
        private Filter filter;
        private FilterStats stats;

        /**
         * Returns a copy of the carrier list held by this object
         */
        public final Set<Carrier> getSelectedCarriers() {
            // The check state is not consulted here. The set always holds every listed carrier,
            // with duplicates collapsed.
            final Set<Carrier> carrierList = new HashSet<Carrier>(carriers);
            return carrierList;
        }

        public final void updateFilter(Filter filter, FilterStats filterStats) {
            this.filter = filter;
            this.stats = filterStats;
            carriers.clear();
            // Stats entries with a null carrier are skipped.
            for (CarrierStats carrierStats : filterStats.getAllCarrierStats()) {
                if (carrierStats.getCarrier() != null) {
                    carriers.add(carrierStats.getCarrier());
                }
            }
            Collections.sort(carriers);
            Carrier multiCarrier = null;
            // If several carriers report isMulti, only the last one in sorted order is moved to
            // the end.
            for (Carrier carrier : carriers) {
                if (carrier.isMulti()) {
                    multiCarrier = carrier;
                }
            }
            if (multiCarrier != null) {
                carriers.remove(multiCarrier);
                carriers.add(multiCarrier);
            }

            // Selection is restored in priority order: all excluded clears everything; a non-empty
            // exclusion checks all others; a non-empty inclusion checks just those; otherwise
            // everything is checked. Excluded carriers missing from the list are ignored by
            // removeAll.
            if (filter.isAllCarriersExcluded()) {
                clearSelection();
            } else {
                if (filter.getCarriersExcluded().size() > 0) {
                    // select every carrier except the excluded ones
                    HashSet<Carrier> nonMatchingCarriers = new HashSet<Carrier>(carriers);
                    
                    nonMatchingCarriers.removeAll(filter.getCarriersExcluded());
                    selectItems(nonMatchingCarriers);
                } else if (filter.getCarriersIncluded().size() > 0) {
                    selectItems(filter.getCarriersIncluded());
                } else {
                    selectAll();
                }
            }
        }

        /******* regular interface *****************/

        @Override
        public final int getCount() {
            return carriers.size();
        }

        @Override
        public final Object getItem(final int index) {
            return carriers.get(index);
        }

        @Override
        public final long getItemId(final int index) {
            // Row ids are positions, so an id changes whenever updateFilter reorders the list.
            return index;
        }

        @Override
        public final void notifySelectionChanged() {

            super.notifySelectionChanged();
            final TabbedFilterActivity tabbedFilterActivity = (TabbedFilterActivity) getActivity();
            if (tabbedFilterActivity != null) {
                // getActivity is null while the fragment is detached, and then only the base
                // notification runs. getFilter also rewrites the shared filter as a side effect.
                tabbedFilterActivity.updateTabs(AirlineFilterFragment.this.getFilter());
            }
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            AirlineFilterItem checkableItem;
            if (convertView == null) {
                checkableItem = new AirlineFilterItem(getActivity());
            } else {
                checkableItem = (AirlineFilterItem) convertView;
                // The recycled row's listener is cleared first. That way binding the check state
                // below does not report a change through the listener left from the row this view
                // showed before.
                checkableItem.setOnCheckChangedListener(null);
            }
            // set its current state
            bindCheckState(position, checkableItem);

            // add the listener back on
            final CarrierAdapter adapter = this;
            checkableItem.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // position is captured per bind, so each listener updates the row it was
                    // attached for.
                    adapter.setSelected(position, isChecked);
                    AirlineFilterFragment.this.saveCheckedState();
                    // keep the select all / clear buttons in step with the list
                    updateButtons();
                }
            });

            // now custom properties for our item
            Carrier obj = carriers.get(position);
            checkableItem.setText(obj.getName());

            // now update the price stuff
            Double price = 0.0;
            if (carrierPrices != null) {
                price = carrierPrices.getPrice(obj);
            }

            // The price line is hidden when the carrier has no stats, no price or a price of zero
            // or less. setPrice makes it visible again on a recycled row.
            if (stats.getCarrierStats(obj) == null || price == null || price <= 0.0) {
                checkableItem.fromPriceText.setVisibility(View.GONE);
            } else {
                checkableItem.setPrice(price.floatValue());
            }

            // Multi-carrier rows use a bundled drawable instead of a remote logo.
            if (obj.isMulti()) {
                checkableItem.setAirlineImageResource(R.drawable.multiple_airlines);
            } else {
                checkableItem.setAirlineImageUrl(obj.buildImagePath(carrierImageBaseUrl));
            }

            return checkableItem;
        }

    }

    // If the user checks all carriers or removes all carriers, we send Analytic events to track this
    @Override
    public final void checkAll() {
        net.brasaro.android.api.AnalyticsEvents.trackEvent("RefineAirlineSelectAll");
        super.checkAll();
    }

    @Override
    public final void clearChecks() {
        net.brasaro.android.api.AnalyticsEvents.trackEvent("RefineAirlineClearAll");
        super.clearChecks();
    }

}
