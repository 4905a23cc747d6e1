package com.solvito.android.ui.checkablelist;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Selection is kept by item, not by position: the set holds objects returned by getItem, and
 * positions are looked up against the current data each time. Items need consistent equals and
 * hashCode, and equal items count as one selection.
 */
public abstract class CheckableListAdapter<T> extends BaseAdapter implements SelectableList<T>
{
    private Set<T> selectedItems = new HashSet<T>();
    private List<SelectionListener> listeners = new ArrayList<SelectionListener>();
    /**
     * Defaults to multiple choice; nothing in this class changes it.
     */
    private int choiceMode = AbsListView.CHOICE_MODE_MULTIPLE;

    /**
     * A list of selectable items vs non selectable
     * visual differences can be set in the listview row item
     *
     * @param position index of the item in this AdapterView (e.g.
     *                 SpinnerView, ListView).
     *
     * @return true, as by default all items are selectable
     */
    @Override
    public boolean isSelectable(int position)
    {
        return true;
    }
    
    /**
     * Returns true if the item is currently selected.
     *
     * @param position index of the item in this AdapterView (e.g.
     *                 SpinnerView, ListView).
     *
     * @return true if the item at position is selected.
     */
    public final boolean isSelected(int position)
    {
        // Calls getItem(position), so the position must be valid for the adapter's current data.
        return selectedItems.contains(getItem(position));
    }
        
    /**
     * Clears all selections for this list, whether it is single or 
     * multiple selections.
     */
    @Override
    public final void clearSelection()
    {
        // Listeners are notified even if the selection was already empty.
        selectedItems.clear();
        notifySelectionChanged();
    }
    
    /** {@inheritDoc} */
     @Override
     public final void toggleSelection(int position)
     {
         // in modal choice mode the toggle is ignored when the selection
         // holds nothing but this position
         if(choiceMode == AbsListView.CHOICE_MODE_MULTIPLE_MODAL && 
                 selectedItems.contains(position) && selectedItems.size() == 1)
         {
             return;
         }
         setSelected(position, !isSelected(position));
     }
     
      /**
      * Programitically add items to the selection.
      *
      * @param items collection of items that should be 'selected'
      */
     public final void selectItems(Collection<T> items)
     {
         // Choice mode is not checked here, and listeners are notified once for the whole batch.
         selectedItems.addAll(items);
         notifySelectionChanged();
     }
      
    /**
     * Programitically set the selection of a position in the list.
     *
     * @param position index of the item in this AdapterView (e.g.
     *                 SpinnerView, ListView).
     */
    @SuppressWarnings("unchecked")
    public final void setSelected(int position, boolean selected)
    {
        Object toggledItem = getItem(position);
        if (selected)
        {
            // If we allow only one choice, or are in a choice mode
            // which expects a single choice, remove any other selections
            // before adding this one.
            if (choiceMode == AbsListView.CHOICE_MODE_SINGLE ||
                    choiceMode == AbsListView.CHOICE_MODE_MULTIPLE_MODAL)
            {
                // In single and modal mode the set is emptied first, so at most one item stays
                // selected.
                selectedItems.removeAll(selectedItems);
            }
            selectedItems.add((T) toggledItem);
        }
        else
        {
            // Removing an item that is not selected leaves the set unchanged, but listeners are
            // still notified.
            selectedItems.remove(toggledItem);
        }
        notifySelectionChanged();
    }
    
    /**
     * You can retrieve values for selected elements using
     * {@link #getItem(int)} or retrieve them all using {@link #getSelectedItems()}.
     *
     * @return The selected positions.
     */
    @Override
    public final int [] getSelectedPositions()
    {
        // get all the selected items into a buffer which is large enough
        // for all potential ones
        int maxSize = selectedItems.size();
        int selectedArray[] = new int[maxSize];
        // Positions are filled in ascending order, and the scan stops as soon as one position has
        // been found for each selected item.
        int count = 0;
        int itemCount = getCount();
        for (int pos = 0; pos < itemCount; pos++)
        {
            if (isSelected(pos))
            {
                selectedArray[count++] = pos;
                if (count >= maxSize)
                {
                    break;
                }
            }
        }
        return Arrays.copyOf(selectedArray, count);
    }
    
