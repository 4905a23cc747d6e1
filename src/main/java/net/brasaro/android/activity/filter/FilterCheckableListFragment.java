/*
 * Base list fragment for the filter tabs. It adds "select all" and "clear" buttons whose enabled
 * state follows the adapter's selection. The buttons are looked up in createView, setListAdapter
 * accepts only a CheckableListAdapter, and updateButtons is called after button clicks, list
 * clicks and adapter changes. Because updateButtons uses the buttons, an adapter should be set
 * only after createView has run.
 */
package net.brasaro.android.activity.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvito.android.ui.AutoResizeTextButton;
import com.solvito.android.ui.TextSizeSynchronizer;
import com.solvito.android.ui.activity.CheckableListFragment;
import com.solvito.android.ui.checkablelist.CheckableListAdapter;

import net.brasaro.android.R;

public class FilterCheckableListFragment extends CheckableListFragment {

    private AutoResizeTextButton selectAllButton;
    private AutoResizeTextButton deselectAllButton;
    private CheckableListAdapter adapter;

    @Override
    protected View createView(final LayoutInflater inflater, final ViewGroup container) {

        final View rootView = super.createView(inflater, container);

        // Any layout returned by a subclass's getLayoutId must contain both button ids.
        selectAllButton = (AutoResizeTextButton) rootView.findViewById(R.id.filtertab_button_select_all);
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View pV) {
                checkAll();
                updateButtons();
            }
        });

        deselectAllButton = (AutoResizeTextButton) rootView.findViewById(R.id.filtertab_button_deselect_all);
        deselectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View pV) {
                clearChecks();
                updateButtons();
            }
        });

        // Keeps both buttons at the same text size.
        TextSizeSynchronizer.of(selectAllButton, deselectAllButton);

        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.filtertab_list_fragment;
    }

    @Override
    protected final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        updateButtons();
    }

    @Override
    public final void setListAdapter(ListAdapter adapter) {
        super.setListAdapter(adapter);

        if (!(adapter instanceof CheckableListAdapter)) {
            throw new IllegalArgumentException(
                    "FilterCheckableListFragment can only accept instances of BasicCheckableListAdapter"
                    + " as its list adapter");
        }

        this.adapter = (CheckableListAdapter) adapter;
        // Needs the buttons, so this must run after createView.
        updateButtons();
    }

    /**
     * Update the button at the bottom of the screen to reflect the currently selected set of items
     */
    protected final void updateButtons() {
        // Falls back to the fragment's current list adapter when setListAdapter has not run in
        // this class.
        if (adapter == null) {
            adapter = (CheckableListAdapter) getListAdapter();
        }

        // No row checked enables only "select all". All rows checked enables only "clear". A
        // partial selection enables both.
        if (adapter.isSelectionEmpty()) {
            // no items selected, therefore select all active, deselect all disabled
            selectAllButton.setEnabled(true);
            deselectAllButton.setEnabled(false);
        } else {
            if (adapter.isAllSelected()) {
                // all items selected, therefore select all disabled, deselect all active
                selectAllButton.setEnabled(false);
                deselectAllButton.setEnabled(true);
            } else {
                selectAllButton.setEnabled(true);
                deselectAllButton.setEnabled(true);
            }
        }
    }

}
