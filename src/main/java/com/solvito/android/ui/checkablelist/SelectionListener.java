package com.solvito.android.ui.checkablelist;

/**
 * Notifications on change of selection, see {@link SelectableList#addSelectionListener(SelectionListener)}.
 */
public interface SelectionListener
{
    /**
     * Called on registration and on each refresh of data in
     * {@link CheckableListAdapter#notifySelectionChanged()}.
     */
    public void onSelectionChanged();
}
