/*
 * Runnable that, when run, posts the progress bar's pendingTask to the bar's view handler, so the
 * task runs on that handler's thread.
 */
package net.brasaro.android.ui;

final class ProgressBarStarter
    implements java.lang.Runnable
{

    ProgressBarStarter(ProgressBar progressbar)
    {
        this.progressBar = progressbar;
    }

    public final void run()
    {
        progressBar.getHandler().post(progressBar.pendingTask);
    }

    private ProgressBar progressBar;
}
