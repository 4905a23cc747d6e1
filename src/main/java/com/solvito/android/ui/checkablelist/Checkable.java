package com.solvito.android.ui.checkablelist;

/**
 * Used to abstract various types of checked items to show a state change on the view
 * within the AdapterView.
 */
public interface Checkable
{
    /**
     * Indicate that the checked value of the view has changed, i.e. if
     * {@link SelectableList#toggleSelection(int)} is called on an item these
     * values will be changed.
     *
     * @param checked true if the item is checked, false if it is reverted.
     */
    public void setChecked(boolean checked);
}
