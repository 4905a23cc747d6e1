package net.brasaro.android.activity;

import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.RouteBrowseNoDataDialog;

import unnamed.DialogPresenter;

/**
 * Error presenter for the browse screen.
 */
final class DestinationBrowseActivity$3 extends DialogPresenter {
    private DestinationBrowseActivity activity;

    DestinationBrowseActivity$3(DestinationBrowseActivity destinationbrowseactivity, DialogLifecycle dialoglifecycle) {
        super(dialoglifecycle);
        activity = destinationbrowseactivity;
    }

    @Override
    public final void onError(net.brasaro.android.api.exception.ServerRequestException.Reason reason) {
        // Only ConnectionFailed gets the no-data dialog. Every other reason goes to the default
        // handling.
        if (reason == net.brasaro.android.api.exception.ServerRequestException.Reason.ConnectionFailed)
            dialogs.onShow(RouteBrowseNoDataDialog.key);
        else
            super.onError(reason);
    }
}
