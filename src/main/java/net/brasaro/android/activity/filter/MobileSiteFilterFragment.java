/*
 * Binds one checkbox to the filter's mobile-sites-only flag. The checkbox is built in code and
 * added to a row layout whose click toggles it. Its listener writes the flag into the held filter,
 * logs an analytics event and refreshes the activity's tabs, so the filter is saved as it stands.
 */
package net.brasaro.android.activity.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.solvito.android.ui.activity.SolvitoFragment;

import java.util.HashMap;
import java.util.Map;

import net.brasaro.android.R;
import net.brasaro.android.api.AnalyticsEvents;
import net.brasaro.android.api.model.Filter;

import unnamed.DisplayUtils;

public class MobileSiteFilterFragment extends SolvitoFragment implements TabbedFilterActivity.FilterHolder {
    private CompoundButton optimiseCheckBox;
    Filter filter = null;

    @Override
    protected final void initialize(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // On recreation the saved filter is used only when arguments are also present.
        if (savedInstanceState == null) {
            setFilter((Filter) arguments.getSerializable("EXTRA_FILTER"));
        } else if (arguments != null) {
            setFilter((Filter) savedInstanceState.getSerializable("EXTRA_FILTER"));
        }
    }

    @Override
    protected final View createView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.activity_filter_mobile_site_optimise, container, false);
        ViewGroup layout = (ViewGroup) v.findViewById(R.id.mobile_optimised_row_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling fires the check listener, so a tap on the row updates the filter just
                // like a tap on the box.
                optimiseCheckBox.toggle();
            }
        });

        optimiseCheckBox = new CheckBox(getActivity());
        optimiseCheckBox.setButtonDrawable(R.drawable.btn_checkbox);
        // Right padding of 5 dp, converted to pixels for the device's density.
        int pixelsPaddingRight = DisplayUtils.dpToPx(5, getActivity());
        optimiseCheckBox.setPadding(0, 0, pixelsPaddingRight, 0);
        // The checkbox takes on the row's pressed and focused state, so it highlights together
        // with the row.
        optimiseCheckBox.setDuplicateParentStateEnabled(true);
        // Set before the listener is attached, so the initial state is not logged.
        optimiseCheckBox.setChecked(filter.isMobileSitesOnly());
        optimiseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                filter.setMobileSitesOnly(isChecked);
                Map<String, String> keys = new HashMap<String, String>();
                // The analytics key carries YES or NO for the new state.
                keys.put("MobileSitesOnlySetTo", isChecked ? "YES" : "NO");
                AnalyticsEvents.track(AnalyticsEvents.REFINE_MOBILE_SITES_ONLY, keys);
                ((TabbedFilterActivity) getActivity()).updateTabs(filter);
            }
        });

        LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(optimiseCheckBox, checkBoxLayoutParams);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The filter is saved directly because the check listener writes each change into it.
        outState.putSerializable("EXTRA_FILTER", filter);
    }

    @Override
    public final void setFilter(Filter filter) {
        if (filter == null) {
            throw new IllegalStateException("Filter should always be passed through state");
        }

        this.filter = filter;

        if (optimiseCheckBox != null) {
            // setChecked notifies the listener when the state changes, which also logs and
            // refreshes the tabs.
            optimiseCheckBox.setChecked(filter.isMobileSitesOnly());
        }
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

}