    /**
     * Select all items at positions in the <code>positions</code> array.
     *
     * @param positions array of items in this AdapterView (e.g.
     *                  SpinnerView, ListView).
     */
    @Override
    public final void selectPositions(int[] positions)
    {
        // Each position goes through setSelected, so in single or modal mode only the last
        // position stays selected. Listeners are notified once per position.
        for (int position : positions)
        {
            setSelected(position, true);
        }
    }

    
    /**
     * Determines if all of the items that can be selected in this AdapterView
     * are in a selected state.
     *
     * @return true if all items to be selected are selected.
     */
    @Override
    public final boolean isAllSelected()
    {
        // Only counts are compared. An adapter with no selectable items and no selection therefore
        // reports all selected (0 == 0).
        int selectableItems = 0;
        int count = getCount();
        for(int position = 0; position < count; position++)
        {
            if (isSelectable(position))
            {
                selectableItems++;
            }
        }
        // if all of the 'selectable' items are selected then we are in an all selected state.
        return selectedItems.size() == selectableItems;
    }
    
    /**
     * Determines if there are any items selected.
     * @return true if at least one item is selected.
     */
    @Override
    public final boolean hasSelection()
    {
        return selectedItems.size() > 0;
    }
    
    /**
     * Determines if the list selection is empty, i.e. to be used
     * as a check for the caller that items are not in a selected state.
     *
     * @return true if nothing is selected.
     */
    public final boolean isSelectionEmpty()
    {
        return selectedItems.size() == 0;
    }
    
    /**
     * @return a copy of the currently selected items.
     */
    public final List<T> getSelectedItems()
    {
        // The copy is ordered by the set's iteration order, not by list position.
        return new ArrayList<T>(selectedItems);
    }
    
    /*
     * @see com.solvito.android.ui.checkablelist.SelectableList#selectAll()
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void selectAll()
    {
        int count = getCount();
        for (int i = 0; i < count; i++)
        {
            // Choice mode is not checked here. Items that are already selected stay selected,
            // because the set ignores duplicates.
            if (isSelectable(i))
            {
                selectedItems.add((T) getItem(i));
            }
        }
        notifySelectionChanged();
    }

    /**
     * You must call this in your code to process check state of your list item view
     * within the {@link android.widget.AdapterView} or the {@link android.widget.ListView}.
     * In your {@link #getView(int, android.view.View, android.view.ViewGroup)} convert view
     * to checkable or
     * {@link Checkable} and call this with convertView as a parameter.
     *
     * @param position of current item, in position adapter position
     * @param view the view being bound to the row item
     */
    protected final void bindCheckState(int position, View view)
    {
        // Views that do not implement Checkable are left untouched.
        if (view instanceof Checkable)
        {
            Checkable row = (Checkable)view;
            Object item = getItem(position);
            if (selectedItems.contains(item))
            {
                row.setChecked(true);
            }
            else
            {
                row.setChecked(false);
            }
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public final int getChoiceMode()
    {
        return choiceMode;
    }
    
    /**
     * Register a callback to be invoked when this list's selection changes.
     * The listener is notified once right away.
     * @see SelectionListener
     *
     * @param listener a new {@link SelectionListener} to receive callbacks for changes.
     */
    @Override
    public final void addSelectionListener(SelectionListener listener) 
    {
        listeners.add(listener);
        // The new listener is called at once, before any selection change, so it can initialise
        // from the current state.
        listener.onSelectionChanged();
    }

    public void notifySelectionChanged() 
    {
        // The data set is notified first so that rows are rebound with their new check state.
        // Listeners are then called in registration order.
        notifyDataSetChanged();
        for (SelectionListener l : listeners) 
        {
            l.onSelectionChanged();
        }
    }
}
