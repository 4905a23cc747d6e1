/*
 * Loads the next page of the activity's paged list, then posts the hide-loading task to the
 * activity's handler so the footer and adapter update on that handler's thread.
 */
package com.solvito.android.ui.pagedlist;

import java.io.IOException;

final class PageLoadTask implements Runnable
{
    private PagedListActivity activity;

    PageLoadTask(PagedListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        try
        {
            activity.pagedList.loadNextPage();
        }
        catch (UnauthorizedException e)
        {

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // This is also reached after either caught exception, so the indicator is hidden when a
        // load fails.
        activity.handler.post(activity.hideLoadingTask);
    }
}
