/*
 * Posted back to the activity's handler after a page load, it hides the footer's loading indicator
 * and then refreshes the list adapter.
 */
package com.solvito.android.ui.pagedlist;

import android.view.View;

import com.solvito.android.ui.UiResources;

final class HideLoadingTask implements Runnable
{
    private PagedListActivity activity;

    HideLoadingTask(PagedListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // When there is no footer, only the adapter refresh runs.
        if (activity.footerView != null)
        {
            activity.footerView.findViewById(UiResources.ViewIds.itemLoading).setVisibility(View.GONE);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
