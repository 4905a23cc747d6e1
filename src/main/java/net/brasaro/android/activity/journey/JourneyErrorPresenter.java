/*
 * Sends JourneyResultActivity's search errors to dialogs. A ConnectionFailed reason opens the
 * poor-connection dialog through the inherited dialog lifecycle, and every other reason goes to
 * DialogPresenter's own handling.
 */
package net.brasaro.android.activity.journey;

import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.PoorConnectionDialog;

import unnamed.DialogPresenter;

final class JourneyErrorPresenter extends DialogPresenter {
    private JourneyResultActivity activity;

    JourneyErrorPresenter(JourneyResultActivity activity_, DialogLifecycle lifecycle) {
        super(lifecycle);
        activity = activity_;
    }

    @Override
    public final void handleError(ServerRequestException.Reason reason) {
        if (reason == ServerRequestException.Reason.ConnectionFailed) {
            dialogLifecycle.onShow(PoorConnectionDialog.key);
        } else {
            super.handleError(reason);
        }
    }

}
