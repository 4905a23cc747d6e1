package net.brasaro.android.ui;

import android.view.View;

/**
 * Should be implemented by any classes that wish to handle selections.
 * 
 */
public interface ViewEventListener
{
    /**
     * Called when a part is selected.
     * 
     * @param index the index of the item selected.
     */
    void onIndexSelected(int index);

    /**
     * Invoked when a view is scrolled to.
     * 
     * 
     * @param prevView the previous view in the sequence.
     * @param prevViewIndex index of the previous view.
     * @param currentView the view scrolled to.
     * @param currentViewIndex the index of the view currently on-screen.
     * @param programmatic whether the view was scrolled to programmatically.
     */
    void onViewChanged(View prevView, int prevViewIndex, View currentView, int currentViewIndex, boolean programmatic);
}
