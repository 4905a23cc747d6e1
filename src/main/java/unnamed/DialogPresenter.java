/*
 * Maps a server error reason to a dialog key and asks the dialog host to show it. onError and
 * handleError both delegate to showError, so overriding showError changes all three entry points,
 * while overriding one of the others changes only that path.
 */
package unnamed;

import net.brasaro.android.api.exception.ServerRequestException;
import net.brasaro.android.ui.dialog.ConnectionProblemDialog;
import net.brasaro.android.ui.dialog.DialogLifecycle;
import net.brasaro.android.ui.dialog.NoAuthDialog;
import net.brasaro.android.ui.dialog.ObsoleteVersionDialog;
import net.brasaro.android.ui.dialog.SearchErrorDialog;
import net.brasaro.android.ui.dialog.SearchPastDialog;
import net.brasaro.android.ui.dialog.SearchServerErrorDialog;

/**
 * Shows the dialog that matches a server error reason. Screens call it, and override it to
 * special-case a reason, as showError, onError or handleError.
 */
public class DialogPresenter {
    /** The dialog host; subclasses read it under both names. */
    protected final DialogLifecycle dialogs;
    protected final DialogLifecycle dialogLifecycle;

    public DialogPresenter(DialogLifecycle dialogLifecycle) {
        this.dialogs = dialogLifecycle;
        this.dialogLifecycle = dialogLifecycle;
    }

    public void showError(ServerRequestException.Reason reason) {
        dialogLifecycle.onShow(dialogFor(reason));
    }

    public void onError(ServerRequestException.Reason reason) {
        showError(reason);
    }

    public void handleError(ServerRequestException.Reason reason) {
        showError(reason);
    }

    /**
     * The null check has to come first because a switch on a null enum throws
     * NullPointerException. A null reason and any reason without its own case both fall back to
     * the generic search error dialog, so a new Reason value shows that dialog until it gets a
     * case.
     */
    private static Object dialogFor(ServerRequestException.Reason reason) {
        if (reason == null) {
            return SearchErrorDialog.key;
        }
        switch (reason) {
            case ConnectionFailed:
                return ConnectionProblemDialog.key;
            case DatesInPast:
                return SearchPastDialog.key;
            case NotAuthorized:
                return NoAuthDialog.key;
            case ObsoleteApiVersion:
                return ObsoleteVersionDialog.key;
            case InternalServerError:
                return SearchServerErrorDialog.key;
            default:
                return SearchErrorDialog.key;
        }
    }
}
