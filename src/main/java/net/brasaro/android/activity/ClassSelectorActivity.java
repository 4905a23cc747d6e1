/*
 * Lets the user pick a cabin class for the search taken from saved state or the launching intent.
 * Tapping a row maps its position to a class, returns it under EXTRA_CABIN_CLASS with RESULT_OK
 * and finishes. When Search.CabinClass.needsEconomy holds, a non-selectable footer is added and
 * the adapter enables only the Economy row. The adapter ticks the row of the search's current
 * class.
 */
package net.brasaro.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.api.model.Search;

import unnamed.ActivityCallbacks;
import unnamed.ModalMenu;

public class ClassSelectorActivity extends SkyscannerFragmentActivity {
    private static final String logTag = Logger.buildTag("skyscanner", ClassSelectorActivity.class);

    private ListView cabinList;
    private Search search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getStateListener().onComplete(new ActivityCallbacks(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("EXTRA_SEARCH_OBJECT", search);
    }

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // On recreation the saved bundle wins over the intent, so the search saved in
        // onSaveInstanceState is used.
        Bundle extras = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();

        search = (Search) extras.getSerializable("EXTRA_SEARCH_OBJECT");
    }

    @Override
    protected final void loadActivityViews() {
        super.loadActivityViews();
        setContentView(R.layout.cabin_class_chooser_layout_selector);

        cabinList = (ListView) findViewById(android.R.id.list);

        View emptyView = findViewById(android.R.id.empty);

        if (cabinList != null) {
            final ClassSelectorActivity activity = this;
            cabinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    String message = "position = " + position;

                    Search.CabinClass cabinClass;
    
                    // Positions follow the adapter's insertion order: 0 Economy, 1 PremiumEconomy,
                    // 2 Business, 3 First. Any other position falls back to Economy.
                    switch (position) {
                        case 1:
                            cabinClass = Search.CabinClass.PremiumEconomy;
                            break;
                        case 2:
                            cabinClass = Search.CabinClass.Business;
                            break;
                        case 3:
                            cabinClass = Search.CabinClass.First;
                            break;
                        case 0:
                        default:
                            cabinClass = Search.CabinClass.Economy;
                            break;
                    }
    
                    Intent result = new Intent();
                    result.putExtra("EXTRA_CABIN_CLASS", cabinClass);
                    activity.setResult(RESULT_OK, result);
                    activity.finish();
                }
            });


            if (emptyView != null) {
                cabinList.setEmptyView(emptyView);
            }
        }

        final ClassSelectorActivity activity = this;
        // The modal menu's close button behaves like the back key, so no result is set.
        getStateListener().onComplete(new ModalMenu(this, getSupportActionBar(), R.string.activity_cabin_class_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        }, null));

        boolean premiumUpSell = Search.CabinClass.needsEconomy(search);

        if (premiumUpSell) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View footer = inflater.inflate(R.layout.premium_class_list_footer, null);

            // The footer is added as non-selectable, so it cannot be chosen as a cabin class.
            cabinList.addFooterView(footer, null, false);
        }

        CabinClassAdapter adapter = new CabinClassAdapter(this);
        adapter.setRestricted(premiumUpSell);
        adapter.setSelectedLabel(search.getCabinClass());
        cabinList.setDividerHeight(0);
        cabinList.setAdapter(adapter);
        cabinList.setSelector(R.drawable.list_selector_background);
    }

    /**
     * Rows appear in the order addCabinClass is called. The map lets setSelectedLabel find the
     * exact label string for a class.
     */
    private static final class CabinClassAdapter extends BaseAdapter {
        private final List<String> labels = new ArrayList<String>();
        private final Context context;
        private boolean restricted;
        private String selectedLabel;

        private Map<Search.CabinClass, String> labelsByCabinClass = new HashMap<Search.CabinClass, String>();

        CabinClassAdapter(Context context) {
            this.context = context;
            addCabinClass(Search.CabinClass.Economy);
            addCabinClass(Search.CabinClass.PremiumEconomy);
            addCabinClass(Search.CabinClass.Business);
            addCabinClass(Search.CabinClass.First);
        }

        private void addCabinClass(Search.CabinClass cabinClass) {
            String cabinLabel = context.getString(cabinClass.getStringId());
            labelsByCabinClass.put(cabinClass, cabinLabel);
            labels.add(cabinLabel);
        }

        public void setRestricted(boolean restricted) {
            this.restricted = restricted;
        }

        public void setSelectedLabel(Search.CabinClass selectedCabinClass) {
            // A class missing from the map gives null, and then no row shows a tick.
            selectedLabel = labelsByCabinClass.get(selectedCabinClass);
        }

        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int position) {
            return labels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            // When restricted, only position 0, Economy, is enabled.
            return !restricted || position == 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.premium_class_row, null);
            }

            TextView label = (TextView) view.findViewById(R.id.premium_row_label);
            label.setText(labels.get(position));

            View check = view.findViewById(R.id.premium_row_tick);
            // The reference comparison works because selectedLabel and the list entry are the same
            // String object stored by addCabinClass.
            check.setVisibility(getItem(position) == selectedLabel ? View.VISIBLE : View.INVISIBLE);

            // Disabling the row view mirrors isEnabled, so restricted rows also look disabled.
            view.setEnabled(isEnabled(position));
            return view;
        }
    }
}
