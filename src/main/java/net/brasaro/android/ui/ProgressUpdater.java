/*
 * Runnable that, while the progress bar is visible, shows the next carrier name and adds it to
 * shownCarriers. Once the bar is not visible, it shuts down the bar's scheduler instead.
 */
package net.brasaro.android.ui;

import android.view.View;

final class ProgressUpdater implements java.lang.Runnable
{
    private ProgressBar progressBar;

    ProgressUpdater(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    public final void run()
    {
        if (progressBar.getVisibility() == View.VISIBLE)
        {
            String nextCarrier = ProgressBar.nextCarrier(progressBar);
            progressBar.carrierView.setText(nextCarrier);
            progressBar.shownCarriers.add(nextCarrier);
        }
        else
        {
            progressBar.shutdownScheduler();
        }
    }
}
