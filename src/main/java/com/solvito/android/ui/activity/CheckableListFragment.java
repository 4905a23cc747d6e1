package com.solvito.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvito.android.ui.checkablelist.SelectableList;

/**
 * Abstract implementation of the SolvitoListFragment, that supports a checkable list view and
 * ensuring that state is retained through lifecycles.
 */
public abstract class CheckableListFragment extends SolvitoListFragment
{
	private SelectableList checkAdapter;

	/**
	 * Last known selection; read from the bundle in initialize and reapplied when an adapter is
	 * set.
	 */
	private int[] checkedItemIds = null;

	@Override
	protected void initialize(Bundle savedInstanceState)
	{
		super.initialize(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Stays null when nothing was saved, because onSaveInstanceState may store a null
			// array.
			checkedItemIds = savedInstanceState.getIntArray(STATE_CHECKED_ITEM_IDS);
		}
	}

	private static final String STATE_CHECKED_ITEM_IDS = "STATE_CHECKED_ITEM_IDS";

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Stores null if no adapter was ever set.
		outState.putIntArray(STATE_CHECKED_ITEM_IDS, checkedItemIds);
	}

	/**
	 * Sets the list adapter for the list view, ensuring that a {@link com.solvito.android.ui.checkablelist.SelectableList}
	 * is being used.
	 *
	 * @param listAdapter
	 *            The checkable list adapter
	 */
	@Override
	public void setListAdapter(ListAdapter listAdapter)
	{
		// Checked before the list view is touched, so a rejected adapter leaves the current one in
		// place.
		if (!(listAdapter instanceof SelectableList))
		{
			throw new IllegalArgumentException(
					"CheckableListActivity can only accept instances of CheckableListAdapter as its list adapter");
		}

		getListView().setAdapter(listAdapter);

		checkAdapter = (SelectableList) listAdapter;

		// A restored selection replaces the adapter's own; otherwise the adapter's initial
		// selection is captured.
		if (checkedItemIds != null)
		{
			checkAdapter.clearSelection();
			checkAdapter.selectPositions(checkedItemIds);
		}
		else
		{
			saveCheckedState();
		}
	}

	/**
	 * Marks all items in the list as checked.
	 */
	public void checkAll()
	{
		// Keeps checkedItemIds in step so the selection survives a state save.
		checkAdapter.selectAll();
		saveCheckedState();
	}

	/**
	 * Clears any list item checks.
	 */
	public void clearChecks()
	{
		checkAdapter.clearSelection();
		saveCheckedState();
	}

	/**
	 * Toggles the checked state of the clicked list item, if the adapter allows it,
	 * and saves the new state of the list.
	 *
	 * @param listView
	 *            list view to which we are clicking
	 * @param view
	 *            view that was clicked
	 * @param position
	 *            position of the view in list
	 * @param id
	 *            item id that was clicked
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		// In choice mode 3, clicking an already selected item does nothing
		if (checkAdapter.getChoiceMode() == 3)
		{
			// Linear scan over the selection; returning early also skips saveCheckedState.
			int[] selected = checkAdapter.getSelectedPositions();
			for (int selectedpos : selected)
			{
				if (selectedpos == position)
				{
					return;
				}
			}
		}
		// Positions the adapter reports as not selectable are ignored.
		if (checkAdapter.isSelectable(position))
		{
			checkAdapter.toggleSelection(position);
			// Keeps checkedItemIds in step so the selection survives a state save.
			saveCheckedState();
		}
	}

	/**
	 * Saves the state of the list items in the list, using the list adapters
	 * {@link SelectableList#getSelectedPositions()}
	 * method.
	 */
	protected final void saveCheckedState()
	{
		checkedItemIds = checkAdapter.getSelectedPositions();
	}
}
