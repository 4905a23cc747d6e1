package com.solvito.android.ui.pagedlist;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the list has been scrolled to its last item.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener
{
    // first visible item at the time of the last load request, -1 if none is pending
    private int lastFirstVisibleItem = -1;
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount)
    {
        // only react when the first visible item has moved more than one row
        // since the last load request
       if (lastFirstVisibleItem == -1 ||
                Math.abs(firstVisibleItem - lastFirstVisibleItem) > 1)
       {
           // here we check to see if the bottom of the visible window
           // is the same as the amount of items generated, this indicates
           // that the user has scrolled to the bottom of the window.
           if ((firstVisibleItem + visibleItemCount) == totalItemCount)
           {
               // Remembers where the request was made, so later onScroll calls within one row of
               // it do not request again.
               lastFirstVisibleItem = firstVisibleItem;
               onLoadMore(view, totalItemCount, visibleItemCount);
           }
           else
           {
               // Leaving the end resets the guard, so reaching the end again triggers a new load.
               lastFirstVisibleItem = -1;
           }
       }
     }

    /**
     * Is called when the user has scrolled to the bottom of the list.
     * 
     * @param view
     * @param totalItemCount
     * @param visibleItemCount
     */
    public abstract void onLoadMore(AbsListView view, int totalItemCount, int visibleItemCount);

}
