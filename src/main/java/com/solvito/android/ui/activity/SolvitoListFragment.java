package com.solvito.android.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvito.android.ui.UiResources;

/**
 * Abstract implementation of <code>SolvitoFragment</code> that displays a <code>ListView</code>.
 * <p>
 * The <code>View</code> loaded by {@link #getLayoutId()} must have a <code>ListView</code>
 * with the standard android list view ID.
 * </p>
 */
public abstract class SolvitoListFragment extends SolvitoFragment
{

    private ListView listView;

    /**
     * {@inheritDoc}
     * <p>
     * Inflates the layout, looks up the list and empty views and forwards list
     * item clicks to {@link #onListItemClick(ListView, View, int, long)}.
     * </p>
     *
     * @see #getLayoutId()
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container)
    {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(getLayoutId(), container, false);

        // Stays null if the layout has no android.R.id.list; then no listener or empty view is
        // set, and the adapter methods below throw.
        listView = (ListView)v.findViewById(android.R.id.list);
        View emptyView = v.findViewById(android.R.id.empty);

        if (listView != null)
        {
            final SolvitoListFragment fragment = this;

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> listView, View view, int position, long id)
                {
                    // The cast holds because this listener is only ever set on a ListView.
                    fragment.onListItemClick((ListView) listView, view, position, id);
                }
            });

            if (emptyView != null)
            {
                // The list shows this view while its adapter has no items.
                listView.setEmptyView(emptyView);
            }
        }

        return v;
    }

    /**
     * Returns the list view.
     *
     * @return the list view
     */
    public final ListView getListView()
    {
        return listView;
    }

    /**
     * Returns the list adapter for the list view.
     *
     * @return the list view adapter
     */
    public final ListAdapter getListAdapter()
    {
        // Valid only after createView has found the list view.
        return listView.getAdapter();
    }

    /**
     * Sets the adapter for the list view.
     *
     * @param listAdapter The list adapter
     */
    public void setListAdapter(ListAdapter listAdapter)
    {
        listView.setAdapter(listAdapter);
    }

    /**
     * Returns the layout id which will be used to inflate the layout in creating the view.
     * <p>
     * The <code>View</code> loaded by {@link #getLayoutId()} must have a <code>ListView</code>
     * with the standard android list view ID.
     * </p>
     *
     * @return the layout id
     */
    protected int getLayoutId()
    {
        return UiResources.LayoutIds.simple_list_activity;
    }

    /**
     * Handler for items in the list view being clicked.
     *
     * @param listView
     *            list view to which we are clicking
     * @param view
     *            view that was clicked
     * @param position
     *            position of the view in list
     * @param id
     *            item id that was clicked
     *
     */
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // Do nothing
    }

}
