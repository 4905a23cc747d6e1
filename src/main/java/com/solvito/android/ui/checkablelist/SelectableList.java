package com.solvito.android.ui.checkablelist;

/**
 * Provides a unified interface for {@link android.widget.AbsListView} subclasses
 * that allow for selective item choices and use
 * {@link #getChoiceMode()} to determine how those choices will operate.
 *
 * <li>{@link android.widget.AbsListView#CHOICE_MODE_NONE}
 * <li>{@link android.widget.AbsListView#CHOICE_MODE_SINGLE}
 * <li>{@link android.widget.AbsListView#CHOICE_MODE_MULTIPLE}
 * <li>{@link android.widget.AbsListView#CHOICE_MODE_MULTIPLE_MODAL}
 */
public interface SelectableList<T>
{
    /**
     * @see android.widget.AbsListView#getChoiceMode()
     */
    public int getChoiceMode();
    
    /**
     * Register a callback to be invoked when this list's selection changes.
     * @param listener a new {@link SelectionListener} to receive callbacks for changes.
     */
    public void addSelectionListener(SelectionListener listener);
    
    /**
     * Determines if the item at <code>position</code> can be selected.
     *
     * @param position index of the item in this AdapterView (e.g.
     *                 SpinnerView, ListView).
     * @return true if this item at that position is selectable, false otherwise.
     */
    public boolean isSelectable(int position);
    
    /**
     * Determines an array of the currently selected positions that represent
     * AdapterView items that are selected and in a checked state.
     *
     * @return An array of the current selection's ordinals, may be empty.
     */
    public int[] getSelectedPositions();
    
    /**
     * Sets items in an array of selected positions.
     * 
     * @param positions array of items in this AdapterView (e.g.
     *                  SpinnerView, ListView).
     */
    public void selectPositions(int[] positions);
    
    /**
     * Determines if all of the items that can be selected in this AdapterView
     * are in a selected state.
     *
     * @return true if all items to be selected are selected.
     */
    public boolean isAllSelected();
    
    /**
     * Determines if there are any items selected.
     * @return true if at least one item is selected.
     */
    public boolean hasSelection();
    
    /**
     * Select all of the selectable items in this AdapterView.
     */
    public void selectAll();
    
    /**
     * Clears all current selections to get to an empty state.
     */
    public void clearSelection();
    
    /**
     * Toggles the selection on the item at
     * <code>position</code>.
     *
     * @param position index of the item in this AdapterView (e.g.
     *                 SpinnerView, ListView).
     */
    public void toggleSelection(int position);
}
